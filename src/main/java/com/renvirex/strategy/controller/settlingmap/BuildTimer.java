/*
 * Shows a countdown overlay next to a building tile that is under construction, and reloads the
 * settling map when the countdown runs out. start stores the remaining seconds and their reference
 * date, inflates the overlay and adds it to the map layout the first time, schedules a one-second
 * Timer, then places and fades in the overlay. Each tick moves to the UI thread and recomputes the
 * remaining time from the clock; at zero or below it cancels itself and calls reload on the owning
 * controller. start does not stop an earlier Timer, so callers run cancel first.
 */
package com.renvirex.strategy.controller.settlingmap;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TimeFormatter;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class BuildTimer {
	private static final int MILLSECONDS_PER_SECOND = 1000;
	/**
	 * Added to the computed remaining time, so the overlay keeps counting and reload fires two
	 * seconds after the nominal end.
	 */
	private static final int BUFFER_SECONDS = 2;

	private final SettlingMapController settlingMap;
	/**
	 * Moment at which timeLeft was measured; elapsed time is counted from here.
	 */
	private Date referenceDate;
	private int timeLeft;

	private View timerView;
	private Timer timer;

	public BuildTimer(SettlingMapController settlingMap) {
		this.settlingMap = settlingMap;
	}

	public void cancel() {
		hideTimerView();
		cancelTimer();
	}

	private void hideTimerView() {
		if (timerView != null) {
			timerView.setVisibility(View.INVISIBLE);
			Animation faderAnimation = AnimationUtils.loadAnimation(Engine.mainActivity, R.anim.fadeout_fast);
			timerView.startAnimation(faderAnimation);
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void start(int position, int progressLeft, Date referenceDate) {
		timeLeft = progressLeft;
		this.referenceDate = referenceDate;
		// The view must be attached before startTimer's first tick and before
		// setTimerViewToPosition reads its layout params.
		addTimerViewOnce();
		startTimer();

		setTimerViewToPosition(position);
		showTimerView();

	}

	private void addTimerViewOnce() {
		if (timerView == null) {
			createTimerView();
			// Hidden right after creation so the overlay stays invisible until it has been
			// positioned and faded in.
			hideTimerView();
			addTimerViewToMap();
		}
	}

	private void startTimer() {
		TimerTask timerTask = new BuildTimerTask();
		timer = new Timer();
		// Zero delay, so the first update runs at once and then every second.
		timer.scheduleAtFixedRate(timerTask, 0, MILLSECONDS_PER_SECOND);
	}

	private void createTimerView() {
		LayoutInflater inflater = (LayoutInflater) Engine.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		timerView = inflater.inflate(R.layout.cooldown_timer, null);
	}

	private void addTimerViewToMap() {
		layoutForSettling().addView(timerView);
	}

	private ViewGroup layoutForSettling() {
		return (ViewGroup) settlingMap.getView().findViewById(R.id.mapLayout);
	}

	private void setTimerViewToPosition(int position) {
		// The params exist only once the view is attached, and the cast expects mapLayout to be a
		// FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) timerView.getLayoutParams();
		Point point = positionForTimer(position);
		params.gravity = android.view.Gravity.TOP;
		params.leftMargin = point.x;
		params.topMargin = point.y;
		timerView.setLayoutParams(params);
	}

	private Point positionForTimer(int position) {
		ImageView imageView = settlingMap.imageViewForPosition(position);
		imageView.measure(0, 0);
		// Places the overlay 30 px left of the image and 30 px above its bottom edge, e.g. left
		// 100, top 200, height 80 gives (70, 250).
		return new Point(imageView.getLeft() - 30, imageView.getTop() + imageView.getHeight() - 30);
	}

	private void showTimerView() {
		if (timerView != null) {
			timerView.setVisibility(View.VISIBLE);
			Animation faderAnimation = AnimationUtils.loadAnimation(Engine.mainActivity, R.anim.fadein_fast);
			timerView.startAnimation(faderAnimation);
		}
	}

	private void updateTime() {
		Date now = new Date();
		// Example: timeLeft 60 with 10 s elapsed shows 60 - 10 + 2 = 52; at 62 s elapsed seconds
		// is 0, so the timer cancels and the map reloads.
		int elapsedSeconds = (int) ((now.getTime() - referenceDate.getTime()) / MILLSECONDS_PER_SECOND);
		int seconds = timeLeft - elapsedSeconds + BUFFER_SECONDS;

		if (seconds > 0) {
			showTime(seconds);
		} else {
			cancel();
			settlingMap.reload();
		}
	}

	private void showTime(int seconds) {
		String timeText = TimeFormatter.humanReadableForSeconds(seconds);
		TextView timeView = timerView.findViewById(R.id.cooldownTime);
		timeView.setText(timeText);
	}

	private class BuildTimerTask extends TimerTask {
		@Override
		public void run() {
			// Timer runs its tasks on a background thread, so view updates are posted to the UI
			// thread.
			Engine.mainActivity.runOnUiThread(() -> updateTime());
		}
	}
}
