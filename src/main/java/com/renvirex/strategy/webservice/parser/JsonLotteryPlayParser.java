/*
 * Reads only the reveal cost from result.result of a lottery play response into the given Lottery;
 * a missing value raises a JsonParseException.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.Lottery;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLotteryPlayParser extends JsonParserBase {
	private final Lottery lottery;

    public JsonLotteryPlayParser(Lottery lottery) {
    	this.lottery = lottery;
    }

	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		try {
			JSONObject json_result = json.getJSONObject("result");
			JSONObject json_resultAttr = json_result.getJSONObject("result");

			// All other fields in the response are ignored.
			lottery.setRevealCost(json_resultAttr.getInt("revealCost"));
		} catch (JSONException e) {
            throw new JsonParseException(e);
		}
	}
}
