package com.renvirex.strategy;

import java.util.HashMap;
import java.util.Map;

/**
 * The texts of one language by key, as JsonLocaleParser reads them from a locale file.
 */
public class LocaleValues {
    private final Map<String, String> strings = new HashMap<>();

    public void addStringWithKey(String key, String value) {
        strings.put(key, value);
    }

    /**
     * Null when the language has no text for the key.
     */
    public String stringForKey(String key) {
        return strings.get(key);
    }
}
