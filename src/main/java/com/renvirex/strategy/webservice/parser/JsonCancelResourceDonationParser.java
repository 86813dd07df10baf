/*
 * Reads the nested boolean at result.result of a cancel-donation response into the
 * CancelDonationResult passed to the constructor, so callers read the outcome from that object.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.CancelDonationResult;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCancelResourceDonationParser extends JsonParserBase {

    private final CancelDonationResult result;

    public JsonCancelResourceDonationParser(CancelDonationResult result) {
        this.result = result;
    }

    /**
     * parses the json returned by a cancel resource donation
     */
    @Override
    protected void parseJsonObject(JSONObject jsonData) throws JsonParseException {
        try {
            JSONObject jsonResult = jsonData.getJSONObject("result");
            boolean success = jsonResult.getBoolean("result");
            result.setSuccess(success);
        } catch (JSONException e) {
            // A missing or non-boolean field becomes a JsonParseException, so success is never set
            // from a malformed reply.
            throw new JsonParseException(e);
        }
    }
}
