/*
 * Plays a bundled intro video full screen with timed subtitle text over it, then closes itself.
 * onCreate builds the layout, the Handler and the listeners. onResume chooses the video resource,
 * loads the subtitle table and opens the video. onPrepared starts playback and a self-reposting
 * Runnable that turns the player position into a frame number on each tick. Completion, a playback
 * error, the close button and Back all lead to one shutdown path, which records that the intro was
 * shown and finishes the activity.
 */
package com.renvirex.strategy.intro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;

public class Intro extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnTouchListener, MediaPlayer.OnErrorListener, View.OnClickListener {
	private       Handler           handler;
	/**
	 * Ticks about once per video frame: it converts the current position to a frame index and
	 * hands it to the view, which switches subtitles. It then reposts itself, and it stops once
	 * cancelTimer is set or the shutdown path has cleared videoView.
	 */
	private final Runnable          runnable         = new Runnable() {
		                @Override
		                public void run() {
			                if (!cancelTimer) {
				                if (videoView != null)
				                {
					                // Example at the 29.97 fps set in onResume: a position of 2000
					                // ms gives 2.0 s, and 2.0 × 29.97 = 59.94, which is truncated
					                // to frame 59.
					                float sec_float   = ((float)videoView.getCurrentPosition() / 1000.0f);
					                int   frame_count = (int)(sec_float * videoView.framerate());
					                videoView.__playerFrameTakt(frame_count);

					                handler.postDelayed(runnable, runtakt);
				                }
			                }
		                }
	                };
	/**
	 * Tick period in milliseconds, computed in onPrepared from the frame rate.
	 */
	private       int               runtakt;
	/**
	 * Set on pause and on close so the runnable stops reposting; onResume and onPrepared clear it
	 * again.
	 */
	private       boolean           cancelTimer;
	private       IntroView         videoView;
	private       IntroCloseButton  closeButton;
	private       MediaPlayer       mediaPlayer;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// full screen without title bar

		if (!Engine.application.isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// The window feature has to be requested before setContentView, which runs inside
		// createVideoView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		createVideoView();

		// add basic video support

		if (videoView != null) {

			// The Handler must exist before onPrepared posts the runnable to it.
			registerAsyncTimer();

			videoView.setOnErrorListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnPreparedListener(this);
			// Touches on the video only toggle the close button; the activity itself handles
			// prepare, completion and error.
			videoView.setOnTouchListener(this);
		} else
			introNotPlayable();
	}

	private void registerAsyncTimer() {
		cancelTimer = false;
		handler     = new Handler();
	}

	private void createVideoView() {
		FrameLayout mainLayout = new FrameLayout(this);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// we needs a video view *g*

		videoView = new IntroView(this);
		// Children stack in the order they are added, so the close button and the subtitle box
		// added afterwards draw above the video.
		mainLayout.addView(videoView);

		// add a close button ...
		closeButton = new IntroCloseButton(this);
		closeButton.setImageResource(R.drawable.systemclosebutton_default);
		closeButton.setOnClickListener(this);
		mainLayout.addView(closeButton);

		// we needs a text switcher to show different text to current scene

		mainLayout.addView(videoView.ssaView());

		setContentView(mainLayout);
	}

