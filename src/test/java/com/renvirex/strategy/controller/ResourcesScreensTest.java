/*
 * Tests for the resource screens, run through a logged-in TestApp whose server records each
 * request. Every test starts from the map after login. It opens the resource overview from the
 * toolbar, a resource's detail from the overview, or the resource shop from the overview or from a
 * web-app bridge call. The tests check the shown texts, the visibility of views and the requests
 * sent. Opening a screen first pauses the one it covers, and going back resumes the earlier one,
 * so that each activity's lifecycle runs in the order Android would use.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

public class ResourcesScreensTest extends AppTestCase {
    /**
     * Method name of the server request that loads the overview, counted to detect a reload.
     */
    private static final String OVERVIEW = "Native.Resource.Service.Resource.getOverview";
    private static final String BUY = "Application.Shop.Service.Shop.buyResources";
    /**
     * Used to call activity lifecycle callbacks by hand, since the tests switch screens
     * themselves.
     */
    private final Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
    private TestApp app;

    @Before
    public void login() {
        // Each test gets a fresh logged-in app, and every helper below reads this field.
        app = TestApp.loggedIn();
        // the loading screen has closed: Android pauses and resumes the map below it
        instrumentation.callActivityOnPause(app.main);
        instrumentation.callActivityOnResume(app.main);
    }

    /**
     * Pauses the covering activity before taking the one it started, so the old screen is paused
     * before the new one is used, as on a device.
     */
    private Activity open(Activity from) {
        instrumentation.callActivityOnPause(from);
        return TestApp.next(from);
    }

    private ResourceOverviewActivity overview() {
        ((ViewGroup) Engine.toolbar.findViewById(R.id.resourceClock).getParent()).getChildAt(0).performClick();
        ResourceOverviewActivity overview = (ResourceOverviewActivity) open(app.main);
        // "5,200" is the stored food from the server's overview answer, so returning after this
        // wait hands callers a filled screen.
        TestSupport.waitFor(() -> TestApp.visibleTexts(overview).contains("5,200"));
        return overview;
    }

    private static String text(Activity parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Counts across every recorded request, so callers take a count before an action and compare
     * it after.
     */
    private long requests(String method) {
        return app.server.getRequests().stream().filter(r -> r.method().equals(method)).count();
    }

    @Test
    public void overviewFromTheToolbarShowsResourcesPopulationStorageAndBonus() {
        ResourceOverviewActivity overview = overview();
        List<String> texts = TestApp.visibleTexts(overview);
        assertTrue(texts.toString(), texts.containsAll(List.of("Resources", "5", "120", "Population (400/400)", "150", "12/h",
                "Storage (20,000)", "5,200", "+365/h", "800", "+60/h", "1h 59min")));
        // With this server data no commando bonus is shown and the first resource has no alert;
        // both views stay INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, overview.findViewById(R.id.commandoBonusImage).getVisibility());
        assertEquals(View.INVISIBLE, overview.findViewById(R.id.resource1).findViewById(R.id.alertImage).getVisibility());
    }

    @Test
    public void detailsOfOneResourceShowIncomeAndUpkeep() {
        // Taken before the overview opens, so the end of the test can check that the three dialogs
        // unregistered every receiver they added.
        int receivers = TestSupport.receivers(ResourceOverviewActivity.RESOURCES_CHANGED).size();
        ResourceOverviewActivity overview = overview();
        overview.findViewById(R.id.resource1).performClick();
        Activity food = open(overview);
        List<String> texts = TestApp.visibleTexts(food);
        assertTrue(texts.toString(), texts.containsAll(List.of("Stored: +5,200", "Capacity: +20,000", "+300/h", "+30/h", "+15/h",
                "+120/h", "+10/h", "-90/h", "-20/h", "+365/h")));
        // The unit upkeep of food is shown in red.
        assertEquals(Color.RED, ((TextView) food.findViewById(R.id.upkeepUnitValueTextView)).getCurrentTextColor());

        // Pausing the detail and resuming the overview mimics going back before the next resource
        // is opened.
        instrumentation.callActivityOnPause(food);
        instrumentation.callActivityOnResume(overview);
        overview.findViewById(R.id.resource4).performClick();
        Activity stone = open(overview);
        // Stone has no unit upkeep, so its row is removed from the layout.
        assertEquals(View.GONE, stone.findViewById(R.id.upkeepUnitValueTextView).getVisibility());
        assertTrue(TestApp.visibleTexts(stone).contains("Stored: +3,100"));

        // the closed dialogs leave no receivers behind
        for (Activity closed : List.of(stone, food, overview))
            instrumentation.callActivityOnDestroy(closed);
        assertEquals(receivers, TestSupport.receivers(ResourceOverviewActivity.RESOURCES_CHANGED).size());
    }

    @Test
    public void resourceTickPlaysTheClockAndReloadsTheOpenOverview() {
        ResourceOverviewActivity overview = overview();
        // Baseline, so that exactly one more overview load can be awaited after the tick.
        long loads = requests(OVERVIEW);
        // A tick message with no resource data and nextTick 0 must start the clock animation and
        // reload the open overview once.
        app.bridge("updateResources", "{\"result\":{\"resource\":null,\"nextTick\":0}}");
        ImageView clock = Engine.toolbar.findViewById(R.id.resourceClock);
        // The clock's background becomes an AnimationDrawable only after the tick, and the load
        // count must rise by exactly one.
        TestSupport.waitFor(() -> clock.getBackground() instanceof AnimationDrawable && requests(OVERVIEW) == loads + 1);
        assertTrue(((AnimationDrawable) clock.getBackground()).isRunning());
        // The overview stays shown after its reload.
        assertTrue(overview.findViewById(R.id.resource1).isShown());
    }

    @Test
    public void negativeIncomeBadgeFollowsTheWebApp() {
        ImageView badge = Engine.toolbar.findViewById(R.id.resourcesNegativeIncome);
        // The first flag decides whether the badge is visible, the second whether its background
        // pulses.
        String badgeFlags = "{\"result\":{\"resource\":null,\"negativeIncomeEnabled\":%b,\"negativeIncomeAnimated\":%b}}";
        app.bridge("updateResources", String.format(badgeFlags, true, true));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(badge.getBackground() instanceof AnimationDrawable);
        // shown, but still: the pulsing follows its own flag
        app.bridge("updateResources", String.format(badgeFlags, true, false));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // When the badge is not animated, it has no background at all.
        assertNull(badge.getBackground());
        app.bridge("updateResources", String.format(badgeFlags, false, false));
        // Turned off, the badge keeps its place in the layout as INVISIBLE.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertNull(badge.getBackground());
    }

    @Test
    public void shopFromTheOverviewBuysResourcesForGold() {
        ResourceOverviewActivity overview = overview();
        // Tapping the resource's image opens the shop inside the overview, so its views are found
        // in the overview.
        overview.findViewById(R.id.resource1).findViewById(R.id.resourceImage).performClick();
        View buy = overview.findViewById(R.id.resourceShopBuyButton);
        // The buy button is enabled only once the shop's data is in.
        TestSupport.waitFor(buy::isEnabled);
        SeekBar seekBar = overview.findViewById(R.id.resourceShopAmountSeekBar);
        // The bar counts gold: its maximum is 120, the gold shown in the overview.
        assertEquals(120, seekBar.getMax());
        overview.findViewById(R.id.resourceShopAmountPlus).performClick();
        // One step of gold gives 12 food, and 80 gives 1,000, so each gold buys 12.5 food and the
        // shown amount drops the half.
        assertEquals("12", text(overview, R.id.resourceShopResourceSelectorAmount));
        seekBar.setProgress(80);
        assertEquals("1,000", text(overview, R.id.resourceShopResourceSelectorAmount));
        assertEquals("80", text(overview, R.id.resourceShopBuyAmount));

        buy.performClick();
        // The shop rebuilds its views after a purchase, so the test waits for a new seek bar and
        // an enabled buy button.
        TestSupport.waitFor(() -> overview.findViewById(R.id.resourceShopAmountSeekBar) != seekBar
                && overview.findViewById(R.id.resourceShopBuyButton).isEnabled());
        // The cost is sent as 80 gold and the amount without grouping as 1000.
        assertEquals("80", app.server.lastParams(BUY).get("expectedcost").getAsString());
        assertEquals("1000", app.server.lastParams(BUY).get("amount").getAsString());
        assertEquals("food", app.server.lastParams(BUY).get("identifier").getAsString());
        // The remaining gold caps the new bar: 120 - 80 = 40.
        assertEquals(40, ((SeekBar) overview.findViewById(R.id.resourceShopAmountSeekBar)).getMax());
    }

    @Test
    public void shopFromTheWebAppKeepsToItsLimits() {
        // The web app opens the shop on the main screen, passing 400 premium and iron.
        app.bridge("openResourceStore", "{\"premium\":400,\"resourceName\":\"iron\"}");
        View buy = app.main.findViewById(R.id.resourceShopBuyButton);
        TestSupport.waitFor(buy::isEnabled);
        SeekBar seekBar = app.main.findViewById(R.id.resourceShopAmountSeekBar);
        // The maximum is 150 even though 400 premium was passed in.
        assertEquals(150, seekBar.getMax());
        // Minus at zero keeps the progress at 0.
        app.main.findViewById(R.id.resourceShopAmountMinus).performClick();
        assertEquals(0, seekBar.getProgress());
        // Cleared so the null check below proves that a buy at zero progress sends no request.
        app.server.clearRequests();
        buy.performClick();
        // Plus at the maximum keeps the progress at 150.
        seekBar.setProgress(150);
        app.main.findViewById(R.id.resourceShopAmountPlus).performClick();
        assertEquals(150, seekBar.getProgress());
        // 150 gold at 12.5 each gives 1,875 iron.
        assertEquals("1,875", text(app.main, R.id.resourceShopResourceSelectorAmount));
        assertNull(app.server.lastParams(BUY));

        // a refused purchase keeps the gold
        app.server.setAnswer(BUY, "{\"result\":{\"result\":false,\"timestamp\":1}}");
        buy.performClick();
        TestSupport.waitFor(() -> TestApp.visibleTexts(app.main).contains("The purchase failed."));
        assertEquals("iron", app.server.lastParams(BUY).get("identifier").getAsString());
        // After the refusal the maximum stays at 150.
        assertEquals(150, ((SeekBar) app.main.findViewById(R.id.resourceShopAmountSeekBar)).getMax());

        app.main.findViewById(R.id.resourceShopCloseButton).performClick();
        // Closing removes the shop's views from the main screen.
        assertNull(app.main.findViewById(R.id.resourceShopBuyButton));
    }
}
