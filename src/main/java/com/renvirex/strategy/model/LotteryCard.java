package com.renvirex.strategy.model;

/**
 * One lottery card: an identifier (also its drawable name) and an amount. Unit cards carry unit
 * stats and may carry a bonus.
 */
public class LotteryCard {
    private final String identifier;
    private final int amount;
    private boolean unit;
    private int offence;
    private int defence;
    private int speed;
    private String bonus;

    public LotteryCard(String identifier, int amount) {
        this.identifier = identifier;
        this.amount = amount;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Setting the stats makes this a unit card.
     */
    public void setUnitStats(int attack, int defense, int speed) {
        this.unit = true;
        this.offence = attack;
        this.defence = defense;
        this.speed = speed;
    }

    public boolean isUnit() {
        return unit;
    }

    public int getOffence() {
        return offence;
    }

    public int getDefence() {
        return defence;
    }

    public int getSpeed() {
        return speed;
    }

    public boolean hasBonus() {
        return bonus != null;
    }

    /**
     * The bonus id, used in the key "lottery.card.bonus.<id>".
     */
    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }
}
