/*
 * Plays one video full screen from the intent's data URI, either through a VideoPlayerController
 * when the ad flag is set or directly in the VideoView, with this activity as its prepared,
 * completion and error listener. Audio focus is requested in onStart and abandoned in onStop, and
 * focus changes pause or resume playback. On the controller path, _isInitialized makes the first
 * start call play() and every later one call resume(). A progress container stays visible until
 * preparation or hideProgress, and buffering info shows it again.
 */
package com.talvetix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import com.jacapps.video.SimpleVideoPlayer;
import com.jacapps.video.VideoPlayerController;
import com.talvetix.webactivity.R;

public class VideoPlayerActivity extends Activity implements VideoPlayerController.ProgressController, 
	AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, 
	MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {
	
	private static final String TAG = VideoPlayerActivity.class.getSimpleName();
	
	/**
	 * Builds an explicit ACTION_VIEW intent with the tag URL as its data and the ad flag set, so
	 * onCreate takes the controller path.
	 */
	public static Intent createDfpVideoIntent(Context context, String tagUrl) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(tagUrl), 
				context, VideoPlayerActivity.class).putExtra("com.talvetix.IS_DFP_AD", true);
	}
	
	private VideoPlayerController _videoPlayerController;
	
	/** True once playback has been started through the controller */
	private boolean _isInitialized;

	/**
	 * Read once in onCreate: it picks the controller path and keeps onStop from calling
	 * stopPlayback on the view.
	 */
	private boolean _isDfpAd;
	/**
	 * When true, onError finishes the activity after showing the toast; otherwise the activity
	 * stays open.
	 */
	private boolean _closeOnError;
	
	private VideoView _videoView;
	private View _progressContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		final Intent intent = getIntent();
		_isDfpAd = intent.getBooleanExtra("com.talvetix.IS_DFP_AD", false);
		_closeOnError = intent.getBooleanExtra("com.talvetix.CLOSE_ON_ERROR", false);
		
		_progressContainer = findViewById(R.id.progressContainer);
		// Visible from the start; hideProgress, onPrepared, onError and the end of buffering hide
		// it.
		_progressContainer.setVisibility(View.VISIBLE);

		ViewGroup videoAdUiContainer = findViewById(R.id.videoAdUiContainer);
		SimpleVideoPlayer videoPlayer = findViewById(R.id.videoView);
		_videoView = videoPlayer;

		// DFP ads are played through the controller, other videos directly in the view.
		if (_isDfpAd) {
			// Playback is not started here; onResume or an audio-focus gain calls play() the first
			// time.
			_videoPlayerController = new VideoPlayerController(this, this, videoPlayer, videoAdUiContainer, intent.getDataString());
		} else {
			// No start call here: onPrepared starts the player once it is ready.
			videoPlayer.setVideoURI(getIntent().getData());
			_videoView.setOnCompletionListener(this);
			_videoView.setOnErrorListener(this);
			_videoView.setOnPreparedListener(this);
		}

		Button videoButton = findViewById(R.id.videoButton);
		// The extra both labels and enables the button; a tap finishes with RESULT_FIRST_USER,
		// which the caller can tell apart from a plain finish.
		if (getIntent().hasExtra("com.talvetix.BUTTON_TEXT")) {
			videoButton.setText(getIntent().getStringExtra("com.talvetix.BUTTON_TEXT"));
			videoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_FIRST_USER);
					finish();
				}
			});
		} else {
			videoButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Requests focus on the same stream that onCreate set for the volume keys.
		int result = am.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		
		// Try to gain audio focus
		if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
			if (_videoView != null) { // If we didn't gain audio focus do pause the video and exit the activity
				_videoView.pause();
			}
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume(); // Always call the superclass method first
		
		// Only the ad path uses the controller; for direct videos it is null and nothing happens
		// here.
		if (_videoPlayerController != null) {
			if (_isInitialized) {
				_videoPlayerController.resume();
			} else {
				_isInitialized = true;
				_videoPlayerController.play();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Pauses only after play() has been called at least once.
		if (_isInitialized && _videoPlayerController != null) {
			_videoPlayerController.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!_isDfpAd && _videoView != null) {
			_videoView.stopPlayback();
		}
		((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
	}

	@Override
	public void onBackPressed() {
		// While a controller exists, back presses are ignored.
		if (_videoPlayerController == null) {
			super.onBackPressed();
		}
		// Otherwise ignore back key press.
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Every kind of focus loss, including the one that allows ducking, pauses playback. If the
		// controller exists but play() has not yet run, the else branch pauses the view instead.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			if (_videoPlayerController != null) {
				if (_isInitialized) {
					_videoPlayerController.resume();
				} else {
					_isInitialized = true;
					_videoPlayerController.play();
				}
			} else if (_videoView != null) {
				_videoView.start();
			}
			break;
			
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS:
			if (_isInitialized && _videoPlayerController != null) {
				_videoPlayerController.pause();
			} else if (_videoView != null && _videoView.isPlaying()) {
				_videoView.pause();
			}
			break;

		default:
			// do nothing
		}
	}

	@Override
	public void hideProgress() {
		_progressContainer.setVisibility(View.GONE);
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		// Registers the info listener on this player so buffering toggles the spinner. If start
		// throws IllegalStateException, a toast is shown and the activity stays open.
		_progressContainer.setVisibility(View.GONE);
		mp.setOnInfoListener(this);
		try {
			mp.start();
		} catch (IllegalStateException e) {
			Log.e(TAG, "IllegalStateException when starting media player: " + e.getMessage(), e);
			Toast.makeText(this, R.string.video_player_error_during_playback, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
		// Buffering start and end are reported as handled; other info codes are logged and left
		// unhandled.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			_progressContainer.setVisibility(View.VISIBLE);
			return true;
		}
		
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			_progressContainer.setVisibility(View.GONE);
			return true;
		}
		
		Log.d(TAG, "onInfo: " + what + ", " + extra);
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		_progressContainer.setVisibility(View.GONE);
		Log.e(TAG, "onError: " + what + ", " + extra);
		Toast.makeText(this, R.string.video_player_error_during_playback, Toast.LENGTH_SHORT).show();
		
		if (_closeOnError) {
			finish();
		}
		
		return true;
	}
}
