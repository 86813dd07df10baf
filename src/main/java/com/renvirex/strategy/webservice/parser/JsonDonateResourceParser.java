package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.FortressProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDonateResourceParser extends JsonParserBase {

    private final FortressProfile fortressProfile;

    public JsonDonateResourceParser(FortressProfile fortressProfile) {
        this.fortressProfile = fortressProfile;
    }

    /**
     *  Parses the json response with the result of a donate resource request.
     * @param jsonData Json data to parse.
     * @throws JsonParseException Thrown if json data could not be parsed.
     */
    @Override
    protected void parseJsonObject(JSONObject jsonData) throws JsonParseException {
        try {
            JSONObject jsonResult = jsonData.getJSONObject("result");
            // A missing or null inner "result" is accepted and leaves the donations unchanged.
            // When it is present, it must be an array.
            if (jsonResult.has("result") && !jsonResult.isNull("result")) {
                JSONArray jsonDonationArray = jsonResult.getJSONArray("result");
                JsonGetFortressProfileParser.parseDonations(jsonDonationArray, fortressProfile);
            }
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }
}
