/*
 * Fills a Lottery from the overview response under result.result and uses the isPlaying flag to
 * choose which fields to read. It also provides the static card parsers that the other lottery
 * parsers reuse. When not playing it reads the next dice time and the dice cost, when playing it
 * reads the reveal cost, and it reads the card list in both cases.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.Lottery;
import com.renvirex.strategy.model.LotteryCard;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLotteryGetOverviewParser extends JsonParserBase {
	private final Lottery lottery;

    public JsonLotteryGetOverviewParser(Lottery lottery) {
    	this.lottery = lottery;
    }

	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		try {
			JSONObject json_result = json.getJSONObject("result");
			JSONObject json_resultAttr = json_result.getJSONObject("result");

			boolean isPlaying = json_resultAttr.getBoolean("isPlaying");
			lottery.setPlaying(isPlaying);

			// Branches on the value just stored in lottery, so setPlaying must run first.
			if (!lottery.isPlaying()) {
				int timeLeft = json_resultAttr.getInt("timeLeft");
				Date nextDie = new Date();
				nextDie.setTime(System.currentTimeMillis() + (timeLeft*1000));
                lottery.setNextDiceDate(nextDie);

				lottery.setDiceCost(json_resultAttr.getInt("diceCost"));
			}

			JSONObject cardList = json_resultAttr.getJSONObject("cardList");
			lottery.setCardList(parseCardList(cardList));

			if (lottery.isPlaying()) {
				lottery.setRevealCost(json_resultAttr.getInt("revealCost"));
			}

		} catch (JSONException e) {
            throw new JsonParseException(e);
		}
	}

	public static LotteryCard parseLotteryCard(JSONObject jsonCard)
			throws JSONException {

		// identifier and amount must be present or a JSONException is thrown; unitStats is
		// optional, and within it bonus is read only when it is present and not JSON null.
		LotteryCard card = new LotteryCard(jsonCard.getString("identifier"), jsonCard.getInt("amount"));

		if (jsonCard.has("unitStats")) {
			JSONObject unitStats = jsonCard.getJSONObject("unitStats");
			card.setUnitStats(unitStats.getInt("attack"), unitStats.getInt("defense"), unitStats.getInt("speed"));

			if (unitStats.has("bonus") && !unitStats.isNull("bonus")) {
				card.setBonus(unitStats.getString("bonus"));
			}
		}

		return card;
	}

	public static HashMap<String, LotteryCard> parseCardList(JSONObject cardList)
			throws JSONException {

		HashMap<String, LotteryCard> cards = new HashMap<String, LotteryCard>();

		// The map keys are the keys of cardList itself; an empty cardList gives an empty map, and
		// the order of the keys is not fixed.
		for (Iterator<String> iterator = cardList.keys(); iterator.hasNext();) {
			String cardKey = iterator.next();
			JSONObject jsonCard = cardList.getJSONObject(cardKey);
			cards.put(cardKey, parseLotteryCard(jsonCard));
		}
		return cards;
	}
}
