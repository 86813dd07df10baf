/*
 * Only checks that the response has a boolean "result"; its value is not used, and a missing or
 * non-boolean result raises a JsonParseException.
 */
package com.renvirex.strategy.webservice.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSendPushtokenParser extends JsonParserBase {

	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		try {
            json.getBoolean("result");
		} catch (JSONException e) {
            throw new JsonParseException(e);
        }
	}

}
