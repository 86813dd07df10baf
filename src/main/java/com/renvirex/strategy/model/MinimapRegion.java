package com.renvirex.strategy.model;

import android.graphics.PointF;

import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.model.worldmap.Worldmap;

/**
 * An alliance region on the minimap, labelled with the alliance tag at the region's tile.
 */
public class MinimapRegion {
    /**
     * Minimap units per GL unit: the 300x150 GL map spans 1536x768 minimap units.
     */
    private static final float MINIMAP_UNITS_PER_GL_UNIT = 1536f / 300f;

    private final String allianceTag;
    private final MapPosition mapPosition;

    public MinimapRegion(String allianceTag, MapPosition mapPosition) {
        this.allianceTag = allianceTag;
        this.mapPosition = mapPosition;
    }

    public String getAllianceTag() {
        return allianceTag;
    }

    /**
     * Horizontal position in the 1536x768 minimap space, e.g. 768 for the map's centre column.
     */
    public int getPosX() {
        PointF drawPosition = Worldmap.calculateDrawPositionForTilePosition(mapPosition);
        return (int) (drawPosition.x * MINIMAP_UNITS_PER_GL_UNIT);
    }

    /**
     * Vertical position in the 1536x768 minimap space, measured from the top: GL y grows upwards.
     */
    public int getPosY() {
        PointF drawPosition = Worldmap.calculateDrawPositionForTilePosition(mapPosition);
        return (int) ((150.0f - drawPosition.y) * MINIMAP_UNITS_PER_GL_UNIT);
    }
}
