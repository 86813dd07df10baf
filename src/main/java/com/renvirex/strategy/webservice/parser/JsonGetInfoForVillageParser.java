/*
 * Fills a caller-supplied InfoForVillage from result.result. The attackable flag and the two
 * protection flags are required, while the attack cooldown and the commando cost are set only when
 * not null. On any JSON error the object is marked invalid before the exception is rethrown, so
 * callers can check that flag even though earlier fields may already be written.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.InfoForVillage;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetInfoForVillageParser extends JsonParserBase {
	private final InfoForVillage infoForVillage;
	
	public JsonGetInfoForVillageParser (InfoForVillage infoForVillage) {
		this.infoForVillage = infoForVillage;
	}
	
	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {

		try {
			JSONObject result = json.getJSONObject("result")
					.getJSONObject("result");
			boolean attackable = result.getBoolean("attackable");
			infoForVillage.setAttackable(attackable);
			if (result.isNull("attack_cooldown") == false) {
				int cooldown = result.getInt("attack_cooldown");
				infoForVillage.setCooldown(cooldown);
			}
			if (result.isNull("commando") == false) {
				// A non-null commando object must contain a cost object; only the cost's own
				// commando value may be null.
				JSONObject commandoCost = result.getJSONObject("commando").getJSONObject("cost");
				if (commandoCost.isNull("commando") == false) {
					int commando = commandoCost.getInt("commando");
					infoForVillage.setCommando(commando);
				}
			}
			boolean hasAvatarAttackProtection = result.getBoolean("has_avatar_attack_protection");
			infoForVillage.setHasAvatarAttackProtection(hasAvatarAttackProtection);

			boolean hasVillageAttackProtection = result.getBoolean("has_village_attack_protection");
			infoForVillage.setHasVillageAttackProtection(hasVillageAttackProtection);
		} catch (JSONException e) {
			infoForVillage.setInvalid(true);
			throw new JsonParseException(e);
		}
	}
}
