package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.worldmap.Village;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses result.result as an array of building objects. Each one is stored in the village through
 * JsonBuildingParser.
 */
public class JsonGetBuildings extends JsonParserBase {

    private final Village village;

    public JsonGetBuildings(Village village) {
        this.village = village;
    }

    /**
     * Parses the buildings in a json object (real json object with name and content, not a string!) and assigns them to
     * the given village.
     *
     * @throws JsonParseException Thrown if the json data could not be parsed.
     */
    @Override
    protected void parseJsonObject(JSONObject jsonResponse) throws JsonParseException {
        try {
            JSONObject jsonResult = jsonResponse.getJSONObject("result");
            JSONArray buildings = jsonResult.getJSONArray("result");

            parseBuildings(buildings);
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }

    private void parseBuildings(JSONArray buildings) throws JSONException {
        // Buildings are applied in array order. A failing element aborts the loop, and buildings
        // before it stay set on the village.
        for (int i = 0; i < buildings.length(); i++) {
            JSONObject jsonBuilding = buildings.getJSONObject(i);
            parseBuilding(jsonBuilding);
        }
    }

    private void parseBuilding(JSONObject jsonBuilding) throws JSONException {
        // A new JsonBuildingParser is created per element because it holds the JSON of a single
        // building.
        new JsonBuildingParser(village, jsonBuilding).parse();
    }
}
