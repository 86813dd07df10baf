/*
 * Immutable, unchecked box: the constructor stores the four bounds as given, so nothing ensures
 * min does not exceed max, and under the half-open rule minX 2, maxX 5 spans tiles 2, 3 and 4.
 */
package com.renvirex.strategy;

/**
 * A box of tile indexes; min is inclusive, max is exclusive.
 */
public class MinMaxArea {
    private final int minX;
    private final int minY;
    private final int maxX;
    private final int maxY;

    public MinMaxArea(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }
}
