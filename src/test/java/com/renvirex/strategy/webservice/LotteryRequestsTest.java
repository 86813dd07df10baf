/*
 * Walks one Lottery through overview, dice, play and reveal in that order; each request updates
 * the same Lottery from its answer. The cost the model holds after one step is what the next
 * request sends as expectedCost: play leaves revealCost at 3, revealCard sends 3, and its answer
 * raises the cost to 4.
 */
package com.renvirex.strategy.webservice;

import com.renvirex.strategy.model.Lottery;
import com.renvirex.strategy.model.LotteryCard;
import com.renvirex.strategy.webservice.request.*;

import org.junit.Test;

import static org.junit.Assert.*;

public class LotteryRequestsTest extends StandInTest {
    private static final String LOTTERY = "Application.Lottery.Service.Lottery.";

    @Test
    public void overviewDicePlayAndReveal() {
        Lottery lottery = new Lottery();
        new LotteryGetOverview(lottery, false).execute();
        assertEquals("false", param(LOTTERY + "getOverview", "stopPlaying"));
        assertFalse(lottery.isPlaying());
        assertEquals(2, lottery.getCardList().size());
        long wait = lottery.getNextDiceDate().getTime() - System.currentTimeMillis();
        // The next dice date lies about an hour ahead; the window of 3590000 to 3600000 ms leaves
        // up to ten seconds for the test to run.
        assertTrue(wait > 3590000 && wait <= 3600000);

        new LotteryDice(lottery).execute();
        assertEquals("5", param(LOTTERY + "dice", "expectedCost"));
        assertEquals(10, lottery.getDiceCost());
        LotteryCard knight = lottery.getCardList().get("2");
        assertEquals(12, knight.getOffence());
        assertEquals("cavalry", knight.getBonus());
        assertTrue(lottery.getCardList().get("3").isUnit());
        assertFalse(lottery.getCardList().get("3").hasBonus());

        new LotteryPlay(lottery).execute();
        assertEquals(3, lottery.getRevealCost());
        new LotteryRevealCard(lottery, 7).execute();
        assertEquals("7", param(LOTTERY + "revealCard", "position"));
        assertEquals("3", param(LOTTERY + "revealCard", "expectedCost"));
        assertEquals("knight", lottery.getRevealedCard().getIdentifier());
        assertEquals(4, lottery.getRevealCost());
    }
}
