package com.renvirex.strategy.model.worldmap;

import java.util.ArrayList;

/**
 * The tilesets of the blocking terrain tiles on one position. UNKNOWN stands for a position
 * without any terrain (off the map or empty), which counts as blocked too.
 */
public class BlockedTerrainTilesForPosition {
    private final ArrayList<Tileset.TilesetIdentifier> tilesetIdentifiers = new ArrayList<Tileset.TilesetIdentifier>();

    public BlockedTerrainTilesForPosition() {

    }

    public void addTilesetIdentifier(Tileset.TilesetIdentifier tilesetIdentifier) {
        tilesetIdentifiers.add(tilesetIdentifier);
    }

    public boolean hasAnyTile() {
        return !tilesetIdentifiers.isEmpty();
    }
}
