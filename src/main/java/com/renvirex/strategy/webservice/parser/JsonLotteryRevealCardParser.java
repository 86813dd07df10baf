/*
 * Stores the card revealed by a lottery response, parsed with the shared card parser, into the
 * given Lottery together with the new reveal cost.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.Lottery;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLotteryRevealCardParser extends JsonParserBase {
	private final Lottery lottery;

	public JsonLotteryRevealCardParser(Lottery lottery) {
		this.lottery = lottery;
	}

	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		try {
			JSONObject json_result = json.getJSONObject("result");
			JSONObject json_resultAttr = json_result.getJSONObject("result");

			JSONObject card = json_resultAttr.getJSONObject("card");
			lottery.setRevealedCard(JsonLotteryGetOverviewParser.parseLotteryCard(card));

			// Runs after the card is set, so if revealCost is missing the revealed card has
			// already been stored.
			lottery.setRevealCost(json_resultAttr.getInt("revealCost"));

		} catch (JSONException e) {
            throw new JsonParseException(e);
		}
	}
}
