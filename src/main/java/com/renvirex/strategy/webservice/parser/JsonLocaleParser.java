package com.renvirex.strategy.webservice.parser;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renvirex.strategy.LocaleValues;

import java.io.IOException;
import java.io.InputStream;

/**
 * Streams a locale file with Jackson and stores every string under the root "data" object into the
 * given LocaleValues.
 */
public class JsonLocaleParser {
    private final InputStream inputStream;
    private final LocaleValues locale;

    private JsonParser p;

    public JsonLocaleParser(InputStream inputStream, LocaleValues locale) {
        this.inputStream = inputStream;
        this.locale = locale;
    }

    public void parse() throws IOException {
        JsonFactory f = new JsonFactory();
        // The caller owns the stream. The parser never closes it.
        f.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);
        p = f.createParser(inputStream);
        parseData();
    }

    private void parseData() throws IOException {
        // Moves onto the root START_OBJECT.
        p.nextToken();

        // skip entire json until we come across "data"
        while (p.nextToken() != JsonToken.END_OBJECT) {
            String fieldname = p.getText();
            if (fieldname.equals("data")) {
                parseLocaKeys();
            } else {
                // Steps over one token only, so any non-data field is expected to hold a scalar.
                p.nextToken();
            }
        }
    }

    private void parseLocaKeys() throws IOException {
        // Enters the data object. Each pass then reads a name followed by its value, so values
        // must be scalars.
        p.nextToken();

        // iterate over the key/value pairs
        while (p.nextToken() != JsonToken.END_OBJECT) {
            String key = p.getText();
            p.nextToken();
            String value = p.getText();
            locale.addStringWithKey(key, value);
        }
    }
}
