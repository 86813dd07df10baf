/*
 * Mutable snapshot of resource state: an amount map and a ResourceBalance map keyed by resource
 * name, plus storage, currency, command point and population counters and three dates. The
 * constructor calls resetValues, which builds fresh maps seeded for five resources, zeroes every
 * counter and sets each date to the epoch, so no map or date is ever null. Getters return the live
 * maps and Date objects, so callers change state in place.
 */
package com.renvirex.strategy.model;

import java.util.Date;
import java.util.HashMap;

public class ResourcesInfo {
    /**
     * Lists the same five resource keys that resetValues seeds into both maps.
     */
    public final String[] resourceNames = new String[]{"food", "sulphur", "iron", "stone", "wood"};

    private HashMap<String, Integer> resourceAmount;
    private HashMap<String, ResourceBalance> resourceBalances;
    private int storageLimit;

    private int premiumCurrency;
    private int commandoPoints;
    private int populationLimit;
    private int populationBound;
    private int populationFree;
    private int populationGrowth;

    private Date commandPointBonusDate;
    private Date upkeepUnitKillDate;
    private Date resourceBonusDate;

    public ResourcesInfo(){
        resetValues();
    }

    /**
     * Replaces both maps with new instances rather than clearing them, so map references taken
     * earlier from the getters keep their old contents and stop tracking this object.
     */
    public void resetValues(){
        resourceAmount = new HashMap<>();
        resourceBalances = new HashMap<>();
        resourceBalances.put("food", new ResourceBalance());
        resourceBalances.put("wood", new ResourceBalance());
        resourceBalances.put("stone", new ResourceBalance());
        resourceBalances.put("iron", new ResourceBalance());
        resourceBalances.put("sulphur", new ResourceBalance());

        initHashMapWithZeroValues(resourceAmount);

        storageLimit = 0;
        premiumCurrency = 0;
        commandoPoints = 0;
        populationLimit = 0;
        populationBound = 0;
        populationFree = 0;
        populationGrowth = 0;

        // Each date becomes a new Date at time 0, the Unix epoch, instead of null, so callers can
        // compare or format it without a null check.
        upkeepUnitKillDate = new Date();
        upkeepUnitKillDate.setTime(0);

        commandPointBonusDate = new Date();
        commandPointBonusDate.setTime(0);

        resourceBonusDate = new Date();
        resourceBonusDate.setTime(0);
    }

    public int getStorageLimit() {
        return storageLimit;
    }

    public void setStorageLimit(int storageLimit) {
        this.storageLimit = storageLimit;
    }

    public int getPremiumCurrency() {
        return premiumCurrency;
    }

    public void setPremiumCurrency(int premiumCurrency) {
        this.premiumCurrency = premiumCurrency;
    }

    public int getCommandoPoints() {
        return commandoPoints;
    }

    public void setCommandoPoints(int commandoPoints) {
        this.commandoPoints = commandoPoints;
    }

    public int getPopulationLimit() {
        return populationLimit;
    }

    public void setPopulationLimit(int populationLimit) {
        this.populationLimit = populationLimit;
    }

    public int getPopulationBound() {
        return populationBound;
    }

    public void setPopulationBound(int populationBound) {
        this.populationBound = populationBound;
    }

    public int getPopulationFree() {
        return populationFree;
    }

    public void setPopulationFree(int populationFree) {
        this.populationFree = populationFree;
    }

    public HashMap<String, Integer> getResourceAmount() {
        return resourceAmount;
    }

    public HashMap<String, ResourceBalance> getResourceBalances() {
        return resourceBalances;
    }

    /**
     * Puts Integer 0 under each of the five resource keys.
     */
    private void initHashMapWithZeroValues(HashMap<String, Integer> map){
        Integer zeroInt = 0;
        map.put("food", zeroInt);
        map.put("stone", zeroInt);
        map.put("wood", zeroInt);
        map.put("sulphur", zeroInt);
        map.put("iron", zeroInt);
    }

    public int getPopulationGrowth() {
        return populationGrowth;
    }

    public void setPopulationGrowth(int populationGrowth) {
        this.populationGrowth = populationGrowth;
    }

    /**
     * Returns the stored Date itself, so setTime on the result changes this object's value; the
     * three dates have no setters.
     */
    public Date getUpkeepUnitKillDate() {
        return upkeepUnitKillDate;
    }

    public Date getCommandPointBonusDate() {
        return commandPointBonusDate;
    }

    public Date getResourceBonusDate() {
        return resourceBonusDate;
    }
}
