/*
 * Copies the active and remaining siege counts from result.result into a caller-supplied
 * SiegeInfo. Both keys are required, and the active count is already set if reading the remaining
 * count fails.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.SiegeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetSiegeInfoParser extends JsonParserBase {
	private final SiegeInfo siegeInfo;

	public JsonGetSiegeInfoParser(SiegeInfo siegeInfo) {
		this.siegeInfo = siegeInfo;
	}
	
	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		try {
			JSONObject result = json.getJSONObject("result").getJSONObject(
					"result");
			int activeSiegesCount = result.getInt("activeSieges");
			siegeInfo.setActiveSiegesCount(activeSiegesCount);

			int remainingSiegesCount = result.getInt("remainingSieges");
			siegeInfo.setRemainingSiegesCount(remainingSiegesCount);
		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}

}
