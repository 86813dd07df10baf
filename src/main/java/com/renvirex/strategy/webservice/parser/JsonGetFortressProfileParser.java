/*
 * Fills a caller-supplied FortressProfile from a response nested as result.result. The nested
 * object is handed as text to JsonFortressParser to build the Fortress itself. Optional fields are
 * then copied only when present and not null, and values counted in remaining seconds become
 * absolute Dates by adding them to the current clock. The public static helpers parseUpgradeInfos
 * and parseDonations work on any profile and are also used here for the upgrade and donations
 * keys. Any JSONException or IOException surfaces as JsonParseException.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.FortressDonation;
import com.renvirex.strategy.model.FortressProfile;
import com.renvirex.strategy.model.FortressUpgradeInfos;
import com.renvirex.strategy.model.worldmap.Fortress;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetFortressProfileParser extends JsonParserBase {
	/**
	 * Caller-owned profile that parseJsonObject mutates in place; nothing is returned.
	 */
	private final FortressProfile fortressProfile;

	public JsonGetFortressProfileParser(FortressProfile fortressProfile) {
		this.fortressProfile = fortressProfile;
	}

	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		try {
			// Both levels must exist; getJSONObject throws for a missing or non-object key, which
			// becomes JsonParseException.
			JSONObject result = json.getJSONObject("result").getJSONObject(
					"result");
			// The whole nested object is reserialized because the fortress parser takes text; it
			// reads the same object the optional fields below come from.
			JsonFortressParser jsonFortressParser = new JsonFortressParser(
					result.toString());
			Fortress fortress = jsonFortressParser.parseFortress();
			fortressProfile.setFortress(fortress);
			// has plus isNull means that both an absent key and an explicit JSON null leave the
			// profile's earlier value untouched.
			if (result.has("missing_spy") && !result.isNull("missing_spy")) {
				fortressProfile.setMissingSpyCount(result
						.getInt("missing_spy"));
			}
			if (result.has("attacker_spy_amount")
					&& !result.isNull("attacker_spy_amount")) {
				fortressProfile.setAttackerSpyAmount(result
						.getInt("attacker_spy_amount"));
			}
			if (result.has("defender_spy_amount")
					&& !result.isNull("defender_spy_amount")) {
				fortressProfile.setDefenderSpyAmount(result
						.getInt("defender_spy_amount"));
			}
			if (result.has("garrisoned_units_amount")
					&& !result.isNull("garrisoned_units_amount")) {
				fortressProfile.setGarrisonedUnits(result
						.getInt("garrisoned_units_amount"));
			}
			if (result.has("remaining_siege_time")
					&& !result.isNull("remaining_siege_time")) {
				Date nextSiege = new Date();
				// Seconds are turned into a millisecond offset from now, so a value of 90 gives a
				// date 90000 ms ahead.
				nextSiege.setTime(System.currentTimeMillis() + result.getInt("remaining_siege_time") * 1000);
				fortressProfile.setNextSiegeDate(nextSiege);
			}
			if (result.has("attacker_support_bonus")
					&& !result.isNull("attacker_support_bonus")) {
				// The attacker bonus is stored as the own support bonus and the defender bonus as
				// the target bonus, each narrowed from double to float.
				fortressProfile.setOwnSupportBonus((float) result
						.getDouble("attacker_support_bonus"));
			}
			if (result.has("defender_support_bonus")
					&& !result.isNull("defender_support_bonus")) {
				fortressProfile.setTargetSupportBonus((float) result
						.getDouble("defender_support_bonus"));
			}
			if (result.has("tax_revenues")
					&& !result.isNull("tax_revenues")) {
				// isNull is true both for a missing key and for JSON null, so either case leaves
				// that resource's previous map entry in place.
				JSONObject tax_revenues = result.getJSONObject("tax_revenues");
				if (!tax_revenues.isNull("food"))
				fortressProfile.getTaxRevenues().put("food", tax_revenues.getInt("food"));
				if (!tax_revenues.isNull("stone"))
					fortressProfile.getTaxRevenues().put("stone", tax_revenues.getInt("stone"));
				if (!tax_revenues.isNull("wood"))
					fortressProfile.getTaxRevenues().put("wood", tax_revenues.getInt("wood"));
				if (!tax_revenues.isNull("iron"))
					fortressProfile.getTaxRevenues().put("iron", tax_revenues.getInt("iron"));
				if (!tax_revenues.isNull("sulphur"))
					fortressProfile.getTaxRevenues().put("sulphur", tax_revenues.getInt("sulphur"));
			}
			// Only presence is checked here, so getInt on an explicit null throws and ends the
			// parse as JsonParseException.
			if (result.has("premium")) {
				fortressProfile.setPremium(result.getInt("premium"));
			}
			if (result.has("upgrade") && !result.isNull("upgrade")) {
				parseUpgradeInfos(result.getJSONObject("upgrade"), fortressProfile);
			}
			if (result.has("donations") && !result.isNull("donations")) {
				parseDonations(result.getJSONArray("donations"), fortressProfile);
			}

		} catch (JSONException e) {
			// JSON structure errors are rethrown, and so is an IOException from the fortress parser.
			throw new JsonParseException(e);
		} catch (IOException e) {
			throw new JsonParseException(e);
		}
	}

	/**
	 * Clears the profile's donation list and then refills it, so an empty array leaves it empty.
	 * Each entry needs id, avatar_name, avatar_id, identifier, value, progressLeft and
	 * progressTotal; a missing key throws and leaves the list partly filled.
	 */
	public static void parseDonations(JSONArray jsonDonations, FortressProfile fortressProfile) throws JSONException {
		fortressProfile.getDonations().clear();
		for (int i=0; i<jsonDonations.length(); i++) {
			JSONObject jsonDonation = jsonDonations.getJSONObject(i);
			int id = jsonDonation.getInt("id");
			String avatarName = jsonDonation.getString("avatar_name");
			int avatarId = jsonDonation.getInt("avatar_id");
			String identifier = jsonDonation.getString("identifier");
			int amount = jsonDonation.getInt("value");

			int progressLeft = jsonDonation.getInt("progressLeft");
			int progressTotal = jsonDonation.getInt("progressTotal");
			Date startDate = new Date();
			// Start is now minus elapsed seconds. For example, progressTotal 600 and progressLeft
			// 200 give 400 s elapsed, so the start is 400000 ms ago and the finish below is 200000
			// ms ahead.
			startDate.setTime(System.currentTimeMillis() - ((progressTotal - progressLeft) * 1000));
			Date finishDate = new Date();
			finishDate.setTime(System.currentTimeMillis() + progressLeft * 1000);

			FortressDonation donation = new FortressDonation(id, avatarName, avatarId, identifier, amount, startDate, finishDate);
			fortressProfile.getDonations().add(donation);
		}
	}

	/**
	 * All three keys are required; the JSON key missing_resource feeds the missing_resources
	 * value.
	 */
	public static void parseUpgradeInfos(JSONObject jsonUpgradeInfos, FortressProfile fortressProfile) throws JSONException {
		float new_bonus = (float)jsonUpgradeInfos.getDouble("new_bonus");
		int missing_resources = jsonUpgradeInfos.getInt("missing_resource");
		int missing_premium = jsonUpgradeInfos.getInt("missing_premium");
		fortressProfile.setUpgradeInfos(new FortressUpgradeInfos(new_bonus, missing_resources, missing_premium));

	}
}
