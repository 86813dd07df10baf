package com.renvirex.strategy.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;
import com.renvirex.strategy.view.GameRenderer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FortressScreensTest extends AppTestCase {
    private static final String DONATION = "Application.Fortress.Service.Donation.";
    private TestApp app;

    @Before
    public void login() {
        dropEarlierTestsReceivers();
        app = TestApp.loggedIn();
    }

    /**
     * LocalBroadcastManager outlives each test's application, so the receivers of earlier tests'
     * screens would get this test's siege broadcast; only the application's own are kept.
     */
    private static void dropEarlierTestsReceivers() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(Engine.application);
        Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(manager, "mReceivers");
        for (BroadcastReceiver receiver : new ArrayList<>(receivers.keySet()))
            if (Arrays.stream(receiver.getClass().getDeclaredFields()).noneMatch(f -> f.getName().equals("this$0"))
                    || ReflectionHelpers.getField(receiver, "this$0") != Engine.application)
                manager.unregisterReceiver(receiver);
    }

    /** How many receivers the local "reinitialize" broadcast reaches. */
    private static int reinitializeReceivers() {
        return TestSupport.receivers(MainActivity.REINITIALIZE_EVENT).size();
    }

    /** Android pauses the activity below before the next one resumes. */
    private static Activity open(Activity from) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        return TestApp.next(from);
    }

    /** A dialog that finished itself: Android pauses it and resumes the one below. */
    private static void closed(Activity top, Activity below) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(top);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
    }

    private FortressProfileActivity profile(int id) {
        app.bridge("openFortressProfile", "{\"id\":" + id + "}");
        FortressProfileActivity profile = (FortressProfileActivity) open(app.main);
        ListView options = profile.findViewById(R.id.fortressOptions);
        TestSupport.waitFor(() -> options.getAdapter() != null);
        return profile;
    }

    /** The texts of a list row as its adapter makes it. */
    static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list)).toString();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    @Test
    public void profileOfAnAllianceFortressShowsItsBonusCountdownAndTaxes() {
        FortressProfileActivity profile = profile(401);
        assertEquals("401", app.server.lastParams("Application.Fortress.Service.Fortress.getProfile").get("id").getAsString());
        List<String> texts = TestApp.visibleTexts(profile);
        assertTrue(texts.toString(), texts.containsAll(List.of("Greyhold", "Tax income +10%", "2", "+5%")));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.ownSupportBonus).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.incomingSiegeImage).getVisibility());
        TestSupport.waitFor(() -> TestApp.visibleTexts(profile).contains("1h 29min"));

        ListView options = profile.findViewById(R.id.fortressOptions);
        assertEquals(4, options.getAdapter().getCount());
        assertEquals("[Upgrade]", row(options, 0));
        assertEquals("[Sieges, 0 sieges]", row(options, 1));
        assertEquals("[Garrison, 120 units]", row(options, 2));
        assertEquals("[Taxes, 410 per hour]", row(options, 3));

        options.performItemClick(null, 3, 3);
        Activity taxes = open(profile);
        assertTrue(taxes instanceof FortressTaxesActivity);
        assertTrue(TestApp.visibleTexts(taxes).containsAll(List.of("150", "90", "110", "40", "20")));
    }

    @Test
    public void profileClosedWhileLoadingStartsNoCountdown() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        app.bridge("openFortressProfile", "{\"id\":401}");
        FortressProfileActivity profile = (FortressProfileActivity) open(app.main);
        ShadowPausedAsyncTask.overrideExecutor(null);
        profile.onCloseButton(null);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(profile);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(profile);

        AtomicBoolean loaded = new AtomicBoolean();
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
        TestSupport.waitFor(loaded::get);
        ShadowLooper.idleMainLooper();
        assertNull(ReflectionHelpers.getField(profile, "countdownTimer"));
    }

    @Test
    public void fromTheNavigatorTheGarrisonOptionHandsTheFortressToTheWebApp() {
        Engine.toolbar.findViewWithTag("btn_navigator").performClick();
        Activity navigator = open(app.main);
        GridView grid = navigator.findViewById(R.id.navigatorVillages);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, last, last);
        assertTrue(navigator.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(navigator);
        FortressProfileActivity profile = (FortressProfileActivity) TestApp.next(app.main);
        TestSupport.waitFor(() -> ((ListView) profile.findViewById(R.id.fortressOptions)).getAdapter() != null);
        ((ListView) profile.findViewById(R.id.fortressOptions)).performItemClick(null, 2, 2);
        String js = shadowOf(Engine.webView).getLastLoadedUrl().replace("\\u0022", "\"");
        assertTrue(js, js.startsWith("javascript:") && js.contains("openFortressGarrisonedArmies"));
        assertTrue(js, js.contains("fortressId\":401,\"attackerSpyAmount\":4,\"defenderSpyAmount\":2,\"positionX\":160,\"positionY\":140"));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void upgradesListDonationsAndCancelOne() {
        FortressProfileActivity profile = profile(401);
        ((ListView) profile.findViewById(R.id.fortressOptions)).performItemClick(null, 0, 0);
        Activity upgrades = open(profile);
        List<String> texts = TestApp.visibleTexts(upgrades);
        assertTrue(texts.toString(), texts.containsAll(List.of("Greyhold", "Tax income +10%", "Tax income +12%", "2,500", "25")));
        ListView donations = upgrades.findViewById(R.id.listView1);
        assertEquals(2, donations.getAdapter().getCount());
        assertTrue(row(donations, 0), row(donations, 0).contains("Roderick"));

        donations.getAdapter().getView(0, null, donations).findViewById(R.id.cancelButton).performClick();
        TestSupport.waitFor(() -> donations.getAdapter().getCount() == 1);
        assertEquals("901", app.server.lastParams(DONATION + "cancelDonation").get("donation_id").getAsString());
        assertTrue(row(donations, 0), row(donations, 0).contains("Brenna"));
    }

    @Test
    public void donatePremiumAndResources() {
        app.bridge("updateResources", "{\"result\":{\"resource\":{\"commando\":5,\"population\":150,"
                + "\"food\":5200,\"stone\":3100,\"wood\":4400,\"sulphur\":800,\"iron\":1200}}}");
        FortressProfileActivity profile = profile(401);
        ((ListView) profile.findViewById(R.id.fortressOptions)).performItemClick(null, 0, 0);
        Activity upgrades = open(profile);

        upgrades.findViewById(R.id.donateButton).performClick();
        Activity donate = open(upgrades);
        SeekBar gold = donate.findViewById(R.id.donateGoldSlider);
        assertEquals(30, gold.getMax());
        gold.setProgress(20);
        donate.findViewById(R.id.donateGoldButton).performClick();
        TestSupport.waitFor(donate::isFinishing);
        assertEquals("20", app.server.lastParams(DONATION + "donatePremium").get("premium").getAsString());
        assertEquals(10, Engine.selectedFortress.getPremium());
        closed(donate, upgrades);
        List<String> upgraded = TestApp.visibleTexts(upgrades);
        assertTrue(upgraded.toString(), upgraded.containsAll(List.of("Tax income +12%", "Tax income +15%", "4,000", "40")));

        upgrades.findViewById(R.id.donateButton).performClick();
        Activity second = open(upgrades);
        second.findViewById(R.id.resourceShopResourceSelectorWoodButton).performClick();
        SeekBar resource = second.findViewById(R.id.donateResourceSlider);
        assertEquals(4400, resource.getMax());
        resource.setProgress(300);
        second.findViewById(R.id.donateResourcesButton).performClick();
        TestSupport.waitFor(second::isFinishing);
        assertEquals(300, app.server.lastParams(DONATION + "donateResources").getAsJsonObject("resources").get("wood").getAsInt());
        closed(second, upgrades);
        assertEquals(3, ((ListView) upgrades.findViewById(R.id.listView1)).getAdapter().getCount());

        // a donation the server refuses is reported as failed
        upgrades.findViewById(R.id.donateButton).performClick();
        Activity third = open(upgrades);
        ((SeekBar) third.findViewById(R.id.donateResourceSlider)).setProgress(100);
        app.server.setAnswer(DONATION + "donateResources", "{\"error\":{\"message\":\"donation_failed\"},\"result\":null}");
        third.findViewById(R.id.donateResourcesButton).performClick();
        TestSupport.waitFor(() -> TestApp.visibleTexts(third).contains("The resource donation failed."));
        assertFalse(TestApp.visibleTexts(third).contains("Resources sent."));
    }

    /** What the GL thread does on a device once the world map is open: one frame into a GL10 that does nothing. */
    private void drawWorldmapFrame() {
        app.main.onButtonGotoWorldmap(null);
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);
        GameRenderer renderer = ReflectionHelpers.getField(app.main.findViewById(R.id.surfaceLayout), "mRenderer");
        renderer.onSurfaceChanged(gl, Engine.viewWidth, Engine.viewHeight);
        renderer.onDrawFrame(gl);
    }

    @Test
    public void siegeFromTheProfileIsConfirmedStartedAndShownInTheFortressMenu() {
        drawWorldmapFrame();
        app.bridge("allianceChanged", "{\"alliance\":{\"id\":null}}");
        List<Intent> started = TestSupport.broadcasts(FortressSiegeConfirmationController.SIEGE_STARTED_EVENT);
        FortressProfileActivity profile = profile(401);
        ListView options = profile.findViewById(R.id.fortressOptions);
        assertEquals("[Espionage]", row(options, 0));
        assertEquals(4, options.getAdapter().getCount());

        int receivers = reinitializeReceivers();
        profile.findViewById(R.id.buttonStartSiege).performClick();
        View confirm = profile.findViewById(R.id.fortressSiegeConfirmationSiegeButton);
        TestSupport.waitFor(confirm::isShown);
        assertTrue(TestApp.visibleTexts(profile).contains("1/3"));
        confirm.performClick();
        TestSupport.waitFor(() -> started.size() == 1);
        assertEquals(receivers, reinitializeReceivers());
        assertEquals("401", app.server.lastParams("Application.Fortress.Service.Siege.start").get("id").getAsString());
        assertTrue(started.get(0).getStringExtra("fortress").contains("\"underSiege\":true"));
        List<String> map = TestApp.visibleTexts(app.main);
        assertTrue(map.toString(), map.containsAll(List.of("Eaglecrest", "138:160")));

        // the destroyed map screen leaves no receiver of its own for the next siege
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(app.main);
        assertTrue(TestSupport.receivers(FortressSiegeConfirmationController.SIEGE_STARTED_EVENT).stream()
                .noneMatch(receiver -> receiver.getClass().getEnclosingClass() == MainActivity.class));
    }

    @Test
    public void aReinitializeWhileTheSiegeDataLoadsClosesTheConfirmation() {
        app.bridge("allianceChanged", "{\"alliance\":{\"id\":null}}");
        FortressProfileActivity profile = profile(401);
        int receivers = reinitializeReceivers();
        profile.findViewById(R.id.buttonStartSiege).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        LocalBroadcastManager.getInstance(Engine.application).sendBroadcastSync(new Intent(MainActivity.REINITIALIZE_EVENT));
        TestSupport.waitFor(() -> !loading.isShowing());
        assertNull(profile.findViewById(R.id.fortressSiegeConfirmationSiegeButton));
        assertEquals(receivers, reinitializeReceivers());
    }
}
