package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.BuyResources;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuyResourcesParser extends JsonParserBase {

    private final BuyResources buyResources;

    public JsonBuyResourcesParser(BuyResources buyResources) {
        this.buyResources = buyResources;
    }

    /**
     * Parses the json object returned by the result of a buy resources request
     *
     * @throws JsonParseException Thrown if the json data couldn't be read
     */
    @Override
    protected void parseJsonObject(JSONObject jsonResultObject) throws JsonParseException {
        try {
            // The success flag sits two levels deep, at result.result. A missing level or a
            // non-boolean value raises JsonParseException rather than reporting failure.
            JSONObject jsonResult = jsonResultObject.getJSONObject("result");
            boolean success = jsonResult.getBoolean("result");

            buyResources.setSuccess(success);

        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }
}
