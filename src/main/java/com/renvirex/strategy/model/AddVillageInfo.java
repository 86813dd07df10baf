package com.renvirex.strategy.model;

import com.renvirex.strategy.model.worldmap.ResourceValue;

import java.util.ArrayList;

/**
 * What founding a village on a tile would cost and yield, filled by the add-village-info parser.
 */
public class AddVillageInfo {

    /**
     * At most one warning is kept. BLOCKED wins over every other warning and DURATION over the
     * resource warnings; "food" and "stone" together give FOOD_AND_STONE.
     */
    public enum Warning {
        NONE,
        BLOCKED,
        DURATION,
        FOOD,
        STONE,
        FOOD_AND_STONE
    }

    private int duration;
    private int commandoCosts;
    private final ArrayList<ResourceValue> resourceValues = new ArrayList<>();
    private Warning warning = Warning.NONE;
    private float bonusValue;

    /**
     * Seconds the founding takes.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCommandoCosts() {
        return commandoCosts;
    }

    public void setCommandoCosts(int commandoCosts) {
        this.commandoCosts = commandoCosts;
    }

    /**
     * In the order the parser added them.
     */
    public ArrayList<ResourceValue> getResourceValues() {
        return resourceValues;
    }

    public void addResourceValue(String identifier, int amount) {
        resourceValues.add(new ResourceValue(identifier, amount));
    }

    /**
     * Never null: NONE until a known warning id was added.
     */
    public Warning getWarning() {
        return warning;
    }

    /**
     * Known ids are "blocked", "duration", "food" and "stone"; any other id is ignored.
     */
    public void addWarningWithId(String id) {
        switch (id) {
            case "blocked" -> warning = Warning.BLOCKED;
            case "duration" -> {
                if (warning != Warning.BLOCKED) {
                    warning = Warning.DURATION;
                }
            }
            case "food" -> {
                if (warning == Warning.STONE) {
                    warning = Warning.FOOD_AND_STONE;
                } else if (warning == Warning.NONE) {
                    warning = Warning.FOOD;
                }
            }
            case "stone" -> {
                if (warning == Warning.FOOD) {
                    warning = Warning.FOOD_AND_STONE;
                } else if (warning == Warning.NONE) {
                    warning = Warning.STONE;
                }
            }
            default -> {
            }
        }
    }

    /**
     * Only a positive bonus counts; 0 is the value before the parser set one.
     */
    public boolean hasBonus() {
        return bonusValue > 0;
    }

    /**
     * A fraction, e.g. 0.25 for 25%.
     */
    public float getBonusValue() {
        return bonusValue;
    }

    public void setBonusValue(float bonusValue) {
        this.bonusValue = bonusValue;
    }
}
