/*
 * Turns one building JSON object into a Building and stores it in the village given to the
 * constructor. The JSON must have "identifier", "position" and "event" fields, while "level" and
 * "inprogress" are optional. The raw JSON text is kept on the building, and the building's own
 * position is the slot it is stored under in the village.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.building.Building;
import com.renvirex.strategy.model.worldmap.Village;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuildingParser {

    private final Village village;
    private final JSONObject jsonBuilding;

    public JsonBuildingParser(Village village, JSONObject jsonBuilding) {
        this.village = village;
        this.jsonBuilding = jsonBuilding;
    }

    public void parse() throws JSONException {
        Building building = Building.buildingWithId(jsonBuilding.getString("identifier"));
        building.setPosition(jsonBuilding.getInt("position"));
        building.setEvent(jsonBuilding.getString("event"));

        // org.json's isNull is true both for a missing key and for JSON null, so either case
        // leaves level or progress at whatever value Building starts with.
        if (!jsonBuilding.isNull("level")) {
            building.setLevel(jsonBuilding.getInt("level"));
        }

        if (!jsonBuilding.isNull("inprogress")) {
            building.setProgressLeft(jsonBuilding.getInt("inprogress"));
        }

        building.setJson(jsonBuilding.toString());

        village.setBuilding(building.getPosition(), building);
    }
}
