/*
 * Shows a countdown to the end of a game round, driven by "endgame" messages that arrive as local
 * broadcasts carrying JSON text. init must run first, because it registers the receiver and finds
 * the countdown view that every later method writes to. Each endgame message stores the remaining
 * seconds together with the server time they refer to. A java.util.Timer then recomputes the label
 * on the UI thread, every second during the last hour and every ten seconds before that. The
 * active flag and the overlay visibility together decide whether the label is shown, and reset and
 * setOverlayElementsVisibility change them from outside.
 */
package com.renvirex.strategy.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TimeFormatter;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EndgameController {
    private boolean active = false;
    private boolean overlayButtonsAreVisible = true;
    private int secondsLeft = 0;
    private Timer timer;
    /**
     * Server time at which secondsLeft was valid; every label refresh subtracts the time that has
     * passed since then.
     */
    private Date secondsLeftReferencingDate;

    private static final int MILLSECONDS_PER_SECOND = 1000;
    /**
     * Refresh period used while at least an hour remains; under an hour the timer ticks every
     * second instead.
     */
    private static final int TEN_SECONDS = 10 * MILLSECONDS_PER_SECOND;

    private TextView countdownTextView;
    private BroadcastReceiver clientMessageReceived;

    public void init(){
        registerForClientMessageReceivedNotification();
        countdownTextView = Engine.mainActivity.findViewById(R.id.endgameCountdown);
    }

    private void registerForClientMessageReceivedNotification() {
        clientMessageReceived = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String jsonString = intent.getStringExtra("json");
                clientMessageReceived(jsonString);
            }
        };

        // Only intents with exactly this action reach the receiver, and the JSON text must be in
        // their "json" extra.
        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(clientMessageReceived, new IntentFilter("client-message-received"));
    }

    /**
     * Undoes the registration of init; MainActivity calls it when it is destroyed.
     */
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(clientMessageReceived);
    }

    private void clientMessageReceived(String jsonString) {
        try
        {
            JSONObject json = new JSONObject(jsonString);
            // getString throws JSONException when "identifier" is missing; the catch below logs it
            // and the message is dropped. Identifiers other than the two below are ignored.
            String eventIdentifier = json.getString("identifier");

            if(eventIdentifier.equals("endgame"))
            {
                invokeEndgameWithResult(json.getJSONObject("result"));
            }
            else if(eventIdentifier.equals("shutdown"))
            {
                // showWebDialog is posted to the UI thread, so this branch does not rely on the
                // thread the message was delivered on.
                Engine.mainActivity.runOnUiThread(() -> Engine.mainActivity.getWebApp().showWebDialog("shutdown", null));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void invokeEndgameWithResult(JSONObject result) throws JSONException {
        // A message with no "timeleft", or a null one, leaves the state, the label and any running
        // timer as they were.
        if(!result.isNull("timeleft"))
        {
            long secondsSinceEpochServerTime = result.getLong("time");
            // "time" is in seconds since the epoch, but Date takes milliseconds; for example 1000
            // becomes 1000000 ms.
            secondsLeftReferencingDate = new Date(secondsSinceEpochServerTime * MILLSECONDS_PER_SECOND);
            secondsLeft = result.getInt("timeleft");

            if(secondsLeft > 0)
            {
                active = true;
                EndgameStartedNotice.showEndgameNoticeIfGameroundHadNeverAnEndgame();
                setEndgameViewLabels();
                boolean hasLessThanOneHourLeft = secondsLeft < 60 * 60;
                // The period is chosen from the server's timeleft, not from the time already
                // elapsed: 3599 gives one-second ticks and 3600 gives ten-second ticks.
                startTimer(hasLessThanOneHourLeft);
            }
            else
            {
                active = false;
                countdownTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setEndgameViewLabels() {
        Date referenceDate = new Date();
        // Example: a reference at server second 1000 and a device clock at second 1030 give 30
        // elapsed seconds, so a timeleft of 3600 shows 3570. If the device clock is behind the
        // server clock, the elapsed value is negative and the countdown comes out larger.
        int secondsSinceReferenceDate = (int) ((referenceDate.getTime() - secondsLeftReferencingDate.getTime()) / MILLSECONDS_PER_SECOND);
        int countdownInSeconds = secondsLeft - secondsSinceReferenceDate;
        if (countdownInSeconds > 0) {
            String captionText = Localization.localizedStringForId("endgame.countdown.text");
            String readableTimeForSeconds = TimeFormatter.humanReadableForSeconds(countdownInSeconds);
            String countDownText = captionText + ": " + readableTimeForSeconds;

            countdownTextView.setText(countDownText);
            // The text is updated even while the overlays are hidden, but the label stays hidden
            // until setOverlayElementsVisibility(true) is called.
            if (overlayButtonsAreVisible)
                countdownTextView.setVisibility(View.VISIBLE);
        } else {
            // Once the countdown reaches zero, active becomes false, so later timer ticks skip
            // their update and the label stays hidden.
            active = false;
            countdownTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void startTimer(boolean hasLessThanOneHourLeft)
    {
        // Cancelling the earlier timer leaves only one task updating the label after repeated
        // endgame messages. A cancelled Timer cannot be scheduled again, so a new one is created.
        if(timer != null) timer.cancel();
        timer = new Timer();
        TimerTask everySecondTaskUI = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own background thread, so the view update has to
                // go through runOnUiThread.
                if (active) {
                    Engine.mainActivity.runOnUiThread(EndgameController.this::setEndgameViewLabels);
                }
            }
        };
        timer.scheduleAtFixedRate(everySecondTaskUI, 0, hasLessThanOneHourLeft ? MILLSECONDS_PER_SECOND : TEN_SECONDS);
    }

    public void setOverlayElementsVisibility(boolean visible) {
        overlayButtonsAreVisible = visible;
        if (active && visible)
            countdownTextView.setVisibility(View.VISIBLE);
        else countdownTextView.setVisibility(View.INVISIBLE);
    }

    public void reset() {
        active = false;
        countdownTextView.setVisibility(View.INVISIBLE);
        // The timer is cancelled but the field is kept; startTimer creates a fresh Timer the next
        // time.
        if(timer != null) timer.cancel();
    }
}
