/*
 * Holds the world map state: per-column lookups of villages, resources and fortresses keyed by map
 * x and then y, three terrain layers, and a MapSegmentManager that every add method also feeds for
 * drawing. Object refreshes are a two-step handshake. setObjectsAreLoading(true) begins segment
 * updates for the current viewport and empties the in-progress villages, setObjectsAreLoaded
 * raises a flag, and the next draw after terrain has loaded ends the update. draw renders the
 * background, segments and troop movements, then the homing arrows under a separate screen-space
 * projection. Static helpers convert between tile indices, GL coordinates on an isometric plane
 * centred at 150, and UI pixels using Engine scale and scroller offsets.
 */
package com.renvirex.strategy.model.worldmap;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLU;
import android.util.SparseArray;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.MinMaxArea;
import com.renvirex.strategy.view.HomingArrowDrawer;
import com.renvirex.strategy.view.TextureManager;
import com.renvirex.strategy.view.TroopMovementDrawer;
import com.renvirex.strategy.view.textures.WorldmapBackground;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class Worldmap {
    private final WorldmapBackground background = new WorldmapBackground();
    private final TextureManager textures = new TextureManager();
    private final TroopMovementDrawer troopMovementDrawer = new TroopMovementDrawer();
    private final HomingArrowDrawer homingArrowDrawer = new HomingArrowDrawer();

    /**
     * Rebuilt on every initialize from the shared textures and the freshly created layers, so it
     * always refers to the current layer list.
     */
    private MapSegmentManager segments;
    private ArrayList<Layer> layers;
    /**
     * Keyed by x, then y, so each position holds at most one village and a later put at the same
     * position replaces the earlier one.
     */
    private SparseArray<SparseArray<Village>> villages;
    private ArrayList<Village> ownVillages;
    private Village ownTown;
    private ArrayList<Village> villagesInProgress;
    private SparseArray<SparseArray<Resource>> resources;
    /**
     * A fortress of type 1 to 4 is stored under several positions, one for each tile it covers, so
     * a lookup at any of them finds it.
     */
    private SparseArray<SparseArray<Fortress>> fortresses;


    /**
     * GL-coordinate viewport supplied from outside; it stays null until setViewport is called, and
     * draw and getCurrentMapPosition use it without checking.
     */
    private RectF viewport;
    /**
     * Recomputed in each prepareHUD call from the current view size, so it follows screen size
     * changes.
     */
    private RectF viewportHUD;
    private boolean objectsAreLoading = false;
    private boolean hasToRecreateVillagesInProgress = false;
    /**
     * Set by setObjectsAreLoaded and cleared only by draw after terrain has loaded, so until then
     * the exchange stays pending.
     */
    private boolean exchangeObjectsAtNextDraw = false;
    private boolean terrainLoaded = false;
    private boolean visible = false;

    public Worldmap() {
        initialize();
    }

    /**
     * Replaces every collection with a new instance rather than clearing it, so lists handed out
     * earlier by the getters keep their old contents. Creates layers 0, 1 and 2. ownTown, the
     * texture manager and the drawers are left as they are.
     */
    public void initialize() {
        visible = false;
        villages = new SparseArray<SparseArray<Village>>();
        resources = new SparseArray<SparseArray<Resource>>();
        fortresses = new SparseArray<SparseArray<Fortress>>();
        villagesInProgress = new ArrayList<Village>();
        ownVillages = new ArrayList<Village>();
        layers = new ArrayList<Layer>();
        for(int i = 0; i < 3; i++){
            layers.add(new Layer(i));
        }
        segments = new MapSegmentManager(textures, layers);
        Engine.startup = true;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ArrayList<Village> getVillagesInProgress(){
        return villagesInProgress;
    }
    public ArrayList<Village> getOwnVillages(){
        return ownVillages;
    }
    public Village getOwnTown(){
        return ownTown;
    }

    public ArrayList<Layer> getLayers(){ return layers; }

    public boolean getHasToRecreateVillagesInProgress() {
        return hasToRecreateVillagesInProgress;
    }

    public void setHasToRecreateVillagesInProgress(boolean hasToRecreateVillagesInProgress) {
        this.hasToRecreateVillagesInProgress = hasToRecreateVillagesInProgress;
    }

    /**
     * The tile index is adjusted before use, and blocking is recorded on the layer before the
     * segment gets the tile. Marking content tells terrainForPosition that this position is
     * covered by at least one layer.
     */
    public void addTerrain(String tilesetName, int tileIndex, boolean isBlocking, MapPosition mapPosition, Layer layer){
        TilesetAndOffset tilesetAndOffset = Terrain.adjustedTilesetAndOffset(tilesetName, tileIndex);
        if(isBlocking){
            layer.addBlockedTile(tilesetAndOffset, mapPosition);
        }
        segments.addTerrainWithTilesetAndOffset(tilesetAndOffset, mapPosition, layer);
        layer.markContentTileAtMapPosition(mapPosition);
    }
    
    /* Segment Manager stuff*/
    public void addVillage(Village village){
        // add to villages

        int positionX = village.getMapPosition().getX();
        int positionY = village.getMapPosition().getY();
        // The column array is created the first time an x is used. A second village at the same
        // position replaces the lookup entry, but addVillageTile is still called for it.
        SparseArray<Village> villagesAtXPositions = villages.get(positionX);
        if(villagesAtXPositions == null) {
            villagesAtXPositions = new SparseArray<Village>();
            villages.put(positionX, villagesAtXPositions);
        }
        villagesAtXPositions.put(positionY, village);

        segments.addVillageTile(village);

        // Only VILLAGE_OWN and TOWN_OWN are tracked here. ownVillages is appended without a
        // duplicate check, and each TOWN_OWN village overwrites ownTown.
        if(village.getVillageType() == Village.VillageType.VILLAGE_OWN)
            ownVillages.add(village);
        else if(village.getVillageType() == Village.VillageType.TOWN_OWN)
            ownTown = village;
    }

    public void addResource(Resource resource){
        int positionX = resource.getMapPosition().getX();
        int positionY = resource.getMapPosition().getY();
        SparseArray<Resource> resourcesAtXPositions = resources.get(positionX);
        if(resourcesAtXPositions == null) {
            resourcesAtXPositions = new SparseArray<Resource>();
            resources.put(positionX, resourcesAtXPositions);
        }
        resourcesAtXPositions.put(positionY, resource);
        segments.addResourceTile(resource);
    }

    public void addFortress(Fortress fortress){
        // Fortresses of type 0 get no hit positions
        if(fortress.getType() != 0){
            addFortressAtMapPosition(fortress, fortress.getMapPosition());
            addAdditionalHitPositionsForFortress(fortress);
        }
        segments.addFortressTile(fortress);

        if(fortress.getHasRegion()){
            addRegionForFortress(fortress);
        }
    }

    private void addFortressAtMapPosition(Fortress fortress, MapPosition mapPosition){
        int positionX = mapPosition.getX();
        int positionY = mapPosition.getY();

        SparseArray<Fortress> fortressesAtXPositions = fortresses.get(positionX);
        if(fortressesAtXPositions == null) {
            fortressesAtXPositions = new SparseArray<Fortress>();
            fortresses.put(positionX, fortressesAtXPositions);
        }
        fortressesAtXPositions.put(positionY, fortress);
    }

    private void addAdditionalHitPositionsForFortress(Fortress fortress){
        ArrayList<MapPosition> additionalPositions = new ArrayList<MapPosition>();
        int positionX = fortress.getMapPosition().getX();
        int positionY = fortress.getMapPosition().getY();

        // Cases 1 and 2 add eight positions and then fall through into the three of cases 3 and 4.
        // Those three repeat earlier positions and simply overwrite the same entries, so together
        // with the origin, types 1 and 2 cover the 3x3 block from (x, y) to (x+2, y+2). Types 3
        // and 4 cover the 2x2 block, e.g. (10,20), (10,21), (11,20) and (11,21) for a fortress at
        // (10,20).
        switch (fortress.getType()){
            case 1:
            case 2:
                additionalPositions.add(new MapPosition(positionX, positionY + 1));
                additionalPositions.add(new MapPosition(positionX + 1, positionY));
                additionalPositions.add(new MapPosition(positionX, positionY + 2));
                additionalPositions.add(new MapPosition(positionX + 1, positionY + 1));
                additionalPositions.add(new MapPosition(positionX + 2, positionY));
                additionalPositions.add(new MapPosition(positionX + 1, positionY + 2));
                additionalPositions.add(new MapPosition(positionX + 2, positionY + 1));
                additionalPositions.add(new MapPosition(positionX + 2, positionY + 2));
                // falls through
            case 3:
            case 4:
                additionalPositions.add(new MapPosition(positionX, positionY + 1));
                additionalPositions.add(new MapPosition(positionX + 1, positionY));
                additionalPositions.add(new MapPosition(positionX + 1, positionY + 1));
                break;
            default:
                break;
        }

        for(MapPosition mapPosition: additionalPositions){
            addFortressAtMapPosition(fortress, mapPosition);
        }
    }

    /**
     * The max bounds are exclusive, hence the +1, so the region is a square of side 2d+1 around
     * the fortress. For bonus distance 2 at (10,10), x and y each run from 8 to 12, giving 25
     * region tiles including the fortress tile itself. Positions near the map edge can come out
     * negative and are passed on as they are.
     */
    private void addRegionForFortress(Fortress fortress){
        int minX = fortress.getMapPosition().getX() - fortress.getBonusDistance();
        int maxX = (fortress.getMapPosition().getX() + fortress.getBonusDistance()) + 1;
        int minY = fortress.getMapPosition().getY() - fortress.getBonusDistance();
        int maxY = (fortress.getMapPosition().getY() + fortress.getBonusDistance()) + 1;

        for(int x = minX; x < maxX; x++)
            for(int y = minY; y < maxY; y++){
                MapPosition mapPositionInRegion = new MapPosition(x,y);
                segments.addFortressRegionTile(fortress, mapPositionInRegion);
            }
    }

    public boolean isObjectsAreLoading() {
        return objectsAreLoading;
    }

    public void setObjectsAreLoading(boolean objectsAreLoading) {
        // Starting a load hands the current viewport to the segments and empties the in-progress
        // list. Both starting and stopping set hasToRecreateVillagesInProgress.
        if(objectsAreLoading){
            segments.beginObjectUpdatesForViewport(viewport);
            villagesInProgress.clear();
        }

        this.objectsAreLoading = objectsAreLoading;
        hasToRecreateVillagesInProgress = true;
    }

    public void setObjectsAreLoaded(){
        exchangeObjectsAtNextDraw = true;
    }

    public void setViewport(RectF viewport){
        this.viewport = viewport;
    }

    public RectF getViewport(){ return this.viewport; }

    public void addInProgressVillage(Village village){
        this.villagesInProgress.add(village);
    }

    public void setTroopMovements(TroopMovements troopMovements){
        troopMovementDrawer.updateWithTroopMovements(troopMovements);
    }

    public ObjectForPosition objectsForPosition(MapPosition mapPosition){
        ObjectForPosition objectForPosition = new ObjectForPosition();

        // Only positions 0 to 299 on both axes are looked up; outside that range the returned
        // object has nothing set by this method.
        if(mapPosition.getX() >= 0 && mapPosition.getX() < 300 &&
           mapPosition.getY() >= 0 && mapPosition.getY() < 300){
            objectForPosition.setVillage(getVillageTile(mapPosition.getX(), mapPosition.getY()));
            objectForPosition.setResource(getResourceTile(mapPosition.getX(), mapPosition.getY()));
            objectForPosition.setFortress(getFortressTile(mapPosition.getX(), mapPosition.getY()));
        }

        return objectForPosition;
    }

    private Village getVillageTile(int positionX, int positionY){
        Village village;
        SparseArray<Village> villagesAtXPositions = villages.get(positionX);
        if(villagesAtXPositions == null) {
            village = null;
        } else {
            village = villagesAtXPositions.get(positionY);
        }
        return village;
    }

    private Resource getResourceTile(int positionX, int positionY){
        Resource resource;
        SparseArray<Resource> resourcesAtXPositions = resources.get(positionX);
        if(resourcesAtXPositions == null) {
            resource = null;
        } else {
            resource = resourcesAtXPositions.get(positionY);
        }
        return resource;
    }

    private Fortress getFortressTile(int positionX, int positionY){
        Fortress fortress;
        SparseArray<Fortress> fortressesAtXPositions = fortresses.get(positionX);
        if(fortressesAtXPositions == null) {
            fortress = null;
        } else {
            fortress = fortressesAtXPositions.get(positionY); /** returns null if not found */
        }
        return fortress;
    }

    public void setTerrainLoaded(){
        terrainLoaded = true;
    }

    /**
     * Collects the blocked tile identifier from each layer that has one at a valid position. If no
     * layer has content there, or the position is invalid, UNKNOWN is added, so an invalid
     * position yields only UNKNOWN.
     */
    public BlockedTerrainTilesForPosition terrainForPosition(MapPosition mapPosition){

        BlockedTerrainTilesForPosition blockedTerrainTilesForPosition = new BlockedTerrainTilesForPosition();
        boolean layersHaveContentTileAtMapPosition = false;

        for(Layer layer: layers){
            if(mapPosition.isValid()){
                Tileset.TilesetIdentifier blockedTile = layer.getBlockedTile(mapPosition);
                if(blockedTile != Tileset.TilesetIdentifier.UNKNOWN){
                    blockedTerrainTilesForPosition.addTilesetIdentifier(blockedTile);
                }
                if(layer.hasContentTileAtMapPosition(mapPosition)){
                    layersHaveContentTileAtMapPosition = true;
                }
            }
        }

        if(!layersHaveContentTileAtMapPosition)
            blockedTerrainTilesForPosition.addTilesetIdentifier(Tileset.TilesetIdentifier.UNKNOWN);

        return blockedTerrainTilesForPosition;
    }

    /**
     * Scans the 5x5 square centred on the position, 25 cells in all. Fortresses are not included,
     * and cells outside the 300x300 bounds contribute nothing because objectsForPosition skips
     * them.
     */
    public ArrayList<Tile> objectTilesAroundMapPosition(MapPosition mapPosition){
        ArrayList<Tile> tiles = new ArrayList<Tile>();
        for(int x = (mapPosition.getX() - 2); x <= (mapPosition.getX() + 2); x++){
            for(int y = (mapPosition.getY() - 2); y <= (mapPosition.getY() + 2); y++){
                MapPosition currentPosition = new MapPosition(x, y);
                ObjectForPosition objectForPosition = objectsForPosition(currentPosition);
                if(objectForPosition.getVillage() != null){
                    tiles.add(objectForPosition.getVillage());
                }
                if(objectForPosition.getResource() != null){
                    tiles.add(objectForPosition.getResource());
                }
            }
        }
        return tiles;
    }

    /**
     * The background is drawn even before terrain has loaded. The projection push in prepareHUD
     * and the pop in cleanupHUD bracket the arrows so later frames get the map projection back.
     * Ending object updates after drawing means new objects take effect from the following frame.
     */
    public void draw(GL10 gl, boolean showsFortressRegions) {
        // Draw background first
        background.draw(gl);

        if(!terrainLoaded){
            return;
        }

        segments.drawAtViewport(gl, viewport, showsFortressRegions);
        troopMovementDrawer.draw(gl);

        prepareHUD(gl);
        homingArrowDrawer.drawWithViewport(viewport, viewportHUD, gl);
        cleanupHUD(gl);

        if(exchangeObjectsAtNextDraw){
            segments.endObjectUpdatesForViewport(viewport);
            exchangeObjectsAtNextDraw = false;
        }
    }

    /**
     * Depth testing is turned off so the arrows draw over the map. The ortho box is in
     * density-independent units, e.g. 1080x1920 pixels at density 3 gives 360x640. RectF top (0)
     * is passed as the GL bottom, so y grows upward.
     */
    private void prepareHUD(GL10 gl){
        gl.glDisable(GL10.GL_DEPTH_TEST);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        viewportHUD = new RectF(
            0,
            0,
            Engine.viewWidth / Engine.density,
            Engine.viewHeight / Engine.density
        );

        GLU.gluOrtho2D(
                gl,
                viewportHUD.left,
                viewportHUD.right,
                viewportHUD.top,
                viewportHUD.bottom);
    }

    private void cleanupHUD(GL10 gl){
        gl.glEnable(GL10.GL_DEPTH_TEST);

        //Set the projection matrix back to what it was before we called glOrtho
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // Pops the matrix pushed in prepareHUD; the two calls must stay paired or the projection
        // stack drifts each frame.
        gl.glPopMatrix();
    }

    public MinMaxArea objectsUpdateAreaForCurrentViewport(){
        return segments.objectsUpdateAreaForViewport(viewport);
    }

    public MinMaxArea visibleAreaForCurrentViewport(){
        return segments.visibleAreaForViewport(viewport);
    }

    public void invalidateAllObjects(){
        // Clears the lookups and ownVillages but not villagesInProgress or ownTown;
        // resetOwnTownAndVillages clears ownTown.
        segments.invalidateAllSegments();
        villages.clear();
        resources.clear();
        fortresses.clear();
        ownVillages.clear();
        homingArrowDrawer.invalidate();
    }

    public boolean hasInvalidObjectsAroundCurrentViewport() {
        // Before any viewport is set, this reports nothing invalid.
        if(viewport == null){
            return false;
        }
        return segments.hasInvalidObjectsAroundViewport(viewport);
    }

    public MapPosition mapPositionFromJson(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            int positionX = jsonObject.getInt("position_x");
            int positionY = jsonObject.getInt("position_y");
            return new MapPosition(positionX, positionY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void loadTextures(GL10 gl){
        textures.loadTexturesIfNotLoaded(gl);
    }

    public static PointF calculateDrawPositionForTilePosition(MapPosition mapPosition){
        PointF resultPoint = new PointF();

        // Transform the tile position into opengl coordinates
        resultPoint.x = ((float)mapPosition.getX() / 2.0f) + 150.0f - ((float)mapPosition.getY() / 2.0f);
        resultPoint.y = 150.0f - ((float)mapPosition.getX() / 4.0f) - ((float)mapPosition.getY() / 4.0f);

        return resultPoint;
    }

    public static MapPosition tileIndexForGLPoint(PointF point){
        // Algebraically these two lines invert calculateDrawPositionForTilePosition exactly. The
        // +0.5 rounds x to the nearest index, while the +1.5 shifts y by one, so the draw position
        // of (10,20), which is (145,142.5), gives fractions 10 and 20 and returns (10,21).
        float fractionIndexX = point.x + 150.0f - (2.0f * point.y);
        float fractionIndexY = 450.0f - point.x - (2.0f * point.y);
        return new MapPosition((int) Math.floor(fractionIndexX + 0.5f), (int) Math.floor(fractionIndexY + 1.5f));
    }

    public static PointF GLPointForUIPoint(PointF uiPoint){
        // Advances the scroller first so the offsets reflect any running fling or scroll
        // animation, and reads the shared Engine scale.
        Engine.scroller.computeScrollOffset();
        return GLPointForUIPoint(uiPoint, Engine.scale, Engine.scroller.getCurrX(), Engine.scroller.getCurrY());
    }

    public static PointF GLPointForUIPoint(PointF uiPoint, float scale, float currentScrollX, float currentScrollY){
        // One GL unit spans 128*scale pixels, and y is measured down from GL 150. At scale 1 with
        // no scroll, UI (256,128) becomes GL (2,149).
        float tileSize = 128.0f * scale;
        float glPointX = (uiPoint.x + scale * currentScrollX) / tileSize;
        float glPointY = 150.0f - (uiPoint.y + scale * currentScrollY) / tileSize;
        return new PointF(glPointX, glPointY);
    }

    public static PointF UIPointForGLPoint(PointF glPoint){
        Engine.scroller.computeScrollOffset();
        return UIPointForGLPoint(glPoint, Engine.scale, Engine.scroller.getCurrX(), Engine.scroller.getCurrY());
    }

    public static PointF UIPointForGLPoint(PointF glPoint, float scale, float currentScrollX, float currentScrollY){
        // The exact inverse of GLPointForUIPoint: at scale 1 with no scroll, GL (2,149) returns to
        // UI (256,128).
        float tileSize = 128.0f * scale;
        float uiPointX = (glPoint.x * tileSize - scale * currentScrollX);
        float uiPointY = (150.0f - glPoint.y) * tileSize - scale * currentScrollY;
        return new PointF(uiPointX, uiPointY);
    }

    /**
     * This method takes a gl point
     * and checks if this point is inside
     * a given viewport (also opengl coordinates).
     *  A point is drawn in the center of a tile.
     * That's why we spare the border tiles
     */
    public static boolean isTileVisibleOnScreen(PointF drawPosition, RectF viewport){
        // Null inputs give false. The one-unit margin applies only on the left and top, e.g. with
        // viewport.left 10 a point at x 9 still counts.
        return drawPosition != null &&
                viewport != null &&
                drawPosition.x >= (viewport.left - 1.0f) &&
                drawPosition.x <= viewport.right &&
                drawPosition.y >= (viewport.top - 1.0f) &&
                drawPosition.y <= viewport.bottom;
    }

    public MapPosition getCurrentMapPosition(){
        // Converts the viewport centre to a tile index, so the viewport must already be set.
        return tileIndexForGLPoint(new PointF(viewport.left + (viewport.right - viewport.left) / 2.0f, viewport.bottom + (viewport.top - viewport.bottom) / 2.0f));
    }

    public void resetOwnTownAndVillages(){
        // Leaves the village, resource and fortress lookups untouched; only the own-town and
        // own-village tracking is cleared.
        this.ownTown = null;
        ownVillages.clear();
    }
}
