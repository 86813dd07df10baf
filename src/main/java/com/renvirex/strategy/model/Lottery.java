package com.renvirex.strategy.model;

import java.util.Date;
import java.util.HashMap;

/**
 * Lottery state as the lottery parsers report it. Cards are keyed by their board position as a
 * string, "0" to "19".
 */
public class Lottery {
    private boolean playing;
    private int diceCost;
    private int revealCost;
    /**
     * Time 0 rather than null until the server sent a date, so comparing against it never fails.
     */
    private Date nextDiceDate = new Date(0);
    private HashMap<String, LotteryCard> cardList = new HashMap<>();
    private LotteryCard revealedCard;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Premium cost of dealing new cards.
     */
    public int getDiceCost() {
        return diceCost;
    }

    public void setDiceCost(int diceCost) {
        this.diceCost = diceCost;
    }

    /**
     * Premium cost of revealing the next card; 0 means the next card is free.
     */
    public int getRevealCost() {
        return revealCost;
    }

    public void setRevealCost(int revealCost) {
        this.revealCost = revealCost;
    }

    public Date getNextDiceDate() {
        return nextDiceDate;
    }

    public void setNextDiceDate(Date nextDiceDate) {
        this.nextDiceDate = nextDiceDate;
    }

    /**
     * The stored map itself, so callers may change it in place.
     */
    public HashMap<String, LotteryCard> getCardList() {
        return cardList;
    }

    public void setCardList(HashMap<String, LotteryCard> cardList) {
        this.cardList = cardList;
    }

    /**
     * The card the last reveal returned, or null.
     */
    public LotteryCard getRevealedCard() {
        return revealedCard;
    }

    public void setRevealedCard(LotteryCard revealedCard) {
        this.revealedCard = revealedCard;
    }
}
