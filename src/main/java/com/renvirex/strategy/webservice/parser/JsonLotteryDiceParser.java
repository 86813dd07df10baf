/*
 * Updates a Lottery from a dice response with the next dice time, the dice cost and the card list,
 * all read from result.result.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.Lottery;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLotteryDiceParser extends JsonParserBase {
	private final Lottery lottery;

    public JsonLotteryDiceParser(Lottery lottery) {
    	this.lottery = lottery;
    }

	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		try {
			JSONObject json_result = json.getJSONObject("result");
			JSONObject json_resultAttr = json_result.getJSONObject("result");

            int timeLeft = json_resultAttr.getInt("timeLeft");
            Date nextDie = new Date();
            // timeLeft is in seconds; for example, 90 puts the next dice 90000 ms after the
            // current time.
            nextDie.setTime(System.currentTimeMillis() + (timeLeft*1000));
            lottery.setNextDiceDate(nextDie);
            lottery.setDiceCost(json_resultAttr.getInt("diceCost"));

			JSONObject cardList = json_resultAttr.getJSONObject("cardList");
			// Card parsing is shared with the overview parser, so both responses build cards the
			// same way.
			lottery.setCardList(JsonLotteryGetOverviewParser.parseCardList(cardList));
		} catch (JSONException e) {
            throw new JsonParseException(e);
		}
	}
}
