/*
 * Stand-in for com.jacapps.video.VideoPlayerController, the DFP video-ad player of an outside library built
 * around Google's ad SDK, an ad service that is not rebuilt here. It plays the media at the tag URL in the
 * player as it is, with no ad request, and finishes the Activity it was given when the media ends or fails.
 */
package com.jacapps.video;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

public class VideoPlayerController {

	public interface ProgressController {
		void hideProgress();
	}

	private final Context _context;
	private final ProgressController _progressController;
	private final SimpleVideoPlayer _player;
	private final String _tagUrl;

	public VideoPlayerController(Context context, ProgressController progressController, SimpleVideoPlayer player,
			ViewGroup adUiContainer, String tagUrl) {
		_context = context;
		_progressController = progressController;
		_player = player;
		_tagUrl = tagUrl;
	}

	public void play() {
		_player.setOnPreparedListener(mp -> {
			_progressController.hideProgress();
			mp.start();
		});
		_player.setOnCompletionListener(mp -> finish());
		_player.setOnErrorListener((mp, what, extra) -> {
			finish();
			return true;
		});
		_player.setVideoURI(Uri.parse(_tagUrl));
		_player.start();
	}

	public void pause() {
		_player.pause();
	}

	public void resume() {
		_player.start();
	}

	private void finish() {
		if (_context instanceof Activity) {
			((Activity) _context).finish();
		}
	}
}
