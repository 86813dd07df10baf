/*
 * Turns each entry of result.result into a Village through JsonVillageParser and adds it to the
 * shared Engine.worldmap, one entry at a time.
 */
package com.renvirex.strategy.webservice.parser;

import android.util.Log;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.model.worldmap.Village;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetVillagesParser extends JsonParserBase {
    private static final String TAG = "JsonGetVillagesParser";

    public JsonGetVillagesParser() {

    }

    @Override
    protected void parseJsonObject(JSONObject json) throws JsonParseException {
        try {
            JSONObject json_result = json.getJSONObject("result");

            JSONArray jsonArray = json_result.getJSONArray("result");
            JSONObject jsonObject;
            for (int i=0; i<jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // The entry is serialised back to text because JsonVillageParser streams from a
                // string; passing null cooldowns means no entry gets a repair cooldown.
                JsonVillageParser villageParser = new JsonVillageParser(jsonObject.toString(), null);

                try {
                    Village village = villageParser.parseVillage();
                    Engine.worldmap.addVillage(village);
                }
                catch(IOException e) {
                    Log.w(TAG, "Village could not be parsed: " + jsonObject.toString());
                    // Rethrowing as JSONException lets the outer catch wrap it into a
                    // JsonParseException; villages added before the failing entry stay in the
                    // world map.
                    throw new JSONException("Village could not be parsed: " + jsonObject.toString());
                }
            }
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }
}
