package com.renvirex.strategy;

import android.content.res.AssetManager;

import com.renvirex.strategy.webservice.parser.JsonLocaleParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The app's texts in the device language (Engine.locale), read from assets/locale/<language>.json
 * ({"data":{key:text}}). A language without a file gets the English one.
 */
public class Localization {
    private static final String LOCALE_DIR = "locale";
    private static final String FALLBACK_LANGUAGE = "en";
    /**
     * Server error texts share their keys with the error screen (ErrorActivity): the error E has
     * the key "error.server.message.E".
     */
    private static final String SERVER_ERROR_PREFIX = "error.server.message.";

    /**
     * Empty until initialize has run, so every lookup before then gives its key back.
     */
    private static LocaleValues values = new LocaleValues();

    /**
     * Loads the texts; the previous ones stay if the file cannot be read.
     */
    public static void initialize() {
        AssetManager assets = Engine.application.getAssets();
        LocaleValues loaded = new LocaleValues();
        try {
            String language = Engine.locale.getLanguage();
            if (!Arrays.asList(assets.list(LOCALE_DIR)).contains(language + ".json")) {
                language = FALLBACK_LANGUAGE;
            }
            InputStream inputStream = assets.open(LOCALE_DIR + "/" + language + ".json");
            try {
                new JsonLocaleParser(inputStream, loaded).parse();
            } finally {
                // JsonLocaleParser leaves the stream open.
                inputStream.close();
            }
            values = loaded;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A key without a text is returned as it is; ErrorActivity compares the result with the key to
     * find missing texts.
     */
    public static String localizedStringForId(String key) {
        String text = values.stringForKey(key);
        return text != null ? text : key;
    }

    /**
     * An error without a text of its own gets the unknown error's text.
     */
    public static String localizedServerError(String error) {
        String key = SERVER_ERROR_PREFIX + error;
        String text = localizedStringForId(key);
        return text.equals(key) ? localizedStringForId(SERVER_ERROR_PREFIX + "unknown") : text;
    }
}
