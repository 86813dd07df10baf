/*
 * Sends four notification requests whose results the test doesn't read, and checks that each
 * reached the server with its argument under the expected key. Listening for json-parse-error
 * broadcasts first, then idling the main looper, shows that none of their answers failed to parse.
 */
package com.renvirex.strategy.webservice;

import android.content.Intent;

import com.renvirex.strategy.TestSupport;
import com.renvirex.strategy.webservice.request.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.*;

public class NotificationRequestsTest extends StandInTest {

    @Test
    public void notificationRequestsReachTheServer() {
        List<Intent> parseErrors = TestSupport.broadcasts("json-parse-error");
        new SendPushtoken("push-1").execute();
        new TrackNagScreenClosing("nag-1").execute();
        new TrackNagScreenConfirmation("nag-2").execute();
        new UpdateBadges().execute();
        assertEquals("push-1", param("Application.Notification.Service.Notification.updateToken", "token"));
        assertEquals("nag-1", param("Application.NagScreen.Service.NagScreen.trackNagScreenClosing", "id"));
        assertEquals("nag-2", param("Application.NagScreen.Service.NagScreen.trackNagScreenConfirmation", "id"));
        assertEquals("hash", param("Application.Account.Service.Avatar.updateBadges", "sessionhash"));
        // Broadcasts are delivered on the main looper, so it is run until idle before the list is
        // checked to be empty.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), parseErrors);
    }
}
