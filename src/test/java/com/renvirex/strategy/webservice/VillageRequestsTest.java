/*
 * Tests village requests; the first test needs its calls in order. GetVillages fills a fresh
 * Engine.worldmap with the own town and villages, and the building requests then fill those same
 * Village objects. GetNavigatorVillages instead keeps its town, villages and fortresses on the
 * request itself, read through its getters after execute.
 */
package com.renvirex.strategy.webservice;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.model.worldmap.Village;
import com.renvirex.strategy.model.worldmap.Worldmap;
import com.renvirex.strategy.webservice.request.*;

import org.junit.Test;

import static org.junit.Assert.*;

public class VillageRequestsTest extends StandInTest {

    @Test
    public void ownVillagesAndTheirBuildings() {
        Engine.worldmap = new Worldmap();
        new GetVillages().execute();
        Village town = Engine.worldmap.getOwnTown();
        assertEquals("Hometown", town.getName());
        assertEquals(2, Engine.worldmap.getOwnVillages().size());

        new GetTownBuildings(town).execute();
        // Buildings are looked up by slot index; slot 10 of the town holds the castle.
        assertEquals("castle", town.getBuilding(10).getIdentifier());
        assertEquals(5, town.getBuilding(0).getLevel());
        assertTrue(town.getBuilding(3).isInProgress());
        Village village = Engine.worldmap.getOwnVillages().get(0);
        new GetVillageBuildings(village).execute();
        // The village id sent belongs to the first own village that GetVillages put on the
        // worldmap, 102.
        assertEquals("102", param("Application.Map.Service.Village.getBuildings", "village_id"));
        assertEquals(3, village.getBuildingCount());
        assertEquals("resource_food", village.getBuilding(2).getIdentifier());
    }

    @Test
    public void navigatorListsTownVillagesAndFortresses() {
        GetNavigatorVillages request = new GetNavigatorVillages();
        request.execute();
        Village town = request.getTown();
        assertEquals(250, town.getGarrisonCount());
        assertEquals("upgrade", town.getBuilding(2).getStatus());
        assertEquals(3, town.getBuilding(2).getLevel());
        Village attacked = request.getVillages().get(0);
        assertEquals(90, attacked.getMorale());
        long arrival = attacked.getEnemyAttackArrival().getTime() - System.currentTimeMillis();
        // The enemy arrival lies about five minutes ahead; the window leaves ten seconds for the
        // test to run.
        assertTrue(arrival > 290000 && arrival <= 300000);
        assertTrue(request.getVillages().get(1).isIdle());
        assertEquals("Greyhold", request.getFortresses().get(0).getName());
        assertFalse(request.isHasAttackProtection());
    }
}
