/*
 * Builds a fresh TroopMovements from the array at result.result and installs it on the shared
 * Engine.worldmap only after every entry parses, so a failure leaves the previous movements in
 * place. Entries with category ownArmy or enemyArmy are added with their source, target and
 * progress, and any other category is skipped.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.model.worldmap.TroopMovement;
import com.renvirex.strategy.model.worldmap.TroopMovements;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetTroopMovementsParser extends JsonParserBase {

	private TroopMovements troopMovements;

	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		// Replaced on each call, so movements never accumulate across parses.
		troopMovements = new TroopMovements();

		try {
			JSONArray jsonMovements = json.getJSONObject("result").getJSONArray(
					"result");

			for (int i = 0; i < jsonMovements.length(); i++) {
				JSONObject tmJSON = jsonMovements.getJSONObject(i);
				this.parseTroopMovement(tmJSON);
			}
			Engine.worldmap.setTroopMovements(this.troopMovements);
		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}

	private void parseTroopMovement(JSONObject movementJSON)
			throws JSONException {
		String category = movementJSON.getString("category");
		// Every switch branch either overwrites this value or returns, so the initial value never
		// reaches the add call.
		TroopMovement.TroopMovementType categoryType = TroopMovement.TroopMovementType.ENEMY;
		switch (category) {
		case "ownArmy":
			categoryType = TroopMovement.TroopMovementType.OWN;
			break;
		case "enemyArmy":
			categoryType = TroopMovement.TroopMovementType.ENEMY;
			break;
		default:
			return;
		}

		MapPosition sourcePosition = new MapPosition(
				movementJSON.getInt("source_position_x"),
				movementJSON.getInt("source_position_y"));
		MapPosition targetPosition = new MapPosition(
				movementJSON.getInt("target_position_x"),
				movementJSON.getInt("target_position_y"));
		TroopMovement movement = this.troopMovements
				.addAndGetTroopMovementWithType(categoryType, sourcePosition,
						targetPosition);

		// set movement progress
		this.fillProgressForMovement(movement, movementJSON);
	}

	private void fillProgressForMovement(TroopMovement movement,
			JSONObject movementJSON) throws JSONException {
		Integer timeLeft = movementJSON.getInt("progressLeft");
		// progressTotal and progressLeft are passed as the total and remaining time; the remaining
		// value is boxed into an Integer first.
		movement.setProgress(movementJSON.getInt("progressTotal"), timeLeft);
	}

}
