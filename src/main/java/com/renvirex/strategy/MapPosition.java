package com.renvirex.strategy;

/**
 * A tile index on the 300x300 world map. Plain fields, so Gson writes and reads it as
 * {"x":..,"y":..} (it is a field of Fortress).
 */
public class MapPosition {
    private static final int MAP_SIZE = 300;

    private int x;
    private int y;

    public MapPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * True for tiles on the map, 0..299 on both axes.
     */
    public boolean isValid() {
        return x >= 0 && x < MAP_SIZE && y >= 0 && y < MAP_SIZE;
    }

    public boolean equalsTileIndex(MapPosition mapPosition) {
        return mapPosition != null && x == mapPosition.x && y == mapPosition.y;
    }

    /**
     * A key/value fragment without braces, e.g. "x":10,"y":5, for the caller to wrap into an
     * object.
     */
    public String toJson() {
        return "\"x\":" + x + ",\"y\":" + y;
    }
}
