package com.renvirex.strategy.model;

/**
 * What the next upgrade of a fortress gives and what is still missing for it, in resources or,
 * alternatively, in premium.
 */
public class FortressUpgradeInfos {
    private final float newBonus;
    private final int missingResources;
    private final int missingPremium;

    public FortressUpgradeInfos(float newBonus, int missingResources, int missingPremium) {
        this.newBonus = newBonus;
        this.missingResources = missingResources;
        this.missingPremium = missingPremium;
    }

    /**
     * Bonus value after the upgrade, a fraction like the fortress's bonus value.
     */
    public float getNewBonus() {
        return newBonus;
    }

    public int getMissingResources() {
        return missingResources;
    }

    public int getMissingPremium() {
        return missingPremium;
    }
}
