/*
 * Reads one double from result.result and stores it in the static Engine.goldToResourceFactor, so
 * the value is shared globally rather than held by the parser.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.Engine;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetGoldToResourceFactorParser extends JsonParserBase {

	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		try {
			Engine.goldToResourceFactor = json.getJSONObject("result").getDouble("result");
		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}

}
