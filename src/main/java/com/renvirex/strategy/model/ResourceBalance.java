/*
 * Per-resource breakdown of income and upkeep parts, each an int starting at zero and set on its
 * own, which getBalance folds into one net figure.
 */
package com.renvirex.strategy.model;

public class ResourceBalance {
    private int basicIncome;
    private int buffIncome;
    private int bonusIncome;
    private int villageIncome;
    private int taxIncome;
    private int unitUpkeep;
    private int taxUpkeep;

    public int getBasicIncome() {
        return basicIncome;
    }

    public void setBasicIncome(int basicIncome) {
        this.basicIncome = basicIncome;
    }

    public int getBuffIncome() {
        return buffIncome;
    }

    public void setBuffIncome(int buffIncome) {
        this.buffIncome = buffIncome;
    }

    public int getBonusIncome() {
        return bonusIncome;
    }

    public void setBonusIncome(int bonusIncome) {
        this.bonusIncome = bonusIncome;
    }

    public int getVillageIncome() {
        return villageIncome;
    }

    public void setVillageIncome(int villageIncome) {
        this.villageIncome = villageIncome;
    }

    public int getTaxIncome() {
        return taxIncome;
    }

    public void setTaxIncome(int taxIncome) {
        this.taxIncome = taxIncome;
    }

    public int getUnitUpkeep() {
        return unitUpkeep;
    }

    public void setUnitUpkeep(int unitUpkeep) {
        this.unitUpkeep = unitUpkeep;
    }

    public int getTaxUpkeep() {
        return taxUpkeep;
    }

    public void setTaxUpkeep(int taxUpkeep) {
        this.taxUpkeep = taxUpkeep;
    }

    /**
     * Adds all seven fields with plain addition, so upkeep lowers the total only when it is stored
     * as a negative number; e.g. basic 100, tax income 20, unit upkeep -30 and the rest 0 give 90.
     * A large sum overflows int silently.
     */
    public int getBalance(){
        return basicIncome + buffIncome + bonusIncome + villageIncome + taxIncome + unitUpkeep + taxUpkeep;
    }
}
