package com.renvirex.strategy.model.worldmap;

import android.graphics.PointF;

import com.renvirex.strategy.MapPosition;

import java.util.ArrayList;

/**
 * A batch of tiles of one tileset: each entry is a sprite offset in the tileset's atlas and the
 * GL draw position of its map position. MapSegmentManager builds one per segment, layer and
 * tileset and guards it with its own lock.
 */
public class Tileset {

    /**
     * One identifier per tileset name of the texture atlases. The ordinals key the atlases in
     * TextureManager. UNKNOWN stands for a name without an atlas, and for "no tile".
     */
    public enum TilesetIdentifier {
        BASIS1("basis1"),
        BASIS2("basis2"),
        BASIS3("basis3"),
        DECORATION("decoration"),
        FOREST("forest"),
        GEN_OBJECTS("genobjects"),
        GROUND_WAVE("ground_wave"),
        MOUNTAIN1("mountain1"),
        MOUNTAIN2("mountain2"),
        MOUNTAIN3("mountain3"),
        MOUNTAIN_TOPS("mountain_tops"),
        PATH("path"),
        RESOURCES("ressources"),
        RIVER("river"),
        SWAMP("swamp"),
        VARIATION_GREEN("variation_green"),
        FORTRESSES("fortresses"),
        FORTRESS_REGIONS("fortress_regions"),
        UNKNOWN("unknown");

        private final String tilesetName;

        TilesetIdentifier(String tilesetName) {
            this.tilesetName = tilesetName;
        }
    }

    private final TilesetIdentifier identifier;
    private final ArrayList<MapPosition> mapPositions = new ArrayList<MapPosition>();
    private final ArrayList<PointF> drawPositions = new ArrayList<PointF>();
    private final ArrayList<Integer> offsets = new ArrayList<Integer>();

    public Tileset(TilesetIdentifier identifier) {
        this.identifier = identifier;
    }

    public static TilesetIdentifier identifierForName(String tilesetName) {
        for (TilesetIdentifier identifier : TilesetIdentifier.values()) {
            if (identifier.tilesetName.equals(tilesetName)) {
                return identifier;
            }
        }
        return TilesetIdentifier.UNKNOWN;
    }

    public TilesetIdentifier getIdentifier() {
        return identifier;
    }

    /**
     * Appends a tile; terrain may stack several tiles of one tileset on a position.
     */
    public void addTile(int offset, MapPosition mapPosition) {
        mapPositions.add(mapPosition);
        drawPositions.add(Worldmap.calculateDrawPositionForTilePosition(mapPosition));
        offsets.add(offset);
    }

    /**
     * Sets the one tile of a position, replacing an earlier one there (objects: one per tile).
     */
    public void putTile(int offset, MapPosition mapPosition) {
        for (int i = 0; i < mapPositions.size(); i++) {
            if (mapPositions.get(i).equalsTileIndex(mapPosition)) {
                offsets.set(i, offset);
                return;
            }
        }
        addTile(offset, mapPosition);
    }

    public int size() {
        return offsets.size();
    }

    public int getOffset(int index) {
        return offsets.get(index);
    }

    public PointF getDrawPosition(int index) {
        return drawPositions.get(index);
    }
}
