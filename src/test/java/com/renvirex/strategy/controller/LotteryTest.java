/*
 * Tests the lottery screen opened from the town map's lottery button, with the player given 50
 * gold first. Setup waits until the new-cards cost reads "5", which shows the overview has loaded.
 * `settle` advances the main looper in 200 ms steps until a condition holds and the activity's
 * `isInTransition` flag is false. The tests cover the overview's countdown and card details,
 * dealing new cards, playing and revealing a card (including a reveal the server never answers),
 * and the shop opening when gold is short.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LotteryTest extends AppTestCase {
    private static final String LOTTERY = "Application.Lottery.Service.Lottery.";
    private TestApp app;
    private LotteryActivity lottery;

    @Before
    public void openFromTheTownMap() {
        app = TestApp.loggedIn();
        // 50 gold covers the dice cost of 5 that the dice test sends as `expectedCost`.
        app.bridge("updatePremium", "{\"result\":{\"amount\":50}}");
        app.main.findViewById(R.id.townBuildingButtonLottery).performClick();
        // Android pauses the screen below before the next activity resumes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.main);
        lottery = (LotteryActivity) TestApp.next(app.main);
        TestSupport.waitFor(() -> text(R.id.newCardsButtonText).equals("5"));
    }

    private String text(int id) {
        return ((TextView) lottery.findViewById(id)).getText().toString();
    }

    /**
     * Runs the card animations and waits for the app's own end of the transition (a real-time timer)
     * and for the state it ends in; the overview's flip timer may end a later transition early.
     */
    private void settle(BooleanSupplier done) {
        TestSupport.waitFor(() -> {
            // Each poll moves the main clock 200 ms, so queued animation steps run while `waitFor`
            // polls in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return done.getAsBoolean() && !(boolean) ReflectionHelpers.getField(lottery, "isInTransition");
        });
    }

    private void settle() {
        settle(() -> true);
    }

    private void tapCard(int index) {
        // Cards are looked up by resource name "card" plus index, so the index must match an
        // existing card id.
        lottery.findViewById(lottery.getResources().getIdentifier("card" + index, "id", lottery.getPackageName())).performClick();
    }

    @Test
    public void overviewShowsTheCountdownAndAKnownCardsDetails() {
        // Either form can show, depending on how long passed between loading and reading, since
        // the countdown starts at about one hour.
        assertTrue(text(R.id.countdownText), text(R.id.countdownText).matches("New cards in (59min 5\\dsec|1h)"));
        assertEquals(View.VISIBLE, lottery.findViewById(R.id.playButton).getVisibility());
        assertEquals("false", app.server.lastParams(LOTTERY + "getOverview").get("stopPlaying").getAsString());
        settle();
        tapCard(4);
        List<String> details = TestApp.visibleTexts(lottery);
        assertTrue(details.toString(), details.containsAll(List.of("Card", "x5", "8", "12", "6", "Strong against cavalry", "Knights: strong riders.")));
        lottery.touchedCloseDetails(null);
        assertFalse(lottery.findViewById(R.id.cardDetailLayout).isShown());
    }

    @Test
    public void diceDealsNewCardsAndRestartsTheCountdown() {
        settle();
        lottery.touchedNewCards(null);
        // After the dice the cost of new cards shows 10, up from 5, and the request carries the
        // old cost of 5.
        TestSupport.waitFor(() -> text(R.id.newCardsButtonText).equals("10"));
        assertEquals("5", app.server.lastParams(LOTTERY + "dice").get("expectedCost").getAsString());
        // The countdown restarts at about one day, shown as "23h 59min" or "1d".
        assertTrue(text(R.id.countdownText), text(R.id.countdownText).matches("New cards in (23h 59min|1d)"));
    }

    @Test
    public void playThenRevealACardAndShowWhatWasWon() throws InterruptedException {
        settle();
        lottery.touchedDrawCards(null);
        // The visible cancel button marks that playing has begun and the cards can be revealed.
        settle(() -> lottery.findViewById(R.id.cancelButton).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, lottery.findViewById(R.id.cancelButton).getVisibility());
        assertEquals("3", text(R.id.drawCostAmount));

        // a reveal that gets no answer leaves the cards free for the next tap (the overview's flip
        // timer, which would free them too, has run out by then)
        Thread.sleep(1500);
        settle();
        // Pointing the game server at port 1 on localhost makes the first reveal request fail, so
        // it gets no answer.
        Engine.setupGameserverWithString("https://localhost:1/");
        tapCard(7);
        settle();
        // The real server is restored before the second tap, so that tap's reveal succeeds.
        Engine.setupGameserverWithString(app.server.getUrl());
        tapCard(7);
        settle(() -> lottery.findViewById(R.id.cardDetailLayout).isShown());
        assertEquals("7", app.server.lastParams(LOTTERY + "revealCard").get("position").getAsString());
        List<String> details = TestApp.visibleTexts(lottery);
        assertTrue(details.toString(), details.containsAll(List.of("You won", "x5", "Continue")));
        // After one reveal the draw cost rises from 3 to 4.
        assertEquals("4", text(R.id.drawCostAmount));
    }

    @Test
    public void withoutEnoughGoldTheDiceOpensTheShop() {
        // 4 gold is below the dice cost of 5.
        app.bridge("updatePremium", "{\"result\":{\"amount\":4}}");
        settle();
        app.server.clearRequests();
        lottery.touchedNewCards(null);
        Activity next = TestApp.next(app.main);
        assertTrue(next instanceof ShopActivity);
        // The shop opens instead of sending a dice request; requests were cleared just before the
        // tap.
        assertNull(app.server.lastParams(LOTTERY + "dice"));
    }
}
