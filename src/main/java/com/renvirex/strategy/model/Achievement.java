package com.renvirex.strategy.model;

/**
 * An earned achievement as announced by the server, with its reward.
 */
public class Achievement {

    public enum RewardType {
        NONE,
        POPULATION,
        LESS_TAX,
        VETERAN
    }

    private final String achievementType;
    private final int achievementPoints;
    private final RewardType rewardType;
    private final double rewardAmount;

    public Achievement(String achievementType, int achievementPoints, RewardType rewardType, double rewardAmount) {
        this.achievementType = achievementType;
        this.achievementPoints = achievementPoints;
        this.rewardType = rewardType;
        this.rewardAmount = rewardAmount;
    }

    /**
     * The achievement id, used in its localization keys.
     */
    public String getAchievementType() {
        return achievementType;
    }

    public int getAchievementPoints() {
        return achievementPoints;
    }

    public RewardType getRewardType() {
        return rewardType;
    }

    /**
     * As the server sends it; whole numbers for population and veterans.
     */
    public double getRewardAmount() {
        return rewardAmount;
    }
}
