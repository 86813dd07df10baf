package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.AddVillageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills AddVillageInfo from the object at result.result.
 */
public class JsonGetAddVillageInfoParser extends JsonParserBase {

    private final AddVillageInfo addVillageInfo;

    public JsonGetAddVillageInfoParser(AddVillageInfo addVillageInfo) {
        this.addVillageInfo = addVillageInfo;
    }

    /**
     * Parses the json containing infos about adding a new village (used to call the web service).
     *
     * @param jsonData Json object containing information about the add village call.
     */
    @Override
    protected void parseJsonObject(JSONObject jsonData) throws JsonParseException {
        try {
            JSONObject jsonResult = jsonData.getJSONObject("result");
            JSONObject jsonAddVillageInfo = jsonResult.getJSONObject("result");

            int duration = jsonAddVillageInfo.getInt("duration");
            addVillageInfo.setDuration(duration);

            JSONObject jsonCosts = jsonAddVillageInfo.getJSONObject("cost");
            int commando = jsonCosts.getInt("commando");
            addVillageInfo.setCommandoCosts(commando);

            JSONObject jsonResources = jsonAddVillageInfo.getJSONObject("resource");
            // Each key of "resource" is a resource name with an integer amount; an empty object
            // has no names.
            JSONArray jsonArrayNames = jsonResources.names();

            for (int i = 0; jsonArrayNames != null && i < jsonArrayNames.length(); i++) {
                String name = jsonArrayNames.getString(i);
                int value = jsonResources.getInt(name);

                // Zero and negative amounts are dropped, e.g. {"wood":120,"stone":0} adds only
                // wood with 120.
                if (value > 0) {
                    addVillageInfo.addResourceValue(name, value);
                }
            }

            // "warning" is optional. When present, it is an array of string ids, added in array
            // order.
            if (!jsonAddVillageInfo.isNull("warning")) {
                JSONArray jsonWarning = jsonAddVillageInfo.getJSONArray("warning");

                for (int i = 0; i < jsonWarning.length(); i++) {
                    String id = jsonWarning.getString(i);
                    addVillageInfo.addWarningWithId(id);
                }
            }

            // "bonus_value" is optional and is narrowed to float.
            if (!jsonAddVillageInfo.isNull("bonus_value")) {
                double bonus = jsonAddVillageInfo.getDouble("bonus_value");
                addVillageInfo.setBonusValue((float) bonus);
            }
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }
}
