/*
 * Drives VideoPlayerActivity under Robolectric and checks how it reacts to VideoView callbacks,
 * intent extras and audio focus. Each test builds the activity from an ACTION_VIEW intent, either
 * through start or through a controller. It then reads the listeners the activity registered from
 * the ShadowVideoView and calls them by hand with a MediaPlayer that preparedPlayer has already
 * prepared. Assertions read back the progress container's visibility, the shadow player and video
 * states, the result code and isFinishing. The audio focus tests rely on the activity asking the
 * shadow AudioManager for focus during setup.
 */
package com.talvetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.talvetix.webactivity.R;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	/**
	 * The source every test plays. preparedPlayer registers its media info under this same string,
	 * because the shadow player looks up that info by data source.
	 */
	private static final String VIDEO = "https://example.com/clip.mp4";

	private static Intent video() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(VIDEO));
	}

	private static VideoPlayerActivity start(Intent intent) {
		// setup runs create, start, post-create, resume and visible, so the views and listeners
		// exist before any test reads them.
		return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
	}

	private static ShadowVideoView videoView(VideoPlayerActivity activity) {
		// The cast to VideoView makes shadowOf pick the ShadowVideoView overload, which exposes
		// the URI and the listeners the activity set.
		return shadowOf((VideoView) activity.findViewById(R.id.videoView));
	}

	private static MediaPlayer preparedPlayer() throws IOException {
		// Gives the shadow player a 1000 ms duration and a zero preparation delay for VIDEO.
		// setDataSource on the next lines looks this entry up.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(VIDEO);
		// prepare moves the shadow player to PREPARED, so a start call the activity makes in
		// onPrepared can take it to STARTED.
		mp.prepare();
		return mp;
	}

	@Test
	public void playsTheVideoAndFinishesWhenItCompletes() throws IOException {
		VideoPlayerActivity activity = start(video());
		ShadowVideoView videoView = videoView(activity);
		View progress = activity.findViewById(R.id.progressContainer);

		// Before any prepared callback the URI is already set and the progress container shows.
		assertEquals(VIDEO, videoView.getVideoURIString());
		assertEquals(View.VISIBLE, progress.getVisibility());

		MediaPlayer mp = preparedPlayer();
		// The test calls the prepared listener the activity handed to the VideoView. The activity
		// must then hide progress and start this same player.
		videoView.getOnPreparedListener().onPrepared(mp);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());

		// The info listener is invoked on the test's own player, so the activity must have
		// attached it in onPrepared. Buffering start shows progress and buffering end hides it
		// again.
		shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.GONE, progress.getVisibility());

		// Completion of playback finishes the activity.
		videoView.getOnCompletionListener().onCompletion(mp);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void errorToastsAndFinishesOnlyWithCloseOnError() {
		// With the close-on-error extra true, the error listener reports the error as handled,
		// shows the playback error toast and finishes.
		VideoPlayerActivity closing = start(video().putExtra("com.talvetix.CLOSE_ON_ERROR", true));
		assertTrue(videoView(closing).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertEquals(closing.getString(R.string.video_player_error_during_playback), ShadowToast.getTextOfLatestToast());
		assertTrue(closing.isFinishing());

		// Without the extra the activity stays open but still hides the progress container.
		VideoPlayerActivity staying = start(video());
		videoView(staying).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(staying.isFinishing());
		assertEquals(View.GONE, staying.findViewById(R.id.progressContainer).getVisibility());
	}

	@Test
	public void buttonShowsItsTextAndFinishesWithResultOne() {
		// The button-text extra both reveals the button and labels it. A click then sets result
		// code 1 and finishes.
		VideoPlayerActivity activity = start(video().putExtra("com.talvetix.BUTTON_TEXT", "Skip"));
		Button button = activity.findViewById(R.id.videoButton);

		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("Skip", button.getText().toString());
		button.performClick();
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());

		// Without the extra the button stays GONE.
		assertEquals(View.GONE, start(video()).findViewById(R.id.videoButton).getVisibility());
	}

	@Test
	public void dfpAdPlaysThroughTheControllerAndIgnoresBack() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		String tag = "https://ads.example/tag.mp4";
		// createDfpVideoIntent puts the given tag in as the video URI. In this mode the VideoView
		// is started during setup, before any prepared callback.
		ActivityController<VideoPlayerActivity> controller =
				Robolectric.buildActivity(VideoPlayerActivity.class, VideoPlayerActivity.createDfpVideoIntent(context, tag)).setup();
		VideoPlayerActivity activity = controller.get();
		ShadowVideoView videoView = videoView(activity);

		assertEquals(tag, videoView.getVideoURIString());
		assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());

		// Pausing and resuming the activity pauses and restarts the video in step with the
		// lifecycle.
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, videoView.getCurrentVideoState());
		controller.resume();
		assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());

		// In this mode back is ignored and the activity does not finish.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		MediaPlayer mp = preparedPlayer();
		videoView.getOnPreparedListener().onPrepared(mp);
		assertEquals(View.GONE, activity.findViewById(R.id.progressContainer).getVisibility());
		videoView.getOnCompletionListener().onCompletion(mp);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void audioFocusLossPausesAndGainResumes() {
		VideoPlayerActivity activity = start(video());
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The listener comes from the last focus request the shadow recorded, so the activity must
		// have requested focus during setup.
		AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
		VideoView view = activity.findViewById(R.id.videoView);
		// Starting the view directly puts the shadow in START, so the pause below can be observed.
		view.start();

		// A transient loss pauses playback and a later gain restarts it.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(view).getCurrentVideoState());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
	}

	@Test
	public void refusedAudioFocusFinishes() {
		AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The refusal has to be queued before the activity is built, because focus is requested
		// during setup. The refused activity finishes straight away.
		shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);

		assertTrue(start(video()).isFinishing());
	}
}
