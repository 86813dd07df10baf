package com.renvirex.strategy.model.worldmap;

import com.renvirex.strategy.MapPosition;

import java.util.BitSet;

/**
 * One terrain layer of the 300x300 map: which positions have a tile, and which tileset blocks a
 * position. Filled by the terrain loader thread and read by the UI, so access is synchronized.
 */
public class Layer {
    private static final int MAP_SIZE = 300;

    private final int index;
    private boolean loaded = false;
    private String uri;
    private String version;
    private final BitSet contentTiles = new BitSet(MAP_SIZE * MAP_SIZE);
    /** Ordinal + 1 of the blocking tile's tileset, 0 where nothing blocks. */
    private final byte[] blockedTiles = new byte[MAP_SIZE * MAP_SIZE];

    public Layer(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public synchronized void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public synchronized void addBlockedTile(TilesetAndOffset tilesetAndOffset, MapPosition mapPosition) {
        blockedTiles[keyForMapPosition(mapPosition)] = (byte) (tilesetAndOffset.getTilesetIdentifier().ordinal() + 1);
    }

    public synchronized void markContentTileAtMapPosition(MapPosition mapPosition) {
        contentTiles.set(keyForMapPosition(mapPosition));
    }

    public synchronized boolean hasContentTileAtMapPosition(MapPosition mapPosition) {
        return contentTiles.get(keyForMapPosition(mapPosition));
    }

    /**
     * The tileset of the tile that blocks the position, UNKNOWN when none does.
     */
    public synchronized Tileset.TilesetIdentifier getBlockedTile(MapPosition mapPosition) {
        int blocked = blockedTiles[keyForMapPosition(mapPosition)];
        if (blocked == 0) {
            return Tileset.TilesetIdentifier.UNKNOWN;
        }
        return Tileset.TilesetIdentifier.values()[blocked - 1];
    }

    private static int keyForMapPosition(MapPosition mapPosition) {
        return mapPosition.getY() * MAP_SIZE + mapPosition.getX();
    }
}
