/*
 * Splits a navigator response nested as result.result into an own town, a list of own or
 * in-progress villages, a list of fortresses and an attack-protection flag, which callers read
 * back through the getters after parsing. Villages come first: each entry is reserialized for
 * JsonVillageParser and then enriched from its raw JSON. Fortresses follow through
 * JsonFortressParser. A village or fortress that fails to parse raises JSONException, which
 * surfaces as JsonParseException, while errors in the extended village fields are only printed.
 */
package com.renvirex.strategy.webservice.parser;

import android.util.Log;

import com.renvirex.strategy.model.building.Building;
import com.renvirex.strategy.model.worldmap.Fortress;
import com.renvirex.strategy.model.worldmap.Village;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetNavigatorVillagesParser extends JsonParserBase {
	private static final String TAG = "JsonGetVillagesParser";

	/**
	 * Stays null if no entry has type TOWN_OWN; if several do, the last one wins.
	 */
	private Village town;
	/**
	 * The lists are final and never cleared, so parsing again with the same instance appends to
	 * the earlier results.
	 */
	private final ArrayList<Village> villages = new ArrayList<Village>();
	private final ArrayList<Fortress> fortresses = new ArrayList<Fortress>();
	private boolean hasAttackProtection = false;

	public Village getTown() {
		return town;
	}

	public ArrayList<Village> getVillages() {
		return villages;
	}

	public ArrayList<Fortress> getFortresses() {
		return fortresses;
	}

	public boolean isHasAttackProtection() {
		return hasAttackProtection;
	}

	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		try {
			// get result
			JSONObject result = json.getJSONObject("result").getJSONObject(
					"result");
			parseVillages(result);
			parseFortresses(result);
			// Read after both lists are filled, so a missing flag fails the parse even though the
			// lists are already populated.
			hasAttackProtection = result.getBoolean("hasAttackProtection");
		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}

	private void parseVillages(JSONObject result) throws JSONException {
		JSONArray villageArray = result.getJSONArray("villageList");

		for (int i = 0; i < villageArray.length(); i++) {
			JSONObject villageJson = villageArray.getJSONObject(i);

			// create and parse village
			JsonVillageParser parser = new JsonVillageParser(
					villageJson.toString(), null);
			try {
				Village village = parser.parseVillage();
				// types 4 and 7 are listed as villages, type 0 is the town
				if (village.getVillageType() == Village.VillageType.VILLAGE_OWN
						|| village.getVillageType() == Village.VillageType.VILLAGE_INPROGRESS) {
					villages.add(village);
				} else if (village.getVillageType() == Village.VillageType.TOWN_OWN) {
					town = village;	
				}
				parseExtendedVillageJson(villageJson, village);
			} catch (IOException e) {
				Log.w(TAG,
						"Village could not be parsed: "
								+ villageJson.toString());
				// The IOException is converted to JSONException so that the single catch in
				// parseJsonObject turns it into JsonParseException.
				throw new JSONException("Village could not be parsed: "
						+ villageJson.toString());
			}
		}
	}
	
	/**
	 * Fields are applied in order, and the first JSON error stops the rest. For example, a missing
	 * garrison_count leaves idle and the buildings unset, and the error is only printed, not
	 * rethrown.
	 */
	private void parseExtendedVillageJson(JSONObject villageJson, Village village) {
		try {
			//parse morale
			if (!villageJson.isNull("morale")) {
				int morale = villageJson.getInt("morale");
				village.setMorale(morale);
			}
			
			//garrison count
			int garrison = villageJson.getInt("garrison_count");
			village.setGarrisonCount(garrison);
			
			// attack_countdown
			if (!villageJson.isNull("attack_countdown")) {
				long attack_arrival = villageJson
						.getLong("attack_countdown") * 1000;
				Date now = new Date();
				Date arrival = new Date(now.getTime() + attack_arrival);
				village.setEnemyAttackArrival(arrival);
			}

			boolean idle = villageJson.getBoolean("idle");
			village.setIdle(idle);

			JSONArray buildingArray = villageJson
					.getJSONArray("buildingList");
			if (buildingArray != null) {
				for (int i = 0; i < buildingArray.length(); i++) {
					// create and parse building
					JSONObject building = buildingArray.getJSONObject(i);
					Building buildingModel = Building
							.buildingWithId(building.getString("identifier"));
					if (!building.isNull("status"))
						buildingModel.setStatus(building.getString("status"));
					if (!building.isNull("level"))
						buildingModel.setLevel(Integer.parseInt(building
								.getString("level")));
					// Buildings are placed by their index in buildingList; level arrives as a
					// string and is parsed to an int.
					village.setBuilding(i, buildingModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseFortresses(JSONObject result) throws JSONException {
		JSONArray fortressArray = result.getJSONArray("fortressList");

		for (int i = 0; i < fortressArray.length(); i++) {
			JSONObject fortressJson = fortressArray.getJSONObject(i);

			// create and parse fortress
			JsonFortressParser parser = new JsonFortressParser(
					fortressJson.toString());
			try {
				Fortress fortress = parser.parseFortress();
				fortresses.add(fortress);
			} catch (IOException e) {
				Log.w(TAG,
						"Fortress could not be parsed: "
								+ fortressJson.toString());
				throw new JSONException("Fortress could not be parsed: "
						+ fortressJson.toString());
			}
		}
	}
}
