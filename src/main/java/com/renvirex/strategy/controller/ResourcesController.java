/*
 * Keeps the toolbar's resource indicators in step with resource messages from the server. init
 * registers a local broadcast receiver; messages whose identifier is "resource" pass their result
 * to updateResources, which reschedules the resource tick timer and sets the negative-income
 * badge. Each tick first hops from the timer thread to the main thread. It then plays the clock
 * animation and reloads the resource overview screen if that is the current activity.
 */
package com.renvirex.strategy.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesController {

    /**
     * Converts the server's nextTick seconds to milliseconds.
     */
    private static final long ONE_SECOND = 1000L;

    // Decides whether the negative income badge is visible
    private static final String TAG_NEGATIVE_INCOME_ENABLED = "negativeIncomeEnabled";

    // Decides whether or not the indicator icon should use a pulsating animation
    private static final String TAG_NEGATIVE_INCOME_ANIMATED = "negativeIncomeAnimated";

    private Timer resourceTickTimer;
    /**
     * Holds only the latest receiver, which is the one unregisterReceiver removes.
     */
    private BroadcastReceiver clientMessageReceivedBroadcastReceiver;

    /**
     * Each call registers another receiver; unregisterReceiver undoes the last one.
     */
    public void init() {
        registerForClientMessageReceivedNotification();
    }

    private void registerForClientMessageReceivedNotification() {
        clientMessageReceivedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The message body arrives as a JSON string in the "json" extra.
                String jsonString = intent.getStringExtra("json");
                ResourcesController.this.clientMessageReceived(jsonString);
            }
        };

        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(clientMessageReceivedBroadcastReceiver,
                new IntentFilter("client-message-received"));
    }

    /**
     * Undoes the registration of init; MainActivity calls it when it is destroyed.
     */
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(clientMessageReceivedBroadcastReceiver);
    }

    /**
     * A missing identifier or result, or malformed JSON, is logged and dropped; other identifiers
     * are ignored.
     */
    private void clientMessageReceived(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.getString("identifier").equals("resource")) {
                JSONObject result = jsonObject.getJSONObject("result");

                updateResources(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public so callers can apply a resource object directly. Each part is optional: without
     * nextTick the existing timer keeps running, and the badge changes only when both badge flags
     * are present.
     */
    public void updateResources(JSONObject resource) {
        if (resource.has("nextTick")) {
            try {
                setupResourceTickTimerWithTimeleft(resource.getLong("nextTick"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            if (resource.has(TAG_NEGATIVE_INCOME_ENABLED) && resource.has(TAG_NEGATIVE_INCOME_ANIMATED)) {
                setNegativeIncomeBadge(resource.getBoolean(TAG_NEGATIVE_INCOME_ENABLED), resource.getBoolean(TAG_NEGATIVE_INCOME_ANIMATED));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any earlier timer first, so only one tick schedule is live. The first run comes
     * timeLeft seconds from now (30 gives 30000 ms), then one every 60000 ms; a start time already
     * past makes java.util.Timer run the task at once.
     */
    private void setupResourceTickTimerWithTimeleft(long timeLeft) {
        if (resourceTickTimer != null) {
            resourceTickTimer.cancel();
        }

        Date startTime = new Date(System.currentTimeMillis() + timeLeft * ONE_SECOND);

        resourceTickTimer = new Timer();

        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                resourceTickTimerFired();
            }
        };

        // repeat every minute
        resourceTickTimer.schedule(timerTask, startTime, 60000L);
    }

    /**
     * Runs on the Timer's background thread, so all view work is posted to the main activity's UI
     * thread.
     */
    private void resourceTickTimerFired() {
        Engine.mainActivity.runOnUiThread(() -> {
            playResourceClockAnimation();
            if (Engine.currentActivity instanceof ResourceOverviewActivity) {
                ((ResourceOverviewActivity) Engine.currentActivity).loadResourcesInfo();
            }
        });
    }

    /**
     * Clearing the bitmap leaves the animated background visible. Stopping before starting makes
     * it replay from the first frame, since start does nothing on a running animation.
     */
    private void playResourceClockAnimation() {
        ImageView resourceClockImageView = Engine.toolbar.findViewById(R.id.resourceClock);

        resourceClockImageView.setImageBitmap(null);
        resourceClockImageView.setBackgroundResource(R.drawable.resource_clock_animation);
        AnimationDrawable resourceClockAnimation = (AnimationDrawable) resourceClockImageView.getBackground();
        resourceClockAnimation.stop();
        resourceClockAnimation.start();
    }

    /**
     * INVISIBLE hides the badge but keeps its space in the toolbar.
     */
    private void setNegativeIncomeBadge(boolean enabled, boolean animated) {
        final ImageView indicatorImageView = Engine.toolbar.findViewById(R.id.resourcesNegativeIncome);

        // decides whether the badge should be visible at all or not
        if (enabled) {
            indicatorImageView.setVisibility(View.VISIBLE);
        } else {
            indicatorImageView.setVisibility(View.INVISIBLE);
        }

        if (animated) {
            playNegativeIncomeAnimation();
        } else {
            stopNegativeIncomeAnimation();
        }
    }

    private void playNegativeIncomeAnimation() {
        final ImageView indicatorImageView = Engine.toolbar.findViewById(R.id.resourcesNegativeIncome);

        indicatorImageView.setImageBitmap(null);
        indicatorImageView.setBackgroundResource(R.drawable.resources_negative_income);
        final AnimationDrawable animationDrawable = (AnimationDrawable) indicatorImageView.getBackground();
        animationDrawable.stop();
        animationDrawable.start();
    }

    /**
     * Shows the badge's static first frame and drops the animated background. With the background
     * set to 0, getBackground may yield no drawable, hence the null check.
     */
    private void stopNegativeIncomeAnimation() {
        final ImageView indicatorImageView = Engine.toolbar.findViewById(R.id.resourcesNegativeIncome);

        indicatorImageView.setImageResource(R.drawable.icon_resources_negativeincome_01);
        indicatorImageView.setBackgroundResource(0);
        final AnimationDrawable animationDrawable = (AnimationDrawable) indicatorImageView.getBackground();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

}
