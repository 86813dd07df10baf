/*
 * Tests for the settings screen that the web app opens through the bridge on a logged-in TestApp.
 * Notification intervals are loaded from the server and saved with one update request. The
 * troop-movement count reloads the movements, and the graphics quality decides the renderer's
 * retina mode. Google sync asks for an account and a token, checks the sync status, then asks for
 * confirmation and either links and reloads or turns itself off. openSettings clears the recorded
 * requests before opening, so the request counts and last parameters reflect only what the screen
 * itself sends.
 */
package com.renvirex.strategy.controller;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.gson.JsonObject;
import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;
import com.renvirex.strategy.view.GameRenderer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {
    private static final String GET_SETTINGS = "Application.Account.Service.Account.getSettings";
    private static final String UPDATE_SETTINGS = "Application.Account.Service.Account.updateSettings";
    private static final String SYNC_STATUS = "Application.Account.Service.Account.getGoogleSyncStatus";
    private static final String DO_SYNC = "Application.Account.Service.Account.activateGoogleSync";

    private TestApp app;

    /**
     * Clears the requests after login and before the bridge call, so login traffic never shows up
     * in the counts.
     */
    private SettingsActivity openSettings() {
        app = TestApp.loggedIn();
        app.server.clearRequests();
        app.bridge("openSettingsDialog", "{}");
        return (SettingsActivity) TestApp.next(app.main);
    }

    /** The device holds other intervals than the server: the server's are shown and only the user's change is sent. */
    @SuppressWarnings("deprecation")
    @Test
    public void notificationIntervalsComeFromTheServerAndAChangeIsSaved() {
        // Device values that differ from the server's on every key, so the screen can be shown to
        // prefer the server's.
        PreferenceManager.getDefaultSharedPreferences(Engine.application).edit().putString("preferenceNotificationsPlayer", "120")
                .putString("preferenceNotificationsAlliance", "60").putString("preferenceNotificationsProgress", "240")
                .putString("preferenceNotificationsCombat", "0").commit();
        SettingsActivity settings = openSettings();
        ListPreference personal = (ListPreference) settings.findPreference("preferenceNotificationsPlayer");
        ListPreference combat = (ListPreference) settings.findPreference("preferenceNotificationsCombat");
        // The entries and the server's combat value 15 arrive together once the settings load has
        // finished.
        TestSupport.waitFor(() -> combat.getEntries() != null && "15".equals(combat.getValue()));
        assertEquals(6, personal.getEntries().length);
        assertEquals("Never", personal.getEntries()[0].toString());
        // The server's 60 wins over the device's 120.
        assertEquals("60", personal.getValue());
        // Values are seconds: 60 reads as "every 1min", and 240 later reads as "every 4min".
        assertEquals("every 1min", personal.getSummary().toString());

        personal.setValue("240");
        TestSupport.waitFor(() -> app.server.lastParams(UPDATE_SETTINGS) != null);
        // Only one update request is sent for the change.
        assertEquals(1, app.server.getRequests().stream().filter(request -> request.method().equals(UPDATE_SETTINGS)).count());
        JsonObject notification = app.server.lastParams(UPDATE_SETTINGS).getAsJsonObject("settings").getAsJsonObject("notification");
        // Only personal changes to 240; alliance, progress and combat keep the server's 120, 30
        // and 15, not the device's 60, 240 and 0.
        assertEquals("{\"personal\":240,\"alliance\":120,\"progress\":30,\"combat\":15}", notification.get("interval").toString());
        assertTrue(notification.get("active").getAsBoolean());
        assertEquals("every 4min", personal.getSummary().toString());
    }

    /** A notification choice opens only once the server's intervals are in; a tap before finds it closed. */
    @SuppressWarnings("deprecation")
    @Test
    public void notificationChoicesOpenOnceTheServersIntervalsAreIn() {
        app = TestApp.loggedIn();
        app.bridge("openSettingsDialog", "{}");
        List<Runnable> held = new ArrayList<>();
        // Collects the AsyncTasks started while the screen is created, so the server's intervals
        // are held back; the executor is reset right after so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        SettingsActivity settings = (SettingsActivity) TestApp.next(app.main);
        ShadowPausedAsyncTask.overrideExecutor(null);
        ListPreference personal = (ListPreference) settings.findPreference("preferenceNotificationsPlayer");
        personal.performClick(settings.getPreferenceScreen());
        // Tapped before the data arrived, the preference shows no dialog.
        assertNull(personal.getDialog());

        // Runs the held tasks, which lets the intervals load.
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        TestSupport.waitFor(personal::isEnabled);
        personal.performClick(settings.getPreferenceScreen());
        assertTrue(personal.getDialog().isShowing());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void troopMovementCountReloadsTheMovementsWithTheNewLimit() {
        SettingsActivity settings = openSettings();
        ListPreference count = (ListPreference) settings.findPreference(SettingsActivity.SETTING_KEY_TROOPMOVEMENTS_COUNT);
        // The default count is 10.
        assertEquals("10", count.getSummary().toString());
        // Cleared so the movements request awaited below is the one caused by the change.
        app.server.clearRequests();
        count.setValue("50");
        // The movements are reloaded with the new limit of 50.
        TestSupport.waitFor(() -> app.server.lastParams("Application.Unit.Service.Army.getMovements") != null
                && app.server.lastParams("Application.Unit.Service.Army.getMovements").get("limit").getAsInt() == 50);
        assertEquals("50", count.getSummary().toString());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void graphicsQualityChosenInTheSettingsDecidesTheRenderersMode() {
        SettingsActivity settings = openSettings();
        ListPreference quality = (ListPreference) settings.findPreference(SettingsActivity.SETTING_KEY_QUALITY_MODE);
        // The default quality is automatic.
        assertEquals("Automatic", quality.getSummary().toString());

        quality.setValue("low");
        assertEquals("Low", quality.getSummary().toString());
        // The flag is reset so the next assertion shows that low quality keeps retina off at
        // 1024x768 and density 2.
        Engine.useRetinaGraphics = false;
        GameRenderer.calculateViewDimensions(1024, 768, 2f);
        assertFalse(Engine.useRetinaGraphics);

        quality.setValue("high");
        assertEquals("High", quality.getSummary().toString());
        // High quality turns retina on for the same dimensions.
        GameRenderer.calculateViewDimensions(1024, 768, 2f);
        assertTrue(Engine.useRetinaGraphics);
    }

    /** Two accounts: the picker; the backend knows the account (2): two confirmations, the link, and the reload. */
    @SuppressWarnings("deprecation")
    @Test
    public void googleSyncPicksTheAccountAsksTwiceThenLinksAndReloads() throws Exception {
        // Two Google accounts, so an account must be picked.
        AccountManager accounts = AccountManager.get(Engine.application);
        shadowOf(accounts).addAccount(new Account("first@example.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("second@example.com", "com.google"));
        SettingsActivity settings = openSettings();
        // Collects every reinitialize broadcast sent from here on.
        List<Intent> reinitialized = TestSupport.broadcasts(MainActivity.REINITIALIZE_EVENT);
        app.server.setAnswer(SYNC_STATUS, "{\"result\":2}");

        ((CheckBoxPreference) settings.findPreference("preferenceGoogleSync")).setChecked(true);
        // Checking sync starts the account chooser for a result.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());
        // Answers the chooser with the second account.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "second@example.com"));

        // Gets the token for the same account in the test, so it can be compared with the one the
        // app sends.
        String token = GoogleAuthUtil.getToken(settings, "second@example.com", "");
        // The status request and the first confirmation both come after the token.
        TestSupport.waitFor(() -> app.server.lastParams(SYNC_STATUS) != null && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(token, app.server.lastParams(SYNC_STATUS).get("token").getAsString());
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the second question, posted by the first click, is shown.
        ShadowLooper.idleMainLooper();
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The second question is a different dialog, not the first one again.
        assertTrue(first != second);
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After linking, the settings screen finishes.
        TestSupport.waitFor(settings::isFinishing);
        assertEquals(token, app.server.lastParams(DO_SYNC).get("token").getAsString());
        // The game restarts through the loading screen, and exactly one reinitialize broadcast is
        // sent.
        assertEquals(LoadingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, reinitialized.size());
    }

    /** The rules the sync rests on: a declined question, the backend's refusal (-1) and a failed request turn sync off. */
    @SuppressWarnings("deprecation")
    @Test
    public void googleSyncTurnsOffWhenDeclinedOrRefused() {
        // A single account; the test sends no chooser result before the status request.
        shadowOf(AccountManager.get(Engine.application)).addAccount(new Account("only@example.com", "com.google"));
        SettingsActivity settings = openSettings();
        CheckBoxPreference sync = (CheckBoxPreference) settings.findPreference("preferenceGoogleSync");

        app.server.setAnswer(SYNC_STATUS, "{\"result\":2}");
        sync.setChecked(true);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Declining unchecks sync.
        assertFalse(sync.isChecked());

        app.server.setAnswer(SYNC_STATUS, "{\"result\":-1}");
        sync.setChecked(true);
        TestSupport.waitFor(() -> !sync.isChecked());
        // After the refusal, the link request is never sent.
        assertEquals(null, app.server.lastParams(DO_SYNC));

        // An error answer with a null result also unchecks sync.
        app.server.setAnswer(SYNC_STATUS, "{\"error\":{\"message\":\"maintenance\"},\"result\":null}");
        sync.setChecked(true);
        TestSupport.waitFor(() -> !sync.isChecked());
    }
}
