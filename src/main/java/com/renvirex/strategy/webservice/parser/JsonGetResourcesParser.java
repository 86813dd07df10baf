/*
 * Copies commando points, premium currency, population, storage limit, timed buffs and
 * per-resource amounts and income breakdowns from result.result into a caller-supplied
 * ResourcesInfo. Each of the five resources goes through updateResource, which writes the amount
 * map and the matching ResourceBalance. Every field except buffList and its entries is required,
 * and values written before a failure stay in the object.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.ResourceBalance;
import com.renvirex.strategy.model.ResourcesInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetResourcesParser extends JsonParserBase {
	private final ResourcesInfo resInfo;

	public JsonGetResourcesParser (ResourcesInfo resInfo) {
		this.resInfo = resInfo;
	}
	
	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		try {
			JSONObject result = json.getJSONObject("result").getJSONObject(
					"result");

			resInfo.setCommandoPoints(result.getInt("commando"));
			resInfo.setPremiumCurrency(result.getInt("premium"));

			// population
			JSONObject jsonPopulation = result.getJSONObject("population");
			resInfo.setPopulationLimit(jsonPopulation.getInt("limit"));
			resInfo.setPopulationFree(jsonPopulation.getInt("free"));
			resInfo.setPopulationBound(jsonPopulation.getInt("bound"));
			resInfo.setPopulationGrowth(jsonPopulation.getInt("increase"));

			// resourceList
			JSONObject jsonResourceList = result.getJSONObject("resourceList");
			resInfo.setStorageLimit(jsonResourceList.getInt("limit"));

			JSONObject jsonAmount = jsonResourceList.getJSONObject("amount");
			JSONObject jsonIncome = jsonResourceList.getJSONObject("income");
			JSONObject jsonUpkeep = jsonResourceList.getJSONObject("upkeep");

			if (result.has("buffList") && !result.isNull("buffList")) {
				JSONObject buffList = result.getJSONObject("buffList");
				if (buffList.has("commandobonus")) {
					int commandobonus = buffList.getInt("commandobonus");
					// Buff values are remaining seconds, and the 1000L makes the multiplication
					// long; for example, 3600 moves the existing date to one hour from now. The
					// date objects are changed in place, so they must already exist.
					resInfo.getCommandPointBonusDate().setTime(System.currentTimeMillis() + commandobonus * 1000L);
				}
				if (buffList.has("resourcebonus")) {
					int resourcebonus = buffList.getInt("resourcebonus");
					resInfo.getResourceBonusDate().setTime(System.currentTimeMillis() + resourcebonus * 1000L);
				}
			}

			// Food
			updateResource("food", jsonAmount, jsonIncome, jsonUpkeep);

			// Stone
			updateResource("stone", jsonAmount, jsonIncome, jsonUpkeep);

			// Wood
			updateResource("wood", jsonAmount, jsonIncome, jsonUpkeep);

			// Sulphur
			updateResource("sulphur", jsonAmount, jsonIncome, jsonUpkeep);

			// Iron
			updateResource("iron", jsonAmount, jsonIncome, jsonUpkeep);

		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}

	/**
	 * Expects a balance entry for the key to be already present in getResourceBalances; income
	 * comes from the five sub-objects basic, buff, bonus, village and tax.
	 */
	private void updateResource(String resource, JSONObject jsonAmount,
			JSONObject jsonIncome, JSONObject jsonUpkeep) throws JSONException {
		resInfo.getResourceAmount().put(resource, jsonAmount.getInt(resource));
		ResourceBalance balance = resInfo.getResourceBalances().get(resource);
		balance.setBasicIncome(jsonIncome.getJSONObject("basic").getInt(
				resource));
		balance.setBuffIncome(jsonIncome.getJSONObject("buff").getInt(resource));
		balance.setBonusIncome(jsonIncome.getJSONObject("bonus")
				.getInt(resource));
		balance.setVillageIncome(jsonIncome.getJSONObject("village").getInt(
				resource));
		balance.setTaxIncome(jsonIncome.getJSONObject("tax").getInt(resource));
		// Upkeep is stored negated, so a unit upkeep of 30 becomes -30 next to the positive income
		// parts.
		balance.setUnitUpkeep(-jsonUpkeep.getJSONObject("unit").getInt(resource));
		balance.setTaxUpkeep(-jsonUpkeep.getJSONObject("tax").getInt(resource));
	}
}
