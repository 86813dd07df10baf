/*
 * Tests for the premium shop on a logged-in TestApp. Before each test the shop controller must
 * have its three products and the recorded requests are cleared. A purchase taps a pack in
 * ShopActivity and answers the purchase flow that the main activity starts for request 1001. A
 * completed purchase is sent to the server for checking, consumed on success and reported to the
 * web view as success or error. A failed check leaves the purchase owned. The happy-hour banner
 * and the shop's countdown timer are checked as well, including that destroying the shop stops the
 * timer.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.vending.billing.StandInBillingService;
import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends AppTestCase {
    /**
     * Server method that checks a purchase.
     */
    private static final String CHECK = "Application.Payment.Service.Payment.confirmAndroidPayment";
    /**
     * Purchase data whose Base64 form is sent as the receipt.
     */
    private static final String PURCHASE = "{\"productId\":\"premium_550\",\"purchaseToken\":\"token-550\"}";
    private TestApp app;
    private ShopController shop;

    @Before
    public void login() {
        app = TestApp.loggedIn();
        shop = app.main.getShopController();
        // The products must be loaded before the requests are cleared, so the tests see only their
        // own requests.
        TestSupport.waitFor(() -> shop.getActiveItems().size() == 3);
        app.server.clearRequests();
    }

    private ShopActivity openShop() {
        app.bridge("shopBuyPremium", "{}");
        // The shop covers the main screen, so the main screen is paused first.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.main);
        return (ShopActivity) TestApp.next(app.main);
    }

    /** Taps a pack and plays Google Play's purchase screen: it returns the stand-in's answer to request 1001. */
    private void buy(ShopActivity shopActivity, int position) {
        ((ViewGroup) shopActivity.findViewById(R.id.shopViewItemHolder)).getChildAt(position).performClick();
        // The purchase flow is started from the main activity, not from the shop, so the result is
        // delivered there.
        ShadowActivity.IntentForResult flow = shadowOf(app.main).getNextStartedActivityForResult();
        assertEquals(1001, flow.requestCode);
        // The result code is taken from the flow's own intent, so the configured billing answer
        // decides the outcome.
        shadowOf(app.main).receiveResult(flow.intent, StandInBillingService.resultCodeOf(flow.intent), flow.intent);
    }

    /**
     * Asks billing API version 3 for in-app purchases; a non-empty list means the purchase is
     * still owned and not consumed.
     */
    private boolean owned() {
        return !app.billing.getPurchases(3, app.main.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty();
    }

    @Test
    public void productsAreShownWithTheHappyHourBanner() {
        // Ends one hour from now in seconds; a moment later the banner reads "59min".
        app.bridge("happyhour", "{\"endtime\":" + (System.currentTimeMillis() / 1000 + 3600) + "}");
        ShopActivity shopActivity = openShop();
        TestSupport.waitFor(() -> TestApp.visibleTexts(shopActivity).get(0).startsWith("Happy hour: 59min"));
        assertEquals(View.VISIBLE, shopActivity.findViewById(R.id.shopBanner).getVisibility());
        List<String> texts = TestApp.visibleTexts(shopActivity);
        // the player's gold, then the packs sorted by amount; the event pack shows its base amount struck through
        assertEquals(List.of("0", "100", "0.99 EUR", "550", "0.99 EUR", "1,500", "1,200", "0.99 EUR"), texts.subList(1, 9));

        // the happy hour's product reload closed that shop; one destroyed without finishing, as on a
        // rotation, stops its countdown
        ShopActivity again = openShop();
        // This second shop is not finishing, so its destruction below is like a rotation.
        assertFalse(again.isFinishing());
        Timer countdown = ReflectionHelpers.getField(again, "countdownTimer");
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(again);
        // Destroying the shop cancels its countdown timer.
        assertTrue(TestSupport.cancelled(countdown));
    }

    @Test
    public void unpaidPurchaseGrantsNothingAndReopensTheShop() throws Exception {
        ShopActivity shopActivity = openShop();
        // With no happy hour the banner is INVISIBLE and the title reads "Shop".
        assertEquals(View.INVISIBLE, shopActivity.findViewById(R.id.shopBanner).getVisibility());
        assertEquals("Shop", TestApp.visibleTexts(shopActivity).get(0));
        buy(shopActivity, 1);
        // The shop finishes once the flow returns.
        assertTrue(shopActivity.isFinishing());
        // the caller comes to the front, then the shop above it
        assertEquals(ShopActivity.class.getName(), shadowOf(app.main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app.main).getNextStartedActivity().getComponent().getClassName());
        // Waits and runs the main looper so any delayed work has happened before checking that no
        // payment check and no buyPremium call occurred.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.server.lastParams(CHECK));
        assertFalse(shadowOf(Engine.webView).getLastLoadedUrl().contains("buyPremium"));
    }

    @Test
    public void completedPurchaseIsCheckedThenConsumed() throws Exception {
        app.billing.setCompletedPurchaseForTest(PURCHASE, "c2lnbmF0dXJl");
        buy(openShop(), 1);
        // Consumption happens only after the check, so no longer owned means the whole path has
        // run.
        TestSupport.waitFor(() -> !owned());
        // The receipt is the Base64 of the purchase data, sent with the raw price and the
        // signature.
        assertEquals(PURCHASE, new String(Base64.decode(app.server.lastParams(CHECK).get("receipt").getAsString(), Base64.DEFAULT)));
        assertEquals("0.99 EUR", app.server.lastParams(CHECK).get("rawProductPrice").getAsString());
        assertEquals("c2lnbmF0dXJl", app.server.lastParams(CHECK).get("signature").getAsString());
        assertTrue(shadowOf(Engine.webView).getLastLoadedUrl().contains("buyPremiumSuccess"));
    }

    @Test
    public void ownedPurchaseTheServerRejectsIsKeptForLater() throws Exception {
        app.billing.setCompletedPurchaseForTest(PURCHASE, "c2lnbmF0dXJl");
        // A check answer with status 1 counts as a rejection.
        app.server.setAnswer(CHECK, "{\"result\":{\"result\":{\"status\":1,\"message\":null},\"timestamp\":1}}");
        // No shop is opened: the owned purchase is checked after a setConfig with a session hash.
        app.bridge("setConfig", "{\"sessionhash\":\"standin-session\"}");
        TestSupport.waitFor(() -> "The payment failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(app.server.lastParams(CHECK));
        assertTrue(shadowOf(Engine.webView).getLastLoadedUrl().contains("buyPremiumError"));
        // A rejected purchase is not consumed.
        assertTrue(owned());
    }
}
