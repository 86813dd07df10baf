package com.renvirex.strategy.model.worldmap;

/**
 * Maps the tileset names and tile indexes of the layer files to the atlas and offset drawn.
 */
public class Terrain {
    /**
     * The mountain3 sheet holds 24 grid sprites (8 columns by 3 rows). Its tops sit outside that
     * grid and are drawn by the mountain tops atlas, so mountain3 indexes from 24 on are the tops
     * 0, 1, ...
     */
    private static final int MOUNTAIN3_GRID_TILES = 24;

    public static TilesetAndOffset adjustedTilesetAndOffset(String tilesetName, int tileIndex) {
        Tileset.TilesetIdentifier identifier = Tileset.identifierForName(tilesetName);
        if (identifier == Tileset.TilesetIdentifier.MOUNTAIN3 && tileIndex >= MOUNTAIN3_GRID_TILES) {
            return new TilesetAndOffset(Tileset.TilesetIdentifier.MOUNTAIN_TOPS, tileIndex - MOUNTAIN3_GRID_TILES);
        }
        return new TilesetAndOffset(identifier, tileIndex);
    }
}
