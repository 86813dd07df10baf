package com.renvirex.strategy.model.worldmap;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.MinMaxArea;
import com.renvirex.strategy.view.TextureManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Splits the 300x300 map into 30x30 segments of 10x10 tiles. A segment keeps its terrain as one
 * Tileset per layer and tileset, and its objects as one Tileset each for resources, villages,
 * fortresses and fortress regions. Only the segments around the viewport are drawn.
 *
 * Object updates are double buffered: begin gives the segments around the viewport empty pending
 * sets, the objects of the response fill them, and end swaps them in and marks those segments
 * valid, unless an invalidation came in between. Objects added while no update is open go
 * straight into the drawn sets. Terrain and objects come from loader threads, begin from a timer
 * thread, drawing and end from the GL thread, so every method holds this object's lock.
 */
public class MapSegmentManager {
    private static final int MAP_SIZE = 300;
    private static final int SEGMENT_SIZE = 10;
    private static final int SEGMENTS_PER_SIDE = MAP_SIZE / SEGMENT_SIZE;
    /**
     * Tiles added around the viewport's tiles: sprites reach up to 2.4 GL units above their tile
     * and fortresses one unit below theirs.
     */
    private static final int VISIBLE_MARGIN = 5;
    /** Ring of segments beyond the visible ones whose objects are loaded too. */
    private static final int UPDATE_MARGIN_SEGMENTS = 1;

    private final TextureManager textureManager;
    private final ArrayList<Layer> layers;
    private final MapSegment[] segments = new MapSegment[SEGMENTS_PER_SIDE * SEGMENTS_PER_SIDE];
    private boolean updatingObjects = false;
    private int invalidations = 0;
    private int invalidationsAtUpdateBegin = 0;

    private static class MapObjects {
        final Tileset resources = new Tileset(Tileset.TilesetIdentifier.RESOURCES);
        final Tileset genObjects = new Tileset(Tileset.TilesetIdentifier.GEN_OBJECTS);
        final Tileset fortresses = new Tileset(Tileset.TilesetIdentifier.FORTRESSES);
        final Tileset fortressRegions = new Tileset(Tileset.TilesetIdentifier.FORTRESS_REGIONS);
    }

    private static class MapSegment {
        /** Keyed by layer index, then by tileset identifier ordinal (the atlas keys). */
        final SparseArray<SparseArray<Tileset>> terrain = new SparseArray<SparseArray<Tileset>>();
        MapObjects objects = new MapObjects();
        MapObjects pendingObjects;
        boolean valid = false;
    }

