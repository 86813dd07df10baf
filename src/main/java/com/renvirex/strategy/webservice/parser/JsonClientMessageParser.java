/*
 * Reads a streamed response whose top-level keys are message identifiers and turns each message
 * into its own local broadcast. The "result" and "timestamp" keys are skipped. Every other key
 * must hold an array wrapping one object. That object's tokens are written out through a
 * JsonWriter, its "result" value is taken, and it is wrapped with the key name into a small JSON
 * string sent as the "json" extra. The reader field must be set in parse before any private method
 * runs.
 */
package com.renvirex.strategy.webservice.parser;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonClientMessageParser extends JsonGsonParserBase {

    /**
     * Action of the local broadcast sent for each message; receivers must register for this exact
     * string to get the "json" extra.
     */
    public static final String CLIENT_MESSAGE_RECEIVED_EVENT = "client-message-received";

    /**
     * Parses all messages with unknown message identifier.
     *
     * @param jsonStream The JSON data to parse.
     * @throws IOException   Thrown if the JsonReader couldn't be initalized.
     * @throws JSONException Thrown if json data could not be parsed.
     */
    public void parse(InputStream jsonStream) throws Exception {
        reader = new JsonReader(new InputStreamReader(jsonStream, "UTF-8"));

        beginSkippedResultElement();
        parseRootElement();
        endSkippedResultElement();
    }

    private void parseRootElement() throws IOException, JSONException {
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            // A top-level "result" may be a scalar, an array of message objects or a single
            // object, and each shape is consumed without being delivered so the reader stays
            // positioned on the next key.
            if (isResult(name)) {
                JsonToken nextToken = reader.peek();

                if (isValue(nextToken)) {
                    reader.skipValue();
                } else if (nextToken == JsonToken.BEGIN_ARRAY) {
                    reader.beginArray();

                    // The loop stops at the first token that is not an object, and endArray then
                    // requires that token to be the array's end.
                    while (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        skipElement();  // there are multiple message objects.
                    }

                    reader.endArray();
                } else {
                    skipElement();
                }
            } else {
                if (isTimestamp(name)) {
                    reader.skipValue();
                } else {
                    parseClientMessage(name);
                }
            }
        }

        reader.endObject();
    }

    private boolean isValue(JsonToken nextToken) {
        return nextToken == JsonToken.BOOLEAN
                || nextToken == JsonToken.NULL
                || nextToken == JsonToken.NAME
                || nextToken == JsonToken.NUMBER
                || nextToken == JsonToken.STRING;
    }

    private boolean isResult(String name) {
        return name.equals("result");
    }

    private boolean isTimestamp(String name) {
        return name.equals("timestamp");
    }

    private void parseClientMessage(String messageName) throws IOException, JSONException {
        // Only one object is read from the array, so endArray fails if the array holds anything
        // after that first object.
        reader.beginArray();

        String clientMessage = getClientMessage(messageName);
        sendClientMessageReceivedNotification(clientMessage);

        reader.endArray();
    }

    private String getClientMessage(String messageName) throws IOException, JSONException {
        StringWriter writer = new StringWriter();
        transferAllReaderObjectTokens(new JsonWriter(writer));
        String jsonMessage = writer.toString();
        // For example, key "chat" holding [{"result":{"a":1}}] yields
        // {"identifier":"chat","result":{"a":1}}; a missing "result" inside the object makes
        // JSONObject.get throw JSONException.
        return '{' +
                "\"identifier\":\"" + messageName + '\"' +
                ",\"result\":" + new JSONObject(jsonMessage).get("result").toString() +
                '}';
    }

    private void sendClientMessageReceivedNotification(String clientMessage) {
        Intent intent = new Intent(CLIENT_MESSAGE_RECEIVED_EVENT);
        intent.putExtra("json", clientMessage);
        LocalBroadcastManager.getInstance(Engine.application).sendBroadcast(intent);
    }
}
