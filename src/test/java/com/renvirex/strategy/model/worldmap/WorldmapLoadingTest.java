/*
 * Robolectric tests of the world map model loaded from the stub server: terrain layers, objects by
 * tile, and conversions between tile, GL and UI coordinates. The public static helpers are also
 * used by the draw test. setUpMap must come first, because it points Engine at a fresh server,
 * sets the session and avatar, and makes the new Worldmap that loadTerrain and loadObjects fill.
 * setUp runs it before every test, so no layers or objects carry over through the static
 * Engine.worldmap.
 */
package com.renvirex.strategy.model.worldmap;

import android.content.Intent;
import android.graphics.PointF;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.TestSupport;
import com.renvirex.strategy.controller.MainActivity;
import com.renvirex.strategy.view.GameRenderer;
import com.renvirex.strategy.webservice.GetWorldmapDataTask;
import com.renvirex.strategy.webservice.request.GetWorldmapObjectData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorldmapLoadingTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // The server is kept so tests can read the parameters of the requests the map sent.
        server = setUpMap();
    }

    /** The state MainActivity.onCreate and the login leave: a new map, a game server, the avatar. */
    public static StandInServer setUpMap() {
        StandInServer server = TestSupport.server();
        Engine.setupGameserverWithString(server.getUrl());
        Engine.sessionHash = "hash";
        Engine.avatarId = 1;
        Engine.allianceId = 3;
        // buildActivity(...).get() returns the activity without running onCreate, so it has no
        // info overlay yet.
        Engine.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
        Engine.worldmap = new Worldmap();
        return server;
    }

    /** Loads the raw layers as WorldmapUpdatesController.retrieveWorldmap does; returns the progress broadcasts. */
    public static List<Intent> loadTerrain() {
        // The listener is registered before the task runs, so no progress broadcast is lost.
        List<Intent> progress = TestSupport.broadcasts("strategy-loading-worldmap");
        new GetWorldmapDataTask().execute();
        // The wait is for at least five broadcasts, the steps 0, 1, 2, 3, 3 that the terrain test
        // checks.
        TestSupport.waitFor(() -> progress.size() >= 5);
        return progress;
    }

    /** Fetches the objects as WorldmapUpdatesController's objects task does. */
    public static void loadObjects() {
        // The loading flag brackets the fetch, and the map is marked loaded before that flag is
        // cleared.
        Engine.worldmap.setObjectsAreLoading(true);
        new GetWorldmapObjectData().execute();
        Engine.worldmap.setObjectsAreLoaded();
        Engine.worldmap.setObjectsAreLoading(false);
    }

    @Test
    public void terrainFromTheRawLayersGivesTheirBlockedAndContentTiles() {
        List<Integer> steps = new ArrayList<>();
        for (Intent intent : loadTerrain()) {
            steps.add(intent.getIntExtra("step", -1));
            // Each broadcast carries the same total of 3, while step counts up to it.
            assertEquals(3, intent.getIntExtra("total", -1));
        }
        assertEquals(List.of(0, 1, 2, 3, 3), steps);
        Worldmap map = Engine.worldmap;
        List<Layer> layers = map.getLayers();
        for (Layer layer : layers)
            assertTrue(layer.isLoaded());

        // the town's tile: ground, nothing blocks
        assertTrue(layers.get(0).hasContentTileAtMapPosition(new MapPosition(150, 150)));
        // hasAnyTile on the terrain means the tile is blocked; the town's tile is not blocked.
        assertFalse(map.terrainForPosition(new MapPosition(150, 150)).hasAnyTile());
        // river on layer 1, forest on layer 2, the ground below them free
        MapPosition river = new MapPosition(140, 140);
        assertTrue(map.terrainForPosition(river).hasAnyTile());
        assertEquals(Tileset.TilesetIdentifier.RIVER, layers.get(1).getBlockedTile(river));
        assertEquals(Tileset.TilesetIdentifier.UNKNOWN, layers.get(0).getBlockedTile(river));
        assertEquals(Tileset.TilesetIdentifier.FOREST, layers.get(2).getBlockedTile(new MapPosition(137, 143)));
        // mountain3 index 24 is the first mountain top; the unblocked top 25 leaves its tile free
        assertEquals(Tileset.TilesetIdentifier.MOUNTAIN_TOPS, layers.get(2).getBlockedTile(new MapPosition(162, 151)));
        assertFalse(map.terrainForPosition(new MapPosition(163, 151)).hasAnyTile());
        // no terrain there, or off the map: blocked as UNKNOWN
        MapPosition empty = new MapPosition(10, 10);
        assertFalse(layers.get(0).hasContentTileAtMapPosition(empty));
        // A tile without content counts as blocked, and so does a position off the map, such as x
        // = -1.
        assertTrue(map.terrainForPosition(empty).hasAnyTile());
        assertTrue(map.terrainForPosition(new MapPosition(-1, 5)).hasAnyTile());
    }

    @Test
    public void objectsFromTheServerAreFoundAtTheirPositions() {
        loadObjects();
        Worldmap map = Engine.worldmap;
        // The avatar id is the 1 set by setUpMap.
        assertEquals(1, server.lastParams("Application.Map.Service.Map.getObjects").get("avatar_id").getAsInt());
        // maxx is 300, which matches tile indices running 0 to 299 as in the round-trip test.
        assertEquals(300, server.lastParams("Application.Map.Service.Map.getObjects").get("maxx").getAsInt());

        Village town = map.objectsForPosition(new MapPosition(150, 150)).getVillage();
        assertEquals("Hometown", town.getName());
        assertEquals(Village.VillageType.TOWN_OWN, town.getVillageType());
        // assertSame requires the own town to be the same object as the one at its tile.
        assertSame(town, map.getOwnTown());
        Village own = map.objectsForPosition(new MapPosition(153, 148)).getVillage();
        assertEquals(Village.VillageType.VILLAGE_OWN, own.getVillageType());
        assertTrue(map.getOwnVillages().contains(own));
        // another alliance's village; an NPC camp with a repair cooldown burns
        assertEquals(6, map.objectsForPosition(new MapPosition(158, 152)).getVillage().getVillageType());
        assertEquals(13, map.objectsForPosition(new MapPosition(144, 146)).getVillage().getVillageType());

        Resource wood = map.objectsForPosition(new MapPosition(152, 151)).getResource();
        assertEquals("wood", wood.getIdentifier());
        assertEquals(3, wood.getAmount());

        assertEquals("Greyhold", map.objectsForPosition(new MapPosition(160, 140)).getFortress().getName());
        // a medium fortress covers 2x2 tiles from its position
        Fortress eaglecrest = map.objectsForPosition(new MapPosition(138, 160)).getFortress();
        // A medium fortress at (138,160) also covers (139,161) but not (140,160).
        assertSame(eaglecrest, map.objectsForPosition(new MapPosition(139, 161)).getFortress());
        assertNull(map.objectsForPosition(new MapPosition(140, 160)).getFortress());
        // A village occupies only its own tile, so the tile next to the town has no village.
        assertNull(map.objectsForPosition(new MapPosition(151, 150)).getVillage());
    }

    @Test
    public void tileGlAndUiCoordinatesRoundTrip() {
        for (MapPosition tile : new MapPosition[] {new MapPosition(0, 0), new MapPosition(299, 0),
                new MapPosition(0, 299), new MapPosition(150, 150), new MapPosition(37, 212)}) {
            PointF draw = Worldmap.calculateDrawPositionForTilePosition(tile);
            // The tile centre lies 0.5 right of and 0.25 above the draw position. For example,
            // tile (150,150) draws at (150,75), so its centre is (150.5,75.25).
            PointF centre = new PointF(draw.x + 0.5f, draw.y + 0.25f);
            assertTrue(tile.equalsTileIndex(Worldmap.tileIndexForGLPoint(centre)));
            // the diamond's right corner passes on to the right neighbour (x + 1, y - 1)
            MapPosition right = Worldmap.tileIndexForGLPoint(new PointF(centre.x + 0.6f, centre.y));
            assertTrue(new MapPosition(tile.getX() + 1, tile.getY() - 1).equalsTileIndex(right));
        }

        // a 720x1280 phone at density 2, scrolled as the app starts: the screen's top left is GL (150, 75)
        GameRenderer.calculateViewDimensions(720, 1280, 2f);
        Engine.mainActivity.getWorldmapScrolling().setupZoomAndScroll();
        assertEquals(2f, Engine.scale, 0f);
        assertPoint(150f, 75f, Worldmap.GLPointForUIPoint(new PointF(0, 0)));
        // At scale 2 there are 256 px per GL unit. So 720 px spans 720/256 = 2.8125 units in x,
        // and 1280 px spans 5 units in y, taking y from 75 down to 70.
        assertPoint(150f + 720 / 256f, 70f, Worldmap.GLPointForUIPoint(new PointF(720, 1280)));
        PointF ui = new PointF(123, 987);
        // A point converted from UI to GL and back must land where it started.
        assertPoint(ui.x, ui.y, Worldmap.UIPointForGLPoint(Worldmap.GLPointForUIPoint(ui)));
    }

    /**
     * Points are compared with a tolerance of 1e-3 for float rounding.
     */
    private static void assertPoint(float x, float y, PointF point) {
        assertEquals(x, point.x, 1e-3f);
        assertEquals(y, point.y, 1e-3f);
    }
}
