/*
 * Loads the bundled JSON config straight into Engine's static fields in one call; the class keeps
 * no state, so its results are seen only through Engine.
 */
package com.renvirex.strategy;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the config file that ships with the app (assets/config.json): the build target, the
 * login server, the tracking server, the dev servers and the HTTP auth pair.
 */
public class ConfigParser {
    private static final String CONFIG_FILE = "config.json";

    public void parseConfigFile(Context context) {
        try {
            InputStream inputStream = context.getAssets().open(CONFIG_FILE);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            JSONObject config = new JSONObject(new String(buffer, "UTF-8"));
            Engine.buildTarget = config.getString("buildTarget");
            // Sets both the raw string and the parsed URL; a malformed URL leaves
            // Engine.loginserver null without stopping the parse.
            Engine.setupLoginserverWithString(config.getString("loginserver"));
            Engine.trackingserver = config.getString("trackingserver");

            JSONArray devServers = config.getJSONArray("devServers");
            // Cleared first so that parsing again replaces the list rather than appending to it.
            Engine.devServers.clear();
            for (int i = 0; i < devServers.length(); i++)
                Engine.devServers.add(devServers.getString(i));

            Engine.authenticate = config.getBoolean("authenticate");
            Engine.requestUsername = config.getString("requestUsername");
            Engine.requestPassword = config.getString("requestPassword");
        } catch (IOException | JSONException e) {
            // A missing key or a wrong type throws at that key, so fields set before it keep their
            // new values and later ones keep their old ones.
            e.printStackTrace();
        }
    }
}
