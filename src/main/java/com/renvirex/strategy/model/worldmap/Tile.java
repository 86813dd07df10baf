package com.renvirex.strategy.model.worldmap;

import com.renvirex.strategy.MapPosition;

/**
 * An object on one map position, drawn from the atlas of its tileset at getOffset().
 */
public class Tile {
    private final Tileset.TilesetIdentifier tileset;
    private MapPosition mapPosition;

    public Tile(String tilesetName) {
        this.tileset = Tileset.identifierForName(tilesetName);
    }

    public Tileset.TilesetIdentifier getTileset() {
        return tileset;
    }

    public MapPosition getMapPosition() {
        return mapPosition;
    }

    public void setMapPosition(MapPosition mapPosition) {
        this.mapPosition = mapPosition;
    }

    /**
     * The sprite index in the tileset's sheet; subclasses choose it from their state.
     */
    public int getOffset() {
        return 0;
    }
}
