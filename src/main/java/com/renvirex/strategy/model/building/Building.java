/*
 * Abstract base for buildings, holding identifier, level, position, event, status, raw JSON and
 * construction progress, while subclasses supply the drawable and may override the in-progress
 * drawable, the JSON and the level flag. Instances come from the static buildingWithId factory,
 * which maps an identifier to a subclass and is the only place the identifier is set.
 */
package com.renvirex.strategy.model.building;

import com.renvirex.strategy.R;

import java.util.Date;

public abstract class Building {

    private String identifier;
    private int progressLeft;
    /**
     * Null until setProgressLeft is first called.
     */
    private Date progressLeftReferencingDate;
    private int level;
    private int position;
    private String event;
    private String status;
    private String json;

    private boolean inProgress;


    public Building(){
        inProgress = false;
    }

    public String getIdentifier() {
        return identifier;
    }

    public abstract int getDrawableId();

    /**
     * Shared construction-site drawable shown while a building is in progress; Headquarter
     * overrides it.
     */
    public int getDrawableIdForInProgress() {
        return R.drawable.town_building_progress;
    }

    public void setPosition(int position){
        this.position = position;
    }
    public int getPosition(){
        return position;
    }

    public void setEvent(String event) {
        this.event = event;
    }
    public String getEvent() {
        return event;
    }

    public int getProgressLeft() {
        return progressLeft;
    }

    /**
     * Derives inProgress from the value, so any positive number marks the building in progress and
     * zero or a negative clears it, and stamps the current time as the reference for that value;
     * e.g. setProgressLeft(0) sets inProgress false.
     */
    public void setProgressLeft(int progressLeft) {
        inProgress = progressLeft > 0;

        this.progressLeft = progressLeft;
        progressLeftReferencingDate = new Date();
    }

    public Date getProgressLeftReferencingDate() {
        return progressLeftReferencingDate;
    }

    public boolean isInProgress(){
        return inProgress;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public static Building buildingWithId(String id){
        Building building;

        // Exact, case-sensitive string switch; a null id throws NullPointerException.
        switch (id){
            case "littlehouse":
                building = new SmallHouse();
                break;
            case "warehouse":
                building = new Warehouse();
                break;
            case "treasury":
                building = new Treasury();
                break;
            case "marketplace":
                building = new Marketplace();
                break;
            case "headquarters":
                building = new Headquarter();
                break;
            case "church":
                building = new Church();
                break;
            case "castle":
                building = new Castle();
                break;
            case "academy":
                building = new Academy();
                break;
            case "barracks":
                building = new Barracks();
                break;
            case "bighouse":
                building = new BigHouse();
                break;
            case "resource_food":
                building = new ResourceFood();
                break;
            case "resource_stone":
                building = new ResourceStone();
                break;
            case "resource_wood":
                building = new ResourceWood();
                break;
            case "resource_sulphur":
                building = new ResourceSulphur();
                break;
            case "resource_iron":
                building = new ResourceIron();
                break;
            // The identifier "locked" maps to RubbishDump, the locked building-place drawable.
            case "locked":
                building = new RubbishDump();
                break;
            // Any unrecognised identifier becomes a BigHouse that keeps its own identifier, e.g.
            // "tower" yields a BigHouse whose getIdentifier returns "tower".
            default:
                building = new BigHouse();
                break;
        }

        // Set after the switch, directly on the private field, since there is no setter.
        building.identifier = id;

        return building;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean hasLevelFlag(){
        return true;
    }
}
