/*
 * Scans the top-level keys of a streamed response for an "error" object and acts on its "message"
 * type. A version error shows a forced update notice, a session timeout reloads the main web view,
 * and every other type goes out as a "game-error" local broadcast. A banned account also gets the
 * ban details added to that broadcast. Reading stops as soon as a "result" key is met.
 */
package com.renvirex.strategy.webservice.parser;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.controller.ForcedUpdateNotice;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonErrorResultParser extends JsonGsonParserBase {

    /**
     * Parses an error message and sends a broadcast notification about it
     * @param json The json data stream to parse.
     * @throws IOException Thrown if the JsonReader could not be instantiated.
     * @throws JSONException Thrown if the json data could not be parsed.
     */
    public void parse(InputStream json) throws Exception {
        reader = new JsonReader(new InputStreamReader(json, "UTF-8"));
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (isError(name)) {
                parseError();
            } else if (isResult(name)) {
                // Returning here leaves the rest of the object, including its closing brace,
                // unread, so an "error" key is handled only when it comes before "result".
                return;
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    private boolean isError(String name) {
        return name.equals("error");
    }

    private boolean isResult(String name) {
        return name.equals("result");
    }

    private void parseError() throws IOException, JSONException {
        String error = getError();
        JSONObject jsonError = new JSONObject(error);
        String type = jsonError.getString("message");

        switch (type) {
            case "unsupported_version":
                // Posting to a Handler on the main looper runs the UI work on the main thread
                // whatever thread is parsing.
                new Handler(Looper.getMainLooper()).post(() -> new ForcedUpdateNotice().show());
                break;

            case "sessiontimeout":
                new Handler(Looper.getMainLooper()).post(() -> Engine.mainActivity.reloadWebView());
                break;

            default:
                Intent intent = new Intent("game-error");
                intent.putExtra("type", type);

                if (type.equals("account_banned")) {
                    JSONObject data = jsonError.getJSONObject("data");
                    JSONObject message = data.getJSONObject("message");
                    intent.putExtra("reason", message.getString("reason"));
                    // The extra is named "accountid", but the JSON key read is "accountId". A
                    // missing end timestamp or account id arrives as 0, while a missing "data",
                    // "message" or "reason" throws JSONException.
                    intent.putExtra("endtimestamp", message.optInt("endtimestamp", 0));
                    intent.putExtra("accountid", message.optInt("accountId", 0));
                }

                LocalBroadcastManager.getInstance(Engine.application).sendBroadcast(intent);

                break;
        }
    }

    private String getError() throws IOException {
        StringWriter errorWriter = new StringWriter();
        transferAllReaderObjectTokens(new JsonWriter(errorWriter));
        return errorWriter.toString();
    }
}