	@Override protected void onResume() {
		super.onResume();
		// Resets the flag that onPause set, so ticks run again once the reopened video is
		// prepared.
		cancelTimer = false;

		// The file is chosen by density and device type: phones below 320 dpi get 480p, every
		// tablet gets the tablet file whatever its density, and other phones get HD.
		Uri uri = null;

		// pick the intro video by screen density and device type
		if (((getBaseContext().getResources().getDisplayMetrics().densityDpi < 320) && !Engine.application.isTablet())) {
			uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_480p);
		}
		else if (Engine.application.isTablet()) {
			uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_tablet);
		}
		else {
			uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_hd);
		}

		// Galaxy Nexus on API 18 always gets the 480p video

		if ((Build.MODEL.equals("Galaxy Nexus")) && (Build.VERSION.SDK_INT == 18)) {
			Log.d("DEBUG", "USE 480p -> avoid Kernel Bug in Galaxy Nexus with 4.3 -- FIX IT GOOGLE ... OMFG");

			uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_480p);
		}

		// This rate drives both the tick period in onPrepared and the position-to-frame conversion
		// in the runnable, so the subtitle ranges below are counted in frames at 29.97 per second.
		videoView.setFramerate(29.970000f);

		// clear

		videoView.subs().clear();

		// localized video texts

		if ((uri != null) && (videoView != null)) {
			// The table is cleared just before this, so each resume rebuilds the same six entries
			// instead of appending copies. They are stored in this order, which is the order
			// subForFrame scans them.
			videoView.subs().addSubTextWithRange(Localization.localizedStringForId("intro.step0"), new Range(40, 190));
			videoView.subs().addSubTextWithRange(Localization.localizedStringForId("intro.step1"), new Range(230, 188));
			videoView.subs().addSubTextWithRange(Localization.localizedStringForId("intro.step2"), new Range(480, 185));
			videoView.subs().addSubTextWithRange(Localization.localizedStringForId("intro.step3"), new Range(665, 180));
			videoView.subs().addSubTextWithRange(Localization.localizedStringForId("intro.step4"), new Range(910, 190));
			videoView.subs().addSubTextWithRange(Localization.localizedStringForId("intro.step5"), new Range(1100, 180));

			// Opening is asynchronous; playback and the tick timer start only in onPrepared.
			videoView.openVideo(uri);

			return;
		}

		// we failed here ...

		introNotPlayable();
	}

	@Override protected void onPause() {
		// The runnable quits at its next tick. Because onPrepared seeks to 0, a later resume
		// reopens the video from the start.
		cancelTimer = true;
		if (videoView != null) {
			videoView.stopPlayback();
			videoView.suspend();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (closeButton == v) { introSkipped(); }
	}

	@Override public void onBackPressed() { introSkipped(); }

	/**
	 * Returning true consumes every touch on the video. Only the finger lift toggles the close
	 * button, so one tap shows it and the next hides it.
	 */
	@Override public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			closeButton.toggleAnimation();

		return true;
	}

	@Override public void onPrepared(MediaPlayer mediaPlayer) {
		// Kept so the close path can release it.
		this.mediaPlayer = mediaPlayer;

		videoView.setVideoDimension(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
		videoView.seekTo(0);
		videoView.start();

		// calculate takt (fundamental keyData rate)
		// example: 25 Frames/per Sec. --> run 1 sec. / 25 === 40ms
		// example: 30 Frames/per Sec. --> run 1 sec. / 30 === 33.33ms

		float fps = videoView.framerate();
		// Example at 29.97 fps: 1 / 29.97 × 1000 = 33.37, truncated to 33 ms between ticks.
		runtakt = (int)(1.0f / fps * 1000.0f);

		cancelTimer = false;

		handler.postDelayed(runnable, runtakt);
	}

	@Override public void onCompletion(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
		introEnd();
	}

	@Override public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
		this.mediaPlayer = mediaPlayer;
		introNotPlayable();
		// Returning true tells MediaPlayer the error was handled, so the completion listener is
		// not also called.
		return true;
	}

	/**
	 * Shared by every exit route. It stops playback, releases the player and clears both
	 * references, so a runnable still queued sees a null view and stops.
	 */
	private void introClosed() {
		cancelTimer = true;

		if (videoView != null) {
			videoView.stopPlayback();
			videoView.suspend();
		}

		if (mediaPlayer != null)
			mediaPlayer.release();

		mediaPlayer = null;
		videoView   = null;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Records the intro_displayed flag on every exit route, including a playback error.
		settings.edit().putBoolean("intro_displayed", true).apply();

		// remove timer

		handler.removeCallbacks(runnable);
		// The pending tick is removed before finish, and overridePendingTransition(0, 0) turns off
		// the exit animation.
		finish();
		overridePendingTransition(0, 0);
	}

	private void introSkipped() {
		this.introClosed();
	}

	private void introEnd() {
		this.introClosed();
	}

	private void introNotPlayable() {
		this.introClosed();
	}

}
