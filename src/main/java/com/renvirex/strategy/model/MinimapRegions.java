package com.renvirex.strategy.model;

import com.renvirex.strategy.MapPosition;

import java.util.ArrayList;

/**
 * The alliance regions shown on the minimap, in the order the server listed them.
 */
public class MinimapRegions {
    private final ArrayList<MinimapRegion> regions = new ArrayList<>();

    /**
     * positionX and positionY are the tile of the region, as for every other map object.
     */
    public void addRegion(String allianceTag, int positionX, int positionY) {
        regions.add(new MinimapRegion(allianceTag, new MapPosition(positionX, positionY)));
    }

    public Iterable<MinimapRegion> getRegions() {
        return regions;
    }
}
