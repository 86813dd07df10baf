package com.renvirex.strategy;

import com.renvirex.gflib.GfLibConfig;
import com.renvirex.strategy.controller.MainActivity;

/**
 * The gflib modules this app uses: billing, push notifications and the connection check. Built
 * after ConfigParser has run, since the tracking URL names the config's tracking server.
 */
public class GfLibConfigStrategy extends GfLibConfig {

    public GfLibConfigStrategy() {
        UsePayment = true;

        UsePushNotifications = true;
        PushNotificationSenderId = "YOUR_SENDER_ID";
        PushStartActivity = MainActivity.class;
        // The receiver appends the message's extras as the query, e.g. "?category=2&id=7".
        PushNotificationTrackingUrl = String.format("https://%s/tracking/pushnotification", Engine.trackingserver);

        UseConnectionCheck = true;
    }
}
