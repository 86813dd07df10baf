/*
 * Tests account requests against the server: each request fills the model object passed to it from
 * the server's answer, and write requests are checked by reading back the params the server last
 * got for a method. The settings test reads settings, changes one interval and sends them back, so
 * the sent payload must carry the changed value together with the unchanged ones read before.
 */
package com.renvirex.strategy.webservice;

import com.google.gson.JsonObject;
import com.renvirex.strategy.model.*;
import com.renvirex.strategy.webservice.request.*;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

public class AccountRequestsTest extends StandInTest {
    /**
     * Prefix of the account service's method names; with a method name appended it forms the key
     * that lastParams and param look up.
     */
    private static final String ACCOUNT = "Application.Account.Service.Account.";

    @Test
    public void settingsAreReadAndSentBack() {
        NotificationSettings settings = new NotificationSettings();
        new GetUserSettings(settings).execute();
        assertEquals(60, settings.getPersonal());
        assertEquals(15, settings.getCombat());
        assertEquals(List.of(0, 15, 30, 60, 120, 240), settings.getRanges());
        settings.setCombat(30);
        new UpdateUserSettings(settings).execute();
        JsonObject notification = server.lastParams(ACCOUNT + "updateSettings").getAsJsonObject("settings").getAsJsonObject("notification");
        assertEquals(30, notification.getAsJsonObject("interval").get("combat").getAsInt());
        // Alliance was never changed here, so 120 shows the update sends the values read earlier
        // back as well, not only the changed one.
        assertEquals(120, notification.getAsJsonObject("interval").get("alliance").getAsInt());
        assertTrue(notification.get("active").getAsBoolean());
    }

    @Test
    public void googleSyncAndPromotion() {
        GetGoogleSyncStatusResult status = new GetGoogleSyncStatusResult();
        new GetGoogleSyncStatus("token-1", status).execute();
        assertEquals(1, status.getStatus());
        DoGoogleSyncResult sync = new DoGoogleSyncResult();
        new DoGoogleSync("token-2", sync).execute();
        assertTrue(sync.getStatus());
        assertEquals("token-1", param(ACCOUNT + "getGoogleSyncStatus", "token"));
        assertEquals("token-2", param(ACCOUNT + "activateGoogleSync", "token"));
        CrossPromotion promotion = new CrossPromotion();
        new GetPromotion(promotion).execute();
        assertTrue(promotion.isValid());
        assertEquals("SPRING25", promotion.getCode());
    }
}
