/*
 * Fills a caller-supplied NotificationSettings from a settings response, reading four interval
 * values and a list of range values under result.notification. Any missing key or wrong type ends
 * the parse with a JsonParseException, and setters that ran before the failure keep their values.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.NotificationSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetUserSettingsParser extends JsonParserBase {
    private final NotificationSettings notificationSettings;

    public JsonGetUserSettingsParser(NotificationSettings notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

    @Override
    protected void parseJsonObject(JSONObject json) throws JsonParseException {
        try {
            JSONObject json_result = json.getJSONObject("result");
            JSONObject json_notification = json_result.getJSONObject("notification");

            JSONObject json_intervals = json_notification.getJSONObject("interval");
            notificationSettings.setPersonal(json_intervals.getInt("personal"));
            notificationSettings.setAlliance(json_intervals.getInt("alliance"));
            notificationSettings.setProgress(json_intervals.getInt("progress"));
            notificationSettings.setCombat(json_intervals.getInt("combat"));

            // Each range is appended to the list that getRanges returns; nothing here clears that
            // list first, so parsing twice into the same settings adds the values again.
            JSONArray json_ranges = json_notification.getJSONArray("ranges");
            for (int i = 0; i < json_ranges.length(); ++i) {
                int range = json_ranges.getInt(i);
                notificationSettings.getRanges().add(range);
            }

        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }

}
