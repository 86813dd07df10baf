/*
 * Groups the village, resource and fortress of one tile in a plain holder that is built empty,
 * filled through setters and read back through getters.
 */
package com.renvirex.strategy.model.worldmap;

/**
 * The objects found on one tile; each is null when there is none.
 */
public class ObjectForPosition {
    private Village village;
    private Resource resource;
    private Fortress fortress;

    public ObjectForPosition() {

    }

    public Village getVillage() {
        return village;
    }

    public void setVillage(Village village) {
        this.village = village;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public Fortress getFortress() {
        return fortress;
    }

    /**
     * A later call replaces the earlier fortress, and null clears it.
     */
    public void setFortress(Fortress fortress) {
        this.fortress = fortress;
    }
}
