/*
 * Covers push registration and incoming push messages against the shared test server. Registration
 * must send the token together with the current session hash, and must wait while there is no
 * session. A received message is posted as a notification keyed by its category and is reported to
 * the tracking endpoint. The tests clear recorded requests before acting, so that the first or
 * last recorded request is the one under test.
 */
package com.renvirex.strategy.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {
    /**
     * The server method that receives the token; its recorded parameters are checked under the
     * keys "token" and "sessionhash".
     */
    private static final String UPDATE_TOKEN = "Application.Notification.Service.Notification.updateToken";

    @Test
    public void registrationAtTheWebAppsConfigSendsTheTokenForTheSession() throws Exception {
        // Cleared before login, because registration happens while the app logs in.
        TestSupport.server().clearRequests();
        TestApp app = TestApp.loggedIn();
        TestSupport.waitFor(() -> app.server.lastParams(UPDATE_TOKEN) != null);
        // The token sent must equal what GoogleCloudMessaging returns for the sender id used in
        // this check.
        assertEquals(GoogleCloudMessaging.getInstance(app.main).register("YOUR_SENDER_ID"),
                app.server.lastParams(UPDATE_TOKEN).get("token").getAsString());
        assertEquals("standin-session", app.server.lastParams(UPDATE_TOKEN).get("sessionhash").getAsString());
    }

    @Test
    public void tokenWaitsUntilThereIsASession() {
        StandInServer server = TestSupport.server();
        server.clearRequests();
        // With no session hash, a registered token must not be sent, even after two seconds of
        // main-looper time.
        Engine.sessionHash = null;
        new PushController().RegisteredForPushNotifications("token-1");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(server.lastParams(UPDATE_TOKEN));

        // Setting the session later, without another registration call, is enough for the token to
        // go out, so the controller keeps checking for a session.
        Engine.sessionHash = "later-session";
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> server.lastParams(UPDATE_TOKEN) != null);
        assertEquals("token-1", server.lastParams(UPDATE_TOKEN).get("token").getAsString());
        assertEquals("later-session", server.lastParams(UPDATE_TOKEN).get("sessionhash").getAsString());
    }

    @Test
    public void incomingMessageShowsANotificationAndIsTracked() throws Exception {
        TestApp app = TestApp.loggedIn();
        app.server.clearRequests();
        // Delivers a message as the C2DM receive broadcast for the app's package category,
        // carrying payload, category, id and sender extras.
        Engine.application.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.renvirex.strategy")
                .putExtra("payload", "Your town is under attack").putExtra("category", "2").putExtra("id", "7").putExtra("from", "sender"));
        ShadowLooper.idleMainLooper();

        // The notification is looked up by id 2, the value of the message's category extra.
        Notification notification = shadowOf((NotificationManager) app.main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        assertEquals("Strategy", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your town is under attack", shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        TestSupport.waitFor(() -> !app.server.getRequests().isEmpty());
        // The first request after clearing must be the tracking call, carrying category and id but
        // neither the payload nor the sender.
        String tracking = app.server.getRequests().get(0).method();
        assertTrue(tracking, tracking.startsWith("/tracking/pushnotification?"));
        assertTrue(tracking, tracking.contains("category=2") && tracking.contains("id=7"));
        assertFalse(tracking, tracking.contains("payload") || tracking.contains("from="));

        // a later notification leaves this one tappable
        Engine.application.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.renvirex.strategy")
                .putExtra("payload", "Your siege has ended").putExtra("category", "3"));
        // The second message has category 3, so it gets a different notification id. The first
        // notification's content intent must still start MainActivity when sent.
        ShadowLooper.idleMainLooper();
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(Engine.application).getNextStartedActivity().getComponent().getClassName());
    }
}
