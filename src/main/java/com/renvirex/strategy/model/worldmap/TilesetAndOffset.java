package com.renvirex.strategy.model.worldmap;

/**
 * The atlas and sprite offset a terrain tile of a layer file is drawn with.
 */
public class TilesetAndOffset {
    private final Tileset.TilesetIdentifier tilesetIdentifier;
    private final int offset;

    public TilesetAndOffset(Tileset.TilesetIdentifier tilesetIdentifier, int offset) {
        this.tilesetIdentifier = tilesetIdentifier;
        this.offset = offset;
    }

    public Tileset.TilesetIdentifier getTilesetIdentifier() {
        return tilesetIdentifier;
    }

    public int getOffset() {
        return offset;
    }
}
