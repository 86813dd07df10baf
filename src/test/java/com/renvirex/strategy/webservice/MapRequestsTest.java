/*
 * Tests map requests that write into shared engine state: object data and troop movements land in
 * Engine.worldmap, which each of those tests replaces first. Region, village-add and village-info
 * requests fill the model passed to them instead. Objects are looked up through objectsForPosition
 * with map coordinates, so the assertions also check on which tiles the parsed objects are placed.
 * Error cases reuse one error holder and change the server's answer for a method with setAnswer
 * before calling again.
 */
package com.renvirex.strategy.webservice;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.controller.MainActivity;
import com.renvirex.strategy.model.*;
import com.renvirex.strategy.model.worldmap.ObjectForPosition;
import com.renvirex.strategy.model.worldmap.ResourceValue;
import com.renvirex.strategy.model.worldmap.TroopMovements;
import com.renvirex.strategy.model.worldmap.Worldmap;
import com.renvirex.strategy.webservice.request.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class MapRequestsTest extends StandInTest {
    /**
     * Method name of the object request; lastParams on it shows what the latest
     * GetWorldmapObjectData call sent.
     */
    private static final String OBJECTS = "Application.Map.Service.Map.getObjects";

    @Test
    public void worldmapObjectsFillTheWorldmap() {
        Engine.worldmap = new Worldmap();
        // Resetting the static flag makes the next request count as the first, the only one the
        // assertions expect to send worldmapquest.
        GetWorldmapObjectData.resetFirstRequestFlag();
        new GetWorldmapObjectData().execute();
        assertEquals("true", param(OBJECTS, "worldmapquest"));
        // The avatar id comes from Engine.avatarId, which is set to 1 before each test.
        assertEquals("1", param(OBJECTS, "avatar_id"));
        assertEquals("Hometown", Engine.worldmap.getOwnTown().getName());
        assertEquals(2, Engine.worldmap.getOwnVillages().size());
        ObjectForPosition enemy = Engine.worldmap.objectsForPosition(new MapPosition(158, 152));
        assertEquals("Ravenhold", enemy.getVillage().getName());
        assertEquals(6, enemy.getVillage().getOffset());
        // the camp is in the cooldown list: burning medium camp
        assertEquals(13, Engine.worldmap.objectsForPosition(new MapPosition(144, 146)).getVillage().getOffset());
        assertEquals(4, Engine.worldmap.objectsForPosition(new MapPosition(151, 147)).getResource().getAmount());
        // a foreign medium fortress covers 2x2 tiles
        assertEquals("Eaglecrest", Engine.worldmap.objectsForPosition(new MapPosition(139, 161)).getFortress().getName());

        new GetWorldmapObjectData().execute();
        // A request after the first leaves the worldmapquest key out entirely rather than sending
        // it as false.
        assertNull(server.lastParams(OBJECTS).get("worldmapquest"));

        // a root key the parser doesn't know is skipped
        server.setAnswer(OBJECTS, "{\"result\":{\"result\":{\"regions\":[1,2],\"resources\":"
                + "[{\"identifier\":\"wood\",\"position_x\":170,\"position_y\":171,\"value\":9}]}}}");
        new GetWorldmapObjectData().execute();
        // The resources key is still read; the unknown regions key does not stop parsing.
        assertEquals(9, Engine.worldmap.objectsForPosition(new MapPosition(170, 171)).getResource().getAmount());
    }

    @Test
    public void minimapRegionsAreFilledFromTheServer() {
        MinimapRegions regions = new MinimapRegions();
        new GetMinimapRegions(regions).execute();
        List<String> tags = new ArrayList<>();
        for (MinimapRegion region : regions.getRegions())
            tags.add(region.getAllianceTag());
        assertEquals(List.of("IW", "RR", "KNG"), tags);
        // The sessionhash param is the Engine.sessionHash value set before each test.
        assertEquals("hash", param("Native.Map.Service.Map.getRegionList", "sessionhash"));
    }

    @Test
    public void troopMovementsReachTheWorldmap() {
        List<TroopMovements> shown = new ArrayList<>();
        // Overriding setTroopMovements captures what GetTroopMovements hands to the worldmap, so
        // the test can inspect it.
        Engine.worldmap = new Worldmap() {
            @Override
            public void setTroopMovements(TroopMovements troopMovements) {
                shown.add(troopMovements);
            }
        };
        // Robolectric's buildActivity(...).get() creates the activity without driving it through
        // its lifecycle.
        Engine.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
        new GetTroopMovements().execute();
        assertEquals("10", param("Application.Unit.Service.Army.getMovements", "limit"));
        // the alliance army is left out
        assertEquals(1, shown.get(0).getOwnMovements().size());
        assertEquals(1, shown.get(0).getEnemyMovements().size());
    }

    @Test
    public void addVillageInfoThenAddVillageAndItsError() {
        MapPosition tile = new MapPosition(151, 149);
        AddVillageInfo info = new AddVillageInfo();
        new GetAddVillageInfo(tile, info).execute();
        assertEquals(3600, info.getDuration());
        assertEquals(2, info.getCommandoCosts());
        List<String> costs = new ArrayList<>();
        for (ResourceValue value : info.getResourceValues())
            costs.add(value.getIdentifier() + value.getAmount());
        // Costs keep the server's order of food, stone and iron, each joined with its amount.
        assertEquals(List.of("food3", "stone2", "iron1"), costs);
        assertEquals(AddVillageInfo.Warning.FOOD, info.getWarning());
        assertEquals(0.1f, info.getBonusValue(), 1e-6);
        // no resource costs at all
        AddVillageInfo free = new AddVillageInfo();
        // An empty resource object yields an empty list rather than null, and the food warning is
        // still parsed.
        server.setAnswer("Application.Map.Service.Map.getAddVillageInfo", "{\"result\":{\"result\":{\"duration\":60,"
                + "\"cost\":{\"commando\":1},\"resource\":{},\"warning\":[\"food\"]},\"timestamp\":1}}");
        new GetAddVillageInfo(tile, free).execute();
        assertTrue(free.getResourceValues().isEmpty());
        assertEquals(AddVillageInfo.Warning.FOOD, free.getWarning());

        String method = "Application.Map.Service.Map.addVillage";
        AddVillageError error = new AddVillageError();
        new AddVillage(tile, error).execute();
        assertFalse(error.hasError());
        assertEquals("151", param(method, "x"));
        assertEquals("149", param(method, "y"));
        // The error envelope's message lands in the same error holder that the first call left
        // without an error.
        server.setAnswer(method, "{\"result\":{\"result\":null,\"timestamp\":1},\"error\":{\"message\":\"max_villages\"}}");
        new AddVillage(tile, error).execute();
        assertEquals("max_villages", error.getError());
    }

    @Test
    public void infoForVillage() {
        InfoForVillage info = new InfoForVillage(201);
        new GetInfoForVillage(info).execute();
        assertEquals("201", param("Application.Map.Service.Village.getInfoForVillage", "village_id"));
        assertTrue(info.isAttackable());
        assertEquals(1, info.getCommando());
        assertFalse(info.isHasVillageAttackProtection());
        assertFalse(info.isInvalid());
    }
}
