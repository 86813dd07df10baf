/*
 * Sends client messages into a logged-in app through app.bridge and checks the effect on the main
 * activity. The checks cover the overlays added to its main layout, the badges, the dialogs and
 * the requests recorded by the test server. The overlays helper finds overlays by the id of a view
 * inside them, and overlay picks one by that view's text. Both read the app field, which each test
 * sets first through loggedIn; loggedIn also pauses and resumes the main activity so that it is in
 * front. Many bridge effects appear asynchronously, so the tests wait with TestSupport.waitFor or
 * idle the main looper before checking.
 */
package com.renvirex.strategy.controller;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OverlaysTest extends AppTestCase {
    /**
     * The tracking method names are this prefix plus "Confirmation" when a nag link is followed
     * and plus "Closing" when a nag screen is closed.
     */
    private static final String NAG = "Application.NagScreen.Service.NagScreen.trackNagScreen";

    /**
     * Set at the start of every test. overlay and productListRequests read it, so they must not
     * run before it is set.
     */
    private TestApp app;

    /** The overlays in the main layout of an activity that hold a view with this id. */
    private static List<View> overlays(android.app.Activity activity, int innerId) {
        ViewGroup layout = activity.findViewById(R.id.mainLayout);
        List<View> found = new ArrayList<>();
        // Only the direct children of mainLayout count as overlays. findViewById searches each
        // child's whole subtree, so a child is kept wherever inside it the view with the id sits.
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i).findViewById(innerId) != null)
                found.add(layout.getChildAt(i));
        return found;
    }

    private View overlay(int innerId, String text) {
        // Returns the first matching overlay or null, which lets waitFor poll until an overlay
        // with the given text appears.
        return overlays(app.main, innerId).stream().filter(v -> text(v, innerId).equals(text)).findFirst().orElse(null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Logs in; the loading screen is gone, so the main activity comes back to the front, as it
     * does on a device (TestApp leaves it resumed beneath the loading screen).
     */
    private static TestApp loggedIn() {
        TestApp app = TestApp.loggedIn();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.main);
        return app;
    }

    private static long now() {
        // Seconds since the epoch, the unit of the time fields in the bridge payloads; the
        // maintenance test multiplies them by 1000 to build a Date.
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void badgesAndHighscoreButtonFollowTheClientMessages() {
        app = loggedIn();
        app.bridge("updateBadge", "{\"identifier\":\"quest\",\"result\":{\"open\":3,\"finished\":1}}");
        app.bridge("updateBadge", "{\"identifier\":\"message\",\"result\":{\"total\":150}}");
        app.bridge("updateBadge", "{\"identifier\":\"assault\",\"result\":{\"amount\":0}}");
        app.bridge("updateBadge", "{\"identifier\":\"highscore\",\"result\":{\"rank\":7,\"score\":12345}}");
        // The badge updates are posted to the main looper, so it is idled before reading the
        // views.
        ShadowLooper.idleMainLooper();
        assertEquals("3", text(app.main.findViewById(R.id.openQuestsBadge), R.id.badgeTextView));
        // A total of 150 is shown as "99+", so counts above 99 are capped in the badge text.
        assertEquals("99+", text(app.main.findViewById(R.id.newsBadge), R.id.badgeTextView));
        assertTrue(app.main.findViewById(R.id.finishedQuestsBadge).isShown());
        // Badges without a count stay INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, app.main.findViewById(R.id.progressBadge).getVisibility());
        assertEquals(View.INVISIBLE, app.main.findViewById(R.id.buffsBadge).getVisibility());

        View highscore = app.main.findViewById(R.id.highscoreButton);
        assertEquals(210, ((BitmapDrawable) ((android.widget.ImageButton) highscore).getDrawable()).getBitmap().getWidth());
        highscore.performClick();
        // The highscore button loads a URL containing "highscore" into the shared web view, not a
        // new activity.
        assertTrue(shadowOf(Engine.webView).getLastLoadedUrl().contains("highscore"));
    }

    /** Once the player exits, the destroyed main screen's controllers no longer act on client messages. */
    @Test
    public void aDestroyedMainScreenLeavesTheClientMessagesAlone() {
        app = loggedIn();
        List<Intent> changed = TestSupport.broadcasts("resources-changed");
        String premium = "{\"identifier\":\"premium\",\"result\":{\"amount\":50}}";
        app.bridge("updateBadge", premium);
        ShadowLooper.idleMainLooper();
        // The number of resources-changed broadcasts caused by one premium update while the screen
        // is alive.
        int live = changed.size();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(app.main);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(app.main);
        app.bridge("updateBadge", premium);
        app.bridge("updateBadge", "{\"identifier\":\"quest\",\"result\":{\"open\":42,\"finished\":0}}");
        ShadowLooper.idleMainLooper();
        // After the destroy, the same update must add one broadcast fewer than before, so the
        // total is 2 * live - 1; for live = 2 it is 3. The quest badge must also not take the
        // value 42.
        assertEquals(2 * live - 1, changed.size());
        assertNotEquals("42", text(app.main.findViewById(R.id.openQuestsBadge), R.id.badgeTextView));
    }

    @Test
    public void nagScreensShowAfterTheirDelayFollowTheirLinksAndAreTracked() {
        app = loggedIn();
        app.server.clearRequests();
        // This nag screen is sent as a single object rather than in an array. Since only three
        // overlays are expected, it must not produce one.
        app.bridge("initNagScreen", nag("n0", "Not a list", "internal", "noaction"));
        app.bridge("initNagScreen", "[" + nag("n1", "Lottery week", "internal", "lottery") + ","
                + nag("n2", "News", "external", "https://news.example/") + "," + nag("n3", "Quests", "internal", "noaction") + "]");
        TestSupport.waitFor(() -> overlays(app.main, R.id.nagScreenTitle).size() == 3);

        overlay(R.id.nagScreenTitle, "Lottery week").findViewById(R.id.nagScreenLinkButton).performClick();
        // Following an internal link reports a confirmation to the server with the nag id and
        // opens the activity named by the target.
        TestSupport.waitFor(() -> app.server.lastParams(NAG + "Confirmation") != null);
        assertEquals("n1", app.server.lastParams(NAG + "Confirmation").get("id").getAsString());
        assertEquals(LotteryActivity.class.getName(), shadowOf(app.main).getNextStartedActivity().getComponent().getClassName());

        overlay(R.id.nagScreenTitle, "News").findViewById(R.id.nagScreenLinkButton).performClick();
        Intent link = shadowOf(app.main).getNextStartedActivity();
        // An external link starts an Intent whose data is the target URL.
        assertEquals("https://news.example/", link.getDataString());

        overlay(R.id.nagScreenTitle, "Quests").findViewById(R.id.nagScreenCloseButton).performClick();
        // The wait needs every nag overlay gone, so the two screens whose links were followed must
        // also have been removed, not just the closed one.
        TestSupport.waitFor(() -> app.server.lastParams(NAG + "Closing") != null && overlays(app.main, R.id.nagScreenTitle).isEmpty());
        assertEquals("n3", app.server.lastParams(NAG + "Closing").get("id").getAsString());
    }

    @Test
    public void aNagScreenWithAPlainHttpImageShowsWithoutIt() {
        app = loggedIn();
        List<Runnable> tasks = new CopyOnWriteArrayList<>();
        // Background image loads are collected into a list instead of run, so the overlay can be
        // checked before any image arrives. The finally block restores the default executor so
        // later tests run their tasks normally.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        try {
            // Switches the image URL from https to plain http.
            app.bridge("initNagScreen", "[" + nag("n4", "Plain", "internal", "noaction").replace("https://localhost:8443", "http://localhost") + "]");
            TestSupport.waitFor(() -> overlay(R.id.nagScreenTitle, "Plain") != null);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Running the held loads and then idling the looper delivers their results; with plain
        // http the image view must still have no drawable.
        tasks.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertNull(((ImageView) overlay(R.id.nagScreenTitle, "Plain").findViewById(R.id.nagScreenImageView)).getDrawable());
    }

    private static String nag(String id, String title, String type, String target) {
        // The delay is 0, so the overlays appear without waiting.
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"text\":\"Have a look\",\"image\":\"https://localhost:8443/nag.png\","
                + "\"delay\":0,\"link\":{\"label\":\"Go\",\"type\":\"" + type + "\",\"target\":\"" + target + "\"}}";
    }

    @Test
    public void achievementsShowOneAfterAnother() {
        app = loggedIn();
        // Sends one achievement as a single object and then two in an array. Only one achievement
        // overlay may be shown at a time.
        app.bridge("showAchievement", "{\"rewardType\":\"population\",\"achievementType\":\"builder\",\"achievementPoints\":10,\"rewardAmount\":2.9}");
        app.bridge("showAchievement", "[{\"rewardType\":\"population\",\"achievementType\":\"builder\",\"achievementPoints\":10,\"rewardAmount\":2.9},"
                + "{\"rewardType\":\"veteran\",\"achievementType\":\"warrior\",\"achievementPoints\":20,\"rewardAmount\":3}]");
        ShadowLooper.idleMainLooper();
        List<View> shown = overlays(app.main, R.id.achievementTitleTextView);
        assertEquals(1, shown.size());
        assertEquals("Builder", text(shown.get(0), R.id.achievementTitleTextView));
        // A reward amount of 2.9 is shown as "+2", so the amount is truncated, not rounded.
        assertEquals("+2 population", text(shown.get(0), R.id.rewardDescriptionTextView));
        assertEquals("10", text(shown.get(0), R.id.achievementPointsTextView));

        // Waits until the first overlay has been replaced by a different single overlay, which
        // must be the veteran reward with its plural label.
        TestSupport.waitFor(() -> overlays(app.main, R.id.achievementTitleTextView).size() == 1
                && overlays(app.main, R.id.achievementTitleTextView).get(0) != shown.get(0));
        assertEquals("+3 veterans", text(overlays(app.main, R.id.achievementTitleTextView).get(0), R.id.rewardDescriptionTextView));
    }

    @Test
    public void crossPromotionFromTheServerShowsItsCodeToCopy() {
        app = loggedIn();
        // With a "null" payload the promotion is fetched from the server's getCurrentCode answer,
        // here "Spring festival" with code SPRING25.
        app.bridge("showCrossPromotion", "null");
        TestSupport.waitFor(() -> overlay(R.id.crossPromotionTitle, "Spring festival") != null);
        View promotion = overlay(R.id.crossPromotionTitle, "Spring festival");
        assertEquals("SPRING25", text(promotion, R.id.crossPromotionCode));
        assertEquals("Copy code", text(promotion, R.id.crossPromotionCopyButton));
        promotion.findViewById(R.id.crossPromotionCopyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SPRING25", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        promotion.findViewById(R.id.crossPromotionCloseButton).performClick();
        ShadowLooper.idleMainLooper();
        // Closing removes the overlay from its parent once the main looper has run.
        assertNull(promotion.getParent());

        // When the server returns a null result, an alert dialog says that no promotion is
        // available instead of showing an overlay.
        app.server.setAnswer("Application.Promotion.Service.Promotion.getCurrentCode", "{\"result\":null}");
        app.bridge("showCrossPromotion", "null");
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No promotion is available right now.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A promotion sent directly in the payload, while the server still answers null, adds no
        // overlay.
        app.bridge("showCrossPromotion", "{\"title\":\"Summer festival\",\"code\":\"SUMMER25\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(overlays(app.main, R.id.crossPromotionTitle).isEmpty());
    }

    @Test
    public void plannedMaintenanceBannerShowsTheTimeUntilTheNextLogin() {
        app = loggedIn();
        long time = now() + 7200;
        app.bridge("showMaintenance", "{\"time\":" + time + "}");
        assertTrue(app.main.findViewById(R.id.plannedMaintenanceView).isShown());
        // The banner formats the maintenance time two hours ahead with the device's time format,
        // using milliseconds for the Date.
        assertEquals("Maintenance is planned for " + DateFormat.getTimeFormat(app.main).format(new Date(time * 1000)) + ".",
                ((TextView) app.main.findViewById(R.id.plannedMaintenanceTextView)).getText().toString());
        app.loginAsWebApp();
        // A fresh web-app login leaves the banner INVISIBLE.
        assertEquals(View.INVISIBLE, app.main.findViewById(R.id.plannedMaintenanceView).getVisibility());
    }

    @Test
    public void happyHourFlagRunsUntilTheEndAndThePaymentIsReloadedAtBothEnds() {
        app = loggedIn();
        // Requests are cleared first so that productListRequests counts only the reloads caused by
        // the happy hour.
        app.server.clearRequests();
        // The end time is two seconds ahead, so the test can wait for the happy hour to run out.
        app.bridge("happyhour", "{\"endtime\":" + (now() + 2) + "}");
        View flag = app.main.findViewById(R.id.happyHourFlag);
        assertTrue(((AnimationDrawable) flag.getBackground()).isRunning());
        assertTrue(Engine.happyHour.isActive());
        // The product list is requested once when the happy hour begins.
        TestSupport.waitFor(() -> productListRequests() == 1);

        // Once the end time passes, the flag loses its animated background and the product list is
        // requested a second time.
        TestSupport.waitFor(() -> flag.getBackground() == null && productListRequests() == 2);
        assertTrue(Engine.happyHour.isOver());
    }

    private long productListRequests() {
        // Counts recorded requests whose method ends in "Payment.getProductList"; the count is a
        // long, so it is compared with integer literals.
        return app.server.getRequests().stream().filter(r -> r.method().endsWith("Payment.getProductList")).count();
    }

    @Test
    public void endgameCountsDownAndItsNoticeShowsOncePerGameround() {
        app = loggedIn();
        // 7259 seconds is 2 h 0 min 59 s, and the countdown shows only "2h". The first endgame
        // message also opens the notice dialog.
        app.bridge("endgame", "{\"timeleft\":7259,\"time\":" + now() + "}");
        TextView countdown = app.main.findViewById(R.id.endgameCountdown);
        assertTrue(countdown.isShown());
        assertEquals("Round ends in: 2h", countdown.getText().toString());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The endgame has begun. The round ends soon.", shadowOf(notice).getMessage().toString());

        app.bridge("endgame", "{\"timeleft\":1859,\"time\":" + now() + "}");
        // 1859 seconds is 30 min 59 s, and the seconds part may or may not appear, depending on
        // the time between the message and the read.
        assertTrue(countdown.getText().toString().matches("Round ends in: 30min( \\d+sec)?"));
        // Counts every shown alert with the endgame text; a second message in the same round must
        // not add another.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "The endgame has begun. The round ends soon.".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());

        app.bridge("endgame", "{\"timeleft\":0,\"time\":" + now() + "}");
        // A time left of 0 hides the countdown. A later positive value shows it again.
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        app.bridge("endgame", "{\"timeleft\":600,\"time\":" + now() + "}");
        assertTrue(countdown.isShown());
    }

    @Test
    public void actionFeedbackShowsInTheInfoBarUntilTapped() {
        app = loggedIn();
        app.bridge("actionFeedback", "{\"message\":\"Troops sent\"}");
        List<View> bars = overlays(app.main, R.id.infoTextView);
        assertEquals(1, bars.size());
        assertEquals("Troops sent", text(bars.get(0), R.id.infoTextView));
        // Tapping the text itself dismisses the info bar and removes its overlay.
        bars.get(0).findViewById(R.id.infoTextView).performClick();
        assertTrue(overlays(app.main, R.id.infoTextView).isEmpty());
    }
}
