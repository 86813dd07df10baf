package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.AddVillageError;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonAddVillageParser extends JsonParserBase {

    private final AddVillageError addVillageError;

    public JsonAddVillageParser(AddVillageError addVillageError) {
        this.addVillageError = addVillageError;
    }

    /**
     * Parses the error message in case the user doesnt have enough colonize points, the max number of villages is
     * reached or something else happened.
     *
     * @throws JsonParseException Thrown if json error message couldn't be read
     */
    @Override
    protected void parseJsonObject(JSONObject jsonStatus) throws JsonParseException {
        // Without an "error" key this method sets nothing on addVillageError.
        if (jsonStatus.has("error")) {
            try {
                // "error" must be an object with a string "message"; any other shape is rethrown
                // as a JsonParseException.
                JSONObject jsonError = jsonStatus.getJSONObject("error");
                String text = jsonError.getString("message");
                addVillageError.setError(text);
            } catch (JSONException e) {
                throw new JsonParseException(e.getMessage(), e.getCause());
            }
        }
    }
}
