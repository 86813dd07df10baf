/*
 * Reads a top-level boolean "result" from a sync response into the DoGoogleSyncResult given to the
 * constructor.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.DoGoogleSyncResult;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDoGoogleSyncParser extends JsonParserBase {

    private final DoGoogleSyncResult result;

    public JsonDoGoogleSyncParser(DoGoogleSyncResult result) {
        this.result = result;
    }

    /**
     * Parses the json object of a "do google sync" request and extracts the result
     */
    @Override
    protected void parseJsonObject(JSONObject jsonResultObject) throws JsonParseException {
        try {
            // Unlike the nested result.result shape in the sibling parsers, the boolean here sits
            // directly under the root "result" key.
            boolean status = jsonResultObject.getBoolean("result");

            result.setStatus(status);
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }
}
