/*
 * Mutable holder for four integer notification settings, each starting at zero and changed only
 * through its setter, plus a list of integer ranges.
 */
package com.renvirex.strategy.model;

import java.util.ArrayList;

public class NotificationSettings {

    private int personal;
    private int alliance;
    private int progress;
    private int combat;

    /**
     * The list is created once and never replaced; getRanges returns this same instance, so
     * callers fill or clear it in place.
     */
    private final ArrayList<Integer> ranges =  new ArrayList<>();

    public NotificationSettings(){

    }

    public int getPersonal() {
        return personal;
    }
    public void setPersonal(int personal) {
        this.personal = personal;
    }

    public int getAlliance() {
        return alliance;
    }
    public void setAlliance(int alliance) {
        this.alliance = alliance;
    }

    public int getProgress() {
        return progress;
    }
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCombat() {
        return combat;
    }
    public void setCombat(int combat) {
        this.combat = combat;
    }

    public ArrayList<Integer> getRanges() {
        return ranges;
    }
}