    public MapSegmentManager(TextureManager textureManager, ArrayList<Layer> layers) {
        this.textureManager = textureManager;
        this.layers = layers;
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new MapSegment();
        }
    }

    public synchronized void addTerrainWithTilesetAndOffset(TilesetAndOffset tilesetAndOffset, MapPosition mapPosition, Layer layer) {
        MapSegment segment = segmentForMapPosition(mapPosition);
        if (segment == null) {
            return;
        }
        SparseArray<Tileset> tilesets = segment.terrain.get(layer.getIndex());
        if (tilesets == null) {
            tilesets = new SparseArray<Tileset>();
            segment.terrain.put(layer.getIndex(), tilesets);
        }
        int key = tilesetAndOffset.getTilesetIdentifier().ordinal();
        Tileset tileset = tilesets.get(key);
        if (tileset == null) {
            tileset = new Tileset(tilesetAndOffset.getTilesetIdentifier());
            tilesets.put(key, tileset);
        }
        tileset.addTile(tilesetAndOffset.getOffset(), mapPosition);
    }

    public synchronized void addVillageTile(Village village) {
        MapObjects objects = objectsForMapPosition(village.getMapPosition());
        if (objects != null) {
            objects.genObjects.putTile(village.getOffset(), village.getMapPosition());
        }
    }

    public synchronized void addResourceTile(Resource resource) {
        MapObjects objects = objectsForMapPosition(resource.getMapPosition());
        if (objects != null) {
            objects.resources.putTile(resource.getOffset(), resource.getMapPosition());
        }
    }

    /**
     * The fortress type is its sprite offset.
     */
    public synchronized void addFortressTile(Fortress fortress) {
        MapObjects objects = objectsForMapPosition(fortress.getMapPosition());
        if (objects != null) {
            objects.fortresses.putTile(fortress.getType(), fortress.getMapPosition());
        }
    }

    /**
     * Region sprites: 0 for a fortress of the own alliance, 1 for another alliance's, 2 for one
     * without alliance. Positions off the map are left out.
     */
    public synchronized void addFortressRegionTile(Fortress fortress, MapPosition mapPosition) {
        MapObjects objects = objectsForMapPosition(mapPosition);
        if (objects != null) {
            int offset;
            if (fortress.isAllianceFortress()) {
                offset = 0;
            } else if (fortress.getAllianceTag() != null) {
                offset = 1;
            } else {
                offset = 2;
            }
            objects.fortressRegions.putTile(offset, mapPosition);
        }
    }

    public synchronized void beginObjectUpdatesForViewport(RectF viewport) {
        updatingObjects = true;
        invalidationsAtUpdateBegin = invalidations;
        for (MapSegment segment : segmentsInArea(objectsUpdateAreaForViewport(viewport))) {
            segment.pendingObjects = new MapObjects();
        }
    }

    public synchronized void endObjectUpdatesForViewport(RectF viewport) {
        for (MapSegment segment : segments) {
            if (segment.pendingObjects != null) {
                segment.objects = segment.pendingObjects;
                segment.pendingObjects = null;
                if (invalidations == invalidationsAtUpdateBegin) {
                    segment.valid = true;
                }
            }
        }
        updatingObjects = false;
    }

    /**
     * Drawn in this order: terrain layer by layer, fortress regions, resources, villages and
     * fortresses. With the regions overlay shown, the regions come last, over everything.
     */
    public synchronized void drawAtViewport(GL10 gl, RectF viewport, boolean showsFortressRegions) {
        if (viewport == null) {
            return;
        }
        ArrayList<MapSegment> visible = segmentsInArea(visibleAreaForViewport(viewport));
        for (Layer layer : layers) {
            for (MapSegment segment : visible) {
                SparseArray<Tileset> tilesets = segment.terrain.get(layer.getIndex());
                if (tilesets != null) {
                    textureManager.drawTerrain(gl, tilesets, viewport);
                }
            }
        }
        if (!showsFortressRegions) {
            drawFortressRegions(gl, visible, viewport);
        }
        for (MapSegment segment : visible) {
            MapObjects objects = segment.objects;
            textureManager.drawResourcesWithTileset(gl, nonEmpty(objects.resources), viewport);
            textureManager.drawGenObjectsWithTileset(gl, nonEmpty(objects.genObjects), viewport);
            textureManager.drawFortressesWithTileset(gl, nonEmpty(objects.fortresses), viewport);
        }
        if (showsFortressRegions) {
            gl.glDisable(GL10.GL_DEPTH_TEST);
            drawFortressRegions(gl, visible, viewport);
            gl.glEnable(GL10.GL_DEPTH_TEST);
        }
    }

    private void drawFortressRegions(GL10 gl, ArrayList<MapSegment> visible, RectF viewport) {
        for (MapSegment segment : visible) {
            textureManager.drawFortressRegionsWithTileset(gl, nonEmpty(segment.objects.fortressRegions), viewport);
        }
    }

    /**
     * Tiles of the whole segments around the viewport, one ring of segments beyond the visible
     * ones. Without a viewport it is the whole map.
     */
    public MinMaxArea objectsUpdateAreaForViewport(RectF viewport) {
        if (viewport == null) {
            return new MinMaxArea(0, 0, MAP_SIZE, MAP_SIZE);
        }
        MinMaxArea range = segmentRangeForArea(visibleAreaForViewport(viewport));
        return new MinMaxArea(
                clampSegment(range.getMinX() - UPDATE_MARGIN_SEGMENTS) * SEGMENT_SIZE,
                clampSegment(range.getMinY() - UPDATE_MARGIN_SEGMENTS) * SEGMENT_SIZE,
                clampSegment(range.getMaxX() + UPDATE_MARGIN_SEGMENTS) * SEGMENT_SIZE,
                clampSegment(range.getMaxY() + UPDATE_MARGIN_SEGMENTS) * SEGMENT_SIZE);
    }

    /**
     * Tiles that can show in the viewport: those of its corners plus a margin for tall sprites,
     * within the map. Without a viewport it is empty.
     */
    public MinMaxArea visibleAreaForViewport(RectF viewport) {
        if (viewport == null) {
            return new MinMaxArea(0, 0, 0, 0);
        }
        PointF[] corners = {
                new PointF(viewport.left, viewport.top),
                new PointF(viewport.right, viewport.top),
                new PointF(viewport.left, viewport.bottom),
                new PointF(viewport.right, viewport.bottom)
        };
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (PointF corner : corners) {
            MapPosition tileIndex = Worldmap.tileIndexForGLPoint(corner);
            minX = Math.min(minX, tileIndex.getX());
            minY = Math.min(minY, tileIndex.getY());
            maxX = Math.max(maxX, tileIndex.getX());
            maxY = Math.max(maxY, tileIndex.getY());
        }
        return new MinMaxArea(
                clampTile(minX - VISIBLE_MARGIN),
                clampTile(minY - VISIBLE_MARGIN),
                clampTile(maxX + 1 + VISIBLE_MARGIN),
                clampTile(maxY + 1 + VISIBLE_MARGIN));
    }

    public synchronized void invalidateAllSegments() {
        invalidations++;
        for (MapSegment segment : segments) {
            segment.valid = false;
        }
    }

    public synchronized boolean hasInvalidObjectsAroundViewport(RectF viewport) {
        for (MapSegment segment : segmentsInArea(objectsUpdateAreaForViewport(viewport))) {
            if (!segment.valid) {
                return true;
            }
        }
        return false;
    }

    /**
     * The set that objects of this position go to: the drawn one, or while an update is open the
     * pending one. Null off the map, and during an update for segments outside it (they keep what
     * they show until their own update).
     */
    private MapObjects objectsForMapPosition(MapPosition mapPosition) {
        MapSegment segment = segmentForMapPosition(mapPosition);
        if (segment == null) {
            return null;
        }
        return updatingObjects ? segment.pendingObjects : segment.objects;
    }

    private MapSegment segmentForMapPosition(MapPosition mapPosition) {
        if (!mapPosition.isValid()) {
            return null;
        }
        return segments[(mapPosition.getY() / SEGMENT_SIZE) * SEGMENTS_PER_SIDE + mapPosition.getX() / SEGMENT_SIZE];
    }

    /**
     * The segments covering a tile area, row by row.
     */
    private ArrayList<MapSegment> segmentsInArea(MinMaxArea area) {
        MinMaxArea range = segmentRangeForArea(area);
        ArrayList<MapSegment> inArea = new ArrayList<MapSegment>();
        for (int y = range.getMinY(); y < range.getMaxY(); y++) {
            for (int x = range.getMinX(); x < range.getMaxX(); x++) {
                inArea.add(segments[y * SEGMENTS_PER_SIDE + x]);
            }
        }
        return inArea;
    }

    /**
     * Segment indexes covering a tile area, max exclusive.
     */
    private static MinMaxArea segmentRangeForArea(MinMaxArea area) {
        return new MinMaxArea(
                area.getMinX() / SEGMENT_SIZE,
                area.getMinY() / SEGMENT_SIZE,
                (area.getMaxX() + SEGMENT_SIZE - 1) / SEGMENT_SIZE,
                (area.getMaxY() + SEGMENT_SIZE - 1) / SEGMENT_SIZE);
    }

    private static Tileset nonEmpty(Tileset tileset) {
        return tileset.size() > 0 ? tileset : null;
    }

    private static int clampTile(int index) {
        return Math.max(0, Math.min(MAP_SIZE, index));
    }

    private static int clampSegment(int index) {
        return Math.max(0, Math.min(SEGMENTS_PER_SIDE, index));
    }
}
