/*
 * Bundles two texts, an action kind and an image id into one immutable value; each field is set
 * once by the constructor and is only read after that.
 */
package com.renvirex.strategy.model;

/**
 * One row of the fortress profile's option list.
 */
public class FortressProfileOption {

    /**
     * Names which of five commands an option stands for; adding a constant needs no change
     * elsewhere in this class.
     */
    public enum Action {
        ESPIONAGE,
        UPGRADE,
        SIEGE,
        GARRISON,
        TAX
    }

    /**
     * Either text may be null, since nothing here checks them.
     */
    private final String title;
    private final String subtitle;
    private final Action action;
    private final int imageResource;

    /**
     * imageResource is a drawable id.
     */
    public FortressProfileOption(String title, String subtitle, Action action, int imageResource) {
        this.title = title;
        this.subtitle = subtitle;
        this.action = action;
        this.imageResource = imageResource;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Action getAction() {
        return action;
    }

    public int getImageResource() {
        return imageResource;
    }
}
