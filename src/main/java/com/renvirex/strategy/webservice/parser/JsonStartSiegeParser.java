/*
 * Handles a start-siege response in one of two ways: an "error" object writes its message into the
 * shared StartSiegeError, and otherwise JsonFortressParser parses result.result into a Fortress
 * that getResultingFortress returns.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.StartSiegeError;
import com.renvirex.strategy.model.worldmap.Fortress;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStartSiegeParser extends JsonParserBase {
    private final StartSiegeError startSiegeError;
    private Fortress resultingFortress;

    public JsonStartSiegeParser(StartSiegeError startSiegeError) {
        this.startSiegeError = startSiegeError;
    }

    /**
     * Stays null until a successful response has been parsed, and also after an error response.
     */
    public Fortress getResultingFortress() {
        return resultingFortress;
    }

    @Override
    protected void parseJsonObject(JSONObject json) throws JsonParseException {
        try {
            // An error key that holds anything other than an object, including JSON null, makes
            // getJSONObject throw and ends in a JsonParseException.
            if (json.has("error")) {
                JSONObject error = json.getJSONObject("error");
                String message = error.getString("message");
                this.startSiegeError.setError(message);
            } else {
                JSONObject json_result = json.getJSONObject("result");
                JSONObject json_resultAttr = json_result.getJSONObject("result");
                JsonFortressParser fortressParser = new JsonFortressParser(json_resultAttr.toString());

                Fortress fortress = fortressParser.parseFortress();
                this.resultingFortress = fortress;
            }


        } catch (JSONException e) {
            throw new JsonParseException(e);
        } catch (IOException e) {
            throw new JsonParseException(e);
        }
    }
}
