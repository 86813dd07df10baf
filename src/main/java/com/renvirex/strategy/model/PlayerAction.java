package com.renvirex.strategy.model;

/**
 * One action button of the player context menu. The name is the web dialog command it opens; a
 * slot not yet set up has none.
 */
public class PlayerAction {
    private String name;
    private boolean abandonsAttackProtections;
    private boolean dismissMenu;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True when running the action ends the player's own attack protection, so it is confirmed
     * first.
     */
    public boolean isAbandonsAttackProtections() {
        return abandonsAttackProtections;
    }

    public void setAbandonsAttackProtections(boolean abandonsAttackProtections) {
        this.abandonsAttackProtections = abandonsAttackProtections;
    }

    public boolean isDismissMenu() {
        return dismissMenu;
    }

    public void setDismissMenu(boolean dismissMenu) {
        this.dismissMenu = dismissMenu;
    }
}
