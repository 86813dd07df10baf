package com.renvirex.strategy.model;

import java.util.Date;

/**
 * Attack information about one village, filled by the info-for-village parser.
 */
public class InfoForVillage {
    private final int villageId;
    private boolean attackable;
    private int cooldown;
    private Date cooldownReferencingDate;
    private int commando;
    private boolean hasAvatarAttackProtection;
    private boolean hasVillageAttackProtection;
    private boolean invalid;

    public InfoForVillage(int villageId) {
        this.villageId = villageId;
    }

    public int getVillageId() {
        return villageId;
    }

    public boolean isAttackable() {
        return attackable;
    }

    public void setAttackable(boolean attackable) {
        this.attackable = attackable;
    }

    /**
     * Seconds of attack cooldown left at getCooldownReferencingDate(); 0 means none.
     */
    public int getCooldown() {
        return cooldown;
    }

    /**
     * Stamps the time so the elapsed time can later be subtracted from the cooldown.
     */
    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
        this.cooldownReferencingDate = new Date();
    }

    /**
     * Null until a cooldown was set.
     */
    public Date getCooldownReferencingDate() {
        return cooldownReferencingDate;
    }

    /**
     * Commando points a conquest costs.
     */
    public int getCommando() {
        return commando;
    }

    public void setCommando(int commando) {
        this.commando = commando;
    }

    public boolean isHasAvatarAttackProtection() {
        return hasAvatarAttackProtection;
    }

    public void setHasAvatarAttackProtection(boolean hasAvatarAttackProtection) {
        this.hasAvatarAttackProtection = hasAvatarAttackProtection;
    }

    public boolean isHasVillageAttackProtection() {
        return hasVillageAttackProtection;
    }

    public void setHasVillageAttackProtection(boolean hasVillageAttackProtection) {
        this.hasVillageAttackProtection = hasVillageAttackProtection;
    }

    /**
     * True when the server's answer could not be read.
     */
    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }
}
