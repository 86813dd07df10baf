/*
 * Shows a short text bar at the top of the current activity's main frame layout and takes it away
 * after five seconds, or sooner when tapped. showInfo first schedules a one-shot Timer whose task
 * holds the activity that was current at call time, then inflates the bar, sets its text, adds it
 * to the layout and slides it in. When the timer fires, the task posts removal onto that
 * activity's UI thread. Removal finds the bar by id, starts the slide-out animation and detaches
 * the bar from its parent.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;

import java.util.Timer;
import java.util.TimerTask;

public class InfoBarController {
	/**
	 * Delay in milliseconds before the bar is removed, so 5000 gives five seconds.
	 */
	private static final int INFO_BAR_TIMER_INTERVALL = 5000;
	

	public void showInfo(String text) {
		startTimerForInfoRemoval();
		showInfoView(text);
	}
	
	/**
	 * Each call creates its own Timer, and the removal is scheduled before the view exists.
	 */
	private void startTimerForInfoRemoval() {
		final Activity activity = Engine.currentActivity;
		InfoBarRemovalTimerTask timerTask = new InfoBarRemovalTimerTask(activity);
		Timer timer = new Timer();
		timer.schedule(timerTask, INFO_BAR_TIMER_INTERVALL);
	}
	
	private void showInfoView(String text) {
		try {
			// If the main layout is not a FrameLayout, the cast throws and the exception is
			// swallowed, so no bar appears. The timer still fires and then finds no view.
			FrameLayout mainLayout = (FrameLayout) Engine.currentActivity.findViewById(R.id.mainLayout);
			if (mainLayout != null) {
				LayoutInflater inflater = (LayoutInflater) Engine.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View infoView = inflater.inflate(R.layout.info_bar_layout, null);
				TextView infoTextView = (TextView) infoView.findViewById(R.id.infoTextView);
				infoTextView.setText(text);
				// A tap removes the bar early. The pending timer later finds no view and does
				// nothing.
				infoTextView.setOnClickListener(v -> removeInfoView(Engine.currentActivity));
				mainLayout.addView(infoView);
				Animation animation = AnimationUtils.loadAnimation(Engine.currentActivity, R.anim.slidein_from_top);
				infoView.startAnimation(animation);
			}
		} catch (ClassCastException cce) {
		}
	}

	private void removeInfoView(Activity activity) {
		View infoView = activity.findViewById(R.id.infoView);
		if (infoView != null) {
			Animation animation = AnimationUtils.loadAnimation(Engine.currentActivity, R.anim.slideout_from_top);
			infoView.startAnimation(animation);
			ViewGroup parent = ((ViewGroup) infoView.getParent());
			if (parent != null) {
				parent.removeView(infoView);
			}
		}
	}
	
	private class InfoBarRemovalTimerTask extends TimerTask {
		private final Activity activity;

		InfoBarRemovalTimerTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// TimerTask.run executes on the Timer's background thread, and views may only be
			// changed on the UI thread.
			activity.runOnUiThread(() -> removeInfoView(activity));
		}
	}
}
