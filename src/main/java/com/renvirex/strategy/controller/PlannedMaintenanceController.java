/*
 * Shows a maintenance notice banner in the main activity whenever a local
 * "client-message-received" broadcast carries a message whose identifier is "maintenance". After
 * init registers the receiver, each broadcast's "json" extra is parsed, its "result" object's time
 * is turned into a localized sentence, and the text is written into the banner before the banner
 * is made visible. Each call to init registers one more receiver, and this class never unregisters
 * it. Both view steps do nothing when their view is absent from the main activity's layout.
 */
package com.renvirex.strategy.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PlannedMaintenanceController {

    public void init() {
        registerForClientMessageReceivedNotification();
    }

    private void registerForClientMessageReceivedNotification() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String jsonString = intent.getStringExtra("json");
                clientMessageReceived(jsonString);
            }
        };

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Engine.application);
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("client-message-received"));
    }

    /**
     * Malformed JSON, a missing "identifier" or a missing "result" object ends in the catch block,
     * which only prints the error and leaves the banner as it was.
     */
    private void clientMessageReceived(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String identifier = jsonObject.getString("identifier");
            // Other kinds of client message arrive on the same broadcast action, so any identifier
            // except "maintenance" is dropped here.
            if (! identifier.equals("maintenance")) return;

            JSONObject jsonResult = jsonObject.getJSONObject("result");
            showBannerWithJSONObject(jsonResult);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showBannerWithJSONObject(JSONObject jsonObject) throws JSONException {
        String bannerText = textForJSONObject(jsonObject);
        showBannerText(bannerText);
        showBanner();
    }

    private String textForJSONObject(JSONObject jsonObject) throws JSONException {
        // "time" is read as whole seconds since the epoch and must fit in an int.
        int timestamp = jsonObject.getInt("time");
        String formattedTime = formattedTimeForTimestamp(timestamp);
        String plannedNorticeBannerText = Localization.localizedStringForId("system.maintenance.plannedNoticeBanner");
        // The translated template marks the slot with %time%, and rewriting it as %s lets
        // String.format insert the time; String.format also reads any other percent sign in the
        // translation as a format code.
        plannedNorticeBannerText = plannedNorticeBannerText.replace("%time%", "%s");
        return String.format(plannedNorticeBannerText, formattedTime);
    }

    private String formattedTimeForTimestamp(int timeStamp) {
        // The 1000L makes the multiplication long, so 1,700,000,000 s becomes 1,700,000,000,000 ms
        // instead of overflowing int.
        Date date = new Date(timeStamp * 1000L);
        // Only the time of day is shown, in the device's 12- or 24-hour setting, with no date.
        return DateFormat.getTimeFormat(Engine.application).format(date);
    }

    private void showBannerText(String text) {
        TextView textView = Engine.mainActivity.findViewById(R.id.plannedMaintenanceTextView);
        if (textView == null) return;

        textView.setText(text);
    }

    private void showBanner() {
        View view = Engine.mainActivity.findViewById(R.id.plannedMaintenanceView);
        if (view == null) return;

        view.setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        View view = Engine.mainActivity.findViewById(R.id.plannedMaintenanceView);
        if (view == null) return;

        // INVISIBLE keeps the banner's space in the layout, which GONE would give up.
        view.setVisibility(View.INVISIBLE);
    }
}
