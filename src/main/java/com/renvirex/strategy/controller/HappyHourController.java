/*
 * Keeps the happy hour badge and payment setup in step with an end time sent by the server. init
 * registers a local broadcast receiver for "client-message-received". Messages whose identifier is
 * "happyhour" carry a result whose endtime, in seconds, is stored in Engine.happyHour. While the
 * happy hour runs, the badge is animated and a Timer fires at the end time to stop the animation.
 * If it is already over, any timer is cancelled and the animation stopped. When a happy hour
 * starts and when its timer ends, initPayment is posted to the main activity.
 */
package com.renvirex.strategy.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HappyHourController
{

	/**
	 * A single timer for the current end time; each new running happy hour cancels it and starts a
	 * new one.
	 */
	private Timer timer;
	/**
	 * Uses the looper of the thread that creates the controller; initPayment posts through it,
	 * including from the timer thread.
	 */
	private final Handler myHandler = new Handler();
	private BroadcastReceiver clientMessageReceivedReceiver;

	public void init() {
		registerForClientMessageReceivedNotification();
	}

	private void registerForClientMessageReceivedNotification() {
		clientMessageReceivedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String jsonString = intent.getStringExtra("json");
				clientMessageReceived(jsonString);
			}
		};
		LocalBroadcastManager.getInstance(Engine.application).registerReceiver(clientMessageReceivedReceiver, new IntentFilter("client-message-received"));
	}

	/**
	 * Undoes the registration of init; MainActivity calls it when it is destroyed.
	 */
	public void unregisterReceiver() {
		LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(clientMessageReceivedReceiver);
	}

	private void clientMessageReceived(String json) {
		try {
			JSONObject messageJson = new JSONObject(json);

			// Messages with other identifiers are ignored. Malformed JSON or missing keys are
			// printed and dropped without changing the state.
			if (messageJson.getString("identifier").equals("happyhour")) {
				JSONObject resultObject = messageJson.getJSONObject("result");
				setupHappyHourWithJsonObject(resultObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setupHappyHourWithJsonObject(JSONObject data) {
		try {
			Long endtimeTimestamp = data.getLong("endtime");
			// The server sends seconds and Date expects milliseconds, so a value of 90 becomes
			// 90000 ms.
			Date endtime = new Date(endtimeTimestamp * 1000);
			Engine.happyHour.setEndtime(endtime);
			if (Engine.happyHour.isOver()) {
				if (timer != null) {
					timer.cancel();
				}
				stopInventoryAnimation();
			} else {
				startTimerForHappyHourEnd(endtime);
				startInventoryAnimation();
				initPayment();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void startTimerForHappyHourEnd(Date endtime) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask callEndTask = new TimerTask() {
			@Override
			public void run() {
				// This runs on the timer's thread, so the animation stop is sent to the UI thread,
				// while initPayment posts through the handler itself.
				Engine.mainActivity.runOnUiThread(HappyHourController.this::stopInventoryAnimation);
				initPayment();
			}
		};
		// java.util.Timer runs a task whose time is already past at once, so a near end time still
		// ends the happy hour.
		timer.schedule(callEndTask, endtime);
	}

	private void initPayment() {
		myHandler.post(Engine.mainActivity::initPayment);
	}

	private void startInventoryAnimation() {
		ImageView happyHourFlag = (ImageView) Engine.mainActivity.findViewById(R.id.happyHourFlag);
		if (happyHourFlag == null) {
			return;
		}

		// Clearing the image lets the animated background show through the view.
		happyHourFlag.setImageBitmap(null);
		happyHourFlag.setBackgroundResource(R.drawable.happyhour_badge_animation);
		AnimationDrawable animation = (AnimationDrawable) happyHourFlag.getBackground();
		if (animation != null) {
			// Stopping before starting makes a running animation restart from its first frame,
			// since start alone leaves a running animation as it is.
			animation.stop();
			animation.start();
		}
	}

	private void stopInventoryAnimation() {
		final ImageView happyHourFlag = (ImageView) Engine.mainActivity.findViewById(R.id.happyHourFlag);

		// Without the flag view in the current layout, nothing is stopped.
		if (happyHourFlag == null) {
			return;
		}

		AnimationDrawable animation = (AnimationDrawable) happyHourFlag.getBackground();
		if (animation != null) {
			animation.stop();
		}

		// The background is removed through runOnUiThread, which runs it at once on the UI thread,
		// where the timer's call is posted too.
		Engine.mainActivity.runOnUiThread(() -> happyHourFlag.setBackgroundResource(0));

	}
}
