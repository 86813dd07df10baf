package com.renvirex.strategy.model;

import com.renvirex.strategy.TimeFormatter;
import com.renvirex.strategy.model.worldmap.Fortress;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Everything the fortress profile screens show about one fortress. The id is fixed; the rest is
 * filled by the profile and donation parsers.
 */
public class FortressProfile {
    private final int fortressId;
    private Fortress fortress;

    private int missingSpyCount;
    private int attackerSpyAmount;
    private int defenderSpyAmount;
    private int garrisonedUnits;
    private Date nextSiegeDate;
    private float ownSupportBonus;
    private float targetSupportBonus;
    private final HashMap<String, Integer> taxRevenues = new HashMap<>();
    private int premium;
    private FortressUpgradeInfos upgradeInfos;
    private final ArrayList<FortressDonation> donations = new ArrayList<>();
    private int bonusLevel;
    private float bonusValue;

    public FortressProfile(int fortressId) {
        this.fortressId = fortressId;
        // Every resource starts at 0, so each of the five keys can always be read.
        taxRevenues.put("food", 0);
        taxRevenues.put("stone", 0);
        taxRevenues.put("wood", 0);
        taxRevenues.put("iron", 0);
        taxRevenues.put("sulphur", 0);
    }

    public int getFortressId() {
        return fortressId;
    }

    public Fortress getFortress() {
        return fortress;
    }

    /**
     * Also takes the fortress's bonus level and value, which a later premium donation may raise.
     */
    public void setFortress(Fortress fortress) {
        this.fortress = fortress;
        this.bonusLevel = fortress.getBonusLevel();
        this.bonusValue = fortress.getBonusValue();
    }

    /**
     * Spies still missing before the garrison can be seen; 0 means it is spied out.
     */
    public int getMissingSpyCount() {
        return missingSpyCount;
    }

    public void setMissingSpyCount(int missingSpyCount) {
        this.missingSpyCount = missingSpyCount;
    }

    public int getAttackerSpyAmount() {
        return attackerSpyAmount;
    }

    public void setAttackerSpyAmount(int attackerSpyAmount) {
        this.attackerSpyAmount = attackerSpyAmount;
    }

    public int getDefenderSpyAmount() {
        return defenderSpyAmount;
    }

    public void setDefenderSpyAmount(int defenderSpyAmount) {
        this.defenderSpyAmount = defenderSpyAmount;
    }

    public int getGarrisonedUnits() {
        return garrisonedUnits;
    }

    public void setGarrisonedUnits(int garrisonedUnits) {
        this.garrisonedUnits = garrisonedUnits;
    }

    public void setNextSiegeDate(Date nextSiegeDate) {
        this.nextSiegeDate = nextSiegeDate;
    }

    /**
     * Time left until the next siege, e.g. "1h 2min"; "0min 0sec" once that time has passed and
     * null when no siege is coming.
     */
    public String getNextSiegeCountdownText() {
        if (nextSiegeDate == null) {
            return null;
        }
        int secondsLeft = (int) ((nextSiegeDate.getTime() - System.currentTimeMillis()) / 1000);
        return TimeFormatter.humanReadableForSeconds(secondsLeft);
    }

    /**
     * Attacker support bonus, a fraction.
     */
    public void setOwnSupportBonus(float ownSupportBonus) {
        this.ownSupportBonus = ownSupportBonus;
    }

    /**
     * Defender support bonus, a fraction.
     */
    public void setTargetSupportBonus(float targetSupportBonus) {
        this.targetSupportBonus = targetSupportBonus;
    }

    /**
     * The defender's support bonus, e.g. "+15%".
     */
    public String getFortressSupportBonusText() {
        return "+" + Fortress.getBonusValueText(targetSupportBonus);
    }

    /**
     * The attacker's support bonus, e.g. "+15%".
     */
    public String getOwnSupportBonusText() {
        return "+" + Fortress.getBonusValueText(ownSupportBonus);
    }

    /**
     * Hourly tax per resource name: food, stone, wood, iron and sulphur. The parser writes into this
     * map itself.
     */
    public HashMap<String, Integer> getTaxRevenues() {
        return taxRevenues;
    }

    /**
     * Sum of the hourly tax of all five resources.
     */
    public int getHourlyTaxIncome() {
        int sum = 0;
        for (int value : taxRevenues.values()) {
            sum += value;
        }
        return sum;
    }

    /**
     * The player's premium balance, the most that can be donated.
     */
    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    /**
     * Null when no further upgrade exists.
     */
    public FortressUpgradeInfos getUpgradeInfos() {
        return upgradeInfos;
    }

    public void setUpgradeInfos(FortressUpgradeInfos upgradeInfos) {
        this.upgradeInfos = upgradeInfos;
    }

    public void resetUpgradeInfos() {
        this.upgradeInfos = null;
    }

    public boolean isFullyUpgraded() {
        return upgradeInfos == null;
    }

    /**
     * Same form as the current bonus, e.g. "Resource tax +30%". Needs upgrade infos.
     */
    public String getBonusAfterUpgradeText() {
        return Fortress.getBonusTypeText(fortress.getBonusType()) + " +" + Fortress.getBonusValueText(upgradeInfos.getNewBonus());
    }

    /**
     * The stored list itself; the parsers clear and refill it.
     */
    public ArrayList<FortressDonation> getDonations() {
        return donations;
    }

    public void removeDonation(int donationId) {
        donations.removeIf(donation -> donation.getId() == donationId);
    }

    public int getBonusLevel() {
        return bonusLevel;
    }

    public void setBonusLevel(int bonusLevel) {
        this.bonusLevel = bonusLevel;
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
