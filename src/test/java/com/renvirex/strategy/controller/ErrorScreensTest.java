/*
 * Checks the error screens that start when a connection check, a server answer or a web-app call
 * fails. Most tests build a logged-in app, set the test server's answer to the cross-promotion
 * request, trigger that request through the bridge and wait for an intent with the action
 * "com.error.activity". They then build an ErrorActivity from a copy of that intent and compare
 * its visible texts and the effects of its buttons. Two outcomes start no error screen: an
 * unsupported version shows a non-cancelable update notice, and a session timeout reloads the web
 * app. KEPT is static, so the notices it holds stay referenced across all tests.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ErrorScreensTest extends AppTestCase {
    private static final String PROMOTION = "Application.Promotion.Service.Promotion.getCurrentCode";
    /** ForcedUpdateNotice's button listener ends the process when it is collected, so shown notices are kept. */
    private static final List<Dialog> KEPT = new ArrayList<>();

    private TestApp app;

    /** The web app asks for the cross promotion (GetPromotion) and the stand-in answers this body. */
    private void promotionAnswers(String body) {
        // Replaces the app field, so a test must call this before it uses app.
        app = TestApp.loggedIn();
        app.server.setAnswer(PROMOTION, body);
        app.bridge("showCrossPromotion", "null");
    }

    private static Intent startedErrorScreen() {
        // Polls until some activity start has been recorded on the application; peek leaves it
        // queued, and getNextStartedActivity below then takes it off the queue.
        TestSupport.waitFor(() -> shadowOf(Engine.application).peekNextStartedActivity() != null);
        Intent intent = shadowOf(Engine.application).getNextStartedActivity();
        assertEquals("com.error.activity", intent.getAction());
        return intent;
    }

    /** A copy, as Android hands it on: buildActivity sets the component of the intent it gets, which is the PendingIntent's own. */
    private static ErrorActivity errorScreen(Intent intent) {
        return Robolectric.buildActivity(ErrorActivity.class, new Intent(intent)).setup().get();
    }

    private static ErrorActivity errorScreen(int code) {
        return errorScreen(new Intent("com.error.activity").putExtra("errorcode", code));
    }

    /** Each code of the connection check names its cause; every such screen offers a retry. */
    @Test
    public void connectionCheckCodesShowTheirCause() {
        String[] causes = {"There is no network connection.", "No server is set.",
                "Looking up the server's address took too long.", "The server's address could not be found.",
                "The connection to the server failed."};
        // Codes 2000 to 2004 index causes by code - 2000, e.g. 2003 expects "The server's address
        // could not be found.", followed by the code and a Retry button.
        for (int code = 2000; code <= 2004; code++) {
            List<String> texts = TestApp.visibleTexts(errorScreen(code));
            assertEquals(List.of(causes[code - 2000] + " Please try again later.", String.valueOf(code), "Retry"), texts);
        }
    }

    @Test
    public void retryPingsAndOnSuccessAsksTheWebAppToLogInAgain() {
        app = TestApp.loggedIn();
        // With an unreachable game server, the retry shows the progress bar, hides it when the
        // attempt ends and leaves the screen open; once the server points back at the test server,
        // the retry finishes the screen and the web view loads a URL containing "relogin".
        Engine.setupGameserverWithString("https://unreachable.invalid:8443/");
        ErrorActivity screen = errorScreen(2002);
        screen.findViewById(R.id.buttonLobby).performClick();
        assertTrue(screen.findViewById(R.id.progressBar).isShown());
        TestSupport.waitFor(() -> !screen.findViewById(R.id.progressBar).isShown());
        assertFalse(screen.isFinishing());

        Engine.setupGameserverWithString(app.server.getUrl());
        screen.findViewById(R.id.buttonLobby).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertTrue(shadowOf(Engine.webView).getLastLoadedUrl().contains("relogin"));
    }

    @Test
    public void unreadableAnswerShowsTheParseErrorAndGoesBackToTheLobby() {
        // Registered before the app logs in, so the list catches the broadcast that the Lobby
        // button sends later.
        List<Intent> reinitialized = TestSupport.broadcasts(MainActivity.REINITIALIZE_EVENT);
        promotionAnswers(StandInServer.MALFORMED);
        ErrorActivity screen = errorScreen(startedErrorScreen());
        assertEquals(List.of("The server's answer could not be read.", "2005", "Lobby"), TestApp.visibleTexts(screen));
        assertFalse(Engine.isLoggedIn);

        screen.findViewById(R.id.buttonLobby).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(LoadingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        TestSupport.waitFor(() -> reinitialized.size() == 1);
    }

    @Test
    public void gameErrorFromTheServerShowsItsScreen() {
        // The server's error message travels as the "errortype" extra with code 2006, while the
        // screen shows only the generic text.
        promotionAnswers("{\"error\":{\"message\":\"promotion expired\"},\"result\":null}");
        Intent intent = startedErrorScreen();
        assertEquals(2006, intent.getIntExtra("errorcode", 0));
        assertEquals("promotion expired", intent.getStringExtra("errortype"));
        assertEquals(List.of("An unknown error occurred.", "2006", "Lobby"), TestApp.visibleTexts(errorScreen(intent)));
    }

    @Test
    public void banFromTheWebAppShowsReasonEndTimeSupportLinkAndRules() {
        app = TestApp.loggedIn();
        // The end timestamp is in seconds, so the screen shows it as a Date of 2000000000 * 1000
        // ms; on this screen the buttonLobby view opens the support page for account 77 and the
        // screen stays open.
        app.bridge("gameError", "{\"type\":\"server\",\"response\":{\"error\":{\"message\":\"account_banned\","
                + "\"data\":{\"message\":{\"reason\":\"Cheating\",\"endtimestamp\":2000000000,\"accountId\":77}}}}}");
        ErrorActivity screen = errorScreen(startedErrorScreen());
        assertEquals(List.of("Your account has been banned.\n(" + new Date(2000000000000L) + ")", "Reason: Cheating\nID: 77",
                "Support", "Rules"), TestApp.visibleTexts(screen));
        assertFalse(Engine.isLoggedIn);

        screen.findViewById(R.id.buttonLobby).performClick();
        Intent support = shadowOf(app.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("https://support.example/?id=77", support.getDataString());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.buttonRules).performClick();
        Activity rules = TestApp.next(screen);
        assertTrue(rules instanceof RulesActivity);
        List<String> texts = TestApp.visibleTexts(rules);
        assertEquals("Rules", texts.get(0));
        // Nine texts, none beginning with "rules.", so every rules entry shows text rather than a
        // bare resource key.
        assertEquals(9, texts.size());
        assertFalse(texts.stream().anyMatch(text -> text.startsWith("rules.")));
    }

    /** After one error screen has closed, the next one shows its own error. */
    @Test
    public void aLaterErrorScreenShowsItsOwnError() {
        promotionAnswers("{\"error\":{\"message\":\"promotion expired\"},\"result\":null}");
        errorScreen(startedErrorScreen()).findViewById(R.id.buttonLobby).performClick();
        // Discards the start made by the first screen's Lobby click, so the next
        // startedErrorScreen call waits for the second error screen.
        shadowOf(Engine.application).getNextStartedActivity();
        app.bridge("gameError", "{\"type\":\"server\",\"response\":{\"error\":{\"message\":\"account_banned\","
                + "\"data\":{\"message\":{\"reason\":\"Bot use\",\"endtimestamp\":2000000000,\"accountId\":5151}}}}}");
        assertEquals("Reason: Bot use\nID: 5151", TestApp.visibleTexts(errorScreen(startedErrorScreen())).get(1));
    }

    @Test
    public void unsupportedVersionFromARequestShowsTheForcedUpdateNotice() {
        promotionAnswers("{\"error\":{\"message\":\"unsupported_version\"},\"result\":null}");
        // The notice comes from a background answer, so poll the shown dialogs for its title.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> "Update needed".equals(title(d))));
        ShadowDialog.getShownDialogs().forEach(KEPT::add);
        Dialog notice = KEPT.stream().filter(d -> "Update needed".equals(title(d))).findFirst().get();
        assertTrue(notice.isShowing());
        assertFalse(shadowOf(notice).isCancelable());
        assertEquals("This version is too old. Please update the app to play.",
                String.valueOf(((ShadowAlertDialog) Shadow.extract(notice)).getMessage()));
    }

    private static String title(Dialog dialog) {
        // Only AlertDialogs have a title through this shadow; any other dialog yields "" and so
        // never matches.
        return dialog instanceof android.app.AlertDialog ? String.valueOf(((ShadowAlertDialog) Shadow.extract(dialog)).getTitle()) : "";
    }

    @Test
    public void sessionTimeoutFromARequestReloadsTheGame() {
        List<Intent> reinitialized = TestSupport.broadcasts(MainActivity.REINITIALIZE_EVENT);
        promotionAnswers("{\"error\":{\"message\":\"sessiontimeout\"},\"result\":null}");
        // A session timeout broadcasts exactly one reinitialisation, reloads the bundled index
        // page into the web view and hides the toolbar.
        TestSupport.waitFor(() -> reinitialized.size() == 1);
        ShadowLooper.idleMainLooper();
        assertEquals("file:///android_asset/index.html", shadowOf(Engine.webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, app.main.findViewById(R.id.toolbar).getVisibility());
    }
}
