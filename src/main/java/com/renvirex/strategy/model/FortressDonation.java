package com.renvirex.strategy.model;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.TimeFormatter;

import java.util.Date;

/**
 * A running resource donation to a fortress. It counts down from start to finish on the device
 * clock.
 */
public class FortressDonation {
    private final int id;
    private final String avatarName;
    private final int avatarId;
    private final String identifier;
    private final int amount;
    private final Date start;
    private final Date finish;

    /**
     * identifier is the donated resource, e.g. "wood"; amount is how much of it.
     */
    public FortressDonation(int id, String avatarName, int avatarId, String identifier, int amount, Date start, Date finish) {
        this.id = id;
        this.avatarName = avatarName;
        this.avatarId = avatarId;
        this.identifier = identifier;
        this.amount = amount;
        this.start = start;
        this.finish = finish;
    }

    public int getId() {
        return id;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * The drawable "r_<identifier>", e.g. r_wood; 0 when there is none.
     */
    public int getResourceImage() {
        return Engine.application.getResources().getIdentifier("r_" + identifier, "drawable",
                Engine.application.getPackageName());
    }

    /**
     * Whole duration in seconds.
     */
    public int getTotalProgress() {
        return (int) ((finish.getTime() - start.getTime()) / 1000);
    }

    /**
     * Seconds until finish, never below 0.
     */
    public int getProgressLeft() {
        long left = (finish.getTime() - System.currentTimeMillis()) / 1000;
        return (int) Math.max(0, left);
    }

    public String getProgressLeftText() {
        return TimeFormatter.humanReadableForSeconds(getProgressLeft());
    }
}
