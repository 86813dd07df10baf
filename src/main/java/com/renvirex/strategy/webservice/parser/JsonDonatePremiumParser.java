/*
 * Applies a donate-premium response to a FortressProfile and records in DonatePremiumResult
 * whether parsing succeeded. The payload lives at result.result. It can raise the fortress bonus
 * and can replace or clear the fortress's upgrade information, using the shared upgrade parser
 * from JsonGetFortressProfileParser.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.DonatePremiumResult;
import com.renvirex.strategy.model.FortressProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDonatePremiumParser extends JsonParserBase {

    private final FortressProfile fortressProfile;
    private final DonatePremiumResult result;

    public JsonDonatePremiumParser(FortressProfile fortressProfile, DonatePremiumResult result) {
        this.fortressProfile = fortressProfile;
        this.result = result;
    }

    /**
     * parses the json returned from a donate premium request.
     */
    @Override
    protected void parseJsonObject(JSONObject jsonResultObject) throws JsonParseException {
        try {
            JSONObject jsonResult = jsonResultObject.getJSONObject("result");
            JSONObject jsonSuccess = jsonResult.getJSONObject("result");

            // When "upgraded" is false, the bonus fields are not read and the profile's bonus
            // values stay as they were.
            if (jsonSuccess.getBoolean("upgraded")) {
                fortressProfile.setBonusLevel(jsonSuccess.getInt("bonus_level"));
                fortressProfile.setBonusValue((float) jsonSuccess.getDouble("bonus_value"));
            }

            // Updated upgrade information may be sent along with the result.
            if (jsonSuccess.has("upgrade")) {
                if (jsonSuccess.isNull("upgrade")) {
                    // "upgrade":null means there is no upgrade information any more.
                    fortressProfile.resetUpgradeInfos();
                } else {
                    JsonGetFortressProfileParser.parseUpgradeInfos(jsonSuccess.getJSONObject("upgrade"), fortressProfile);
                }
            }

            result.setSuccess(true);
        } catch (JSONException e) {
            // Any JSONException, including one from the upgrade parser, ends with success false
            // instead of a JsonParseException, and profile fields set before the failure keep
            // their new values.
            result.setSuccess(false);
        }
    }
}
