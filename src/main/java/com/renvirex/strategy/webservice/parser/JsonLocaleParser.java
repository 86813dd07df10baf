/*
 * Reads a localisation JSON document with a streaming Jackson parser and hands every key/value
 * pair from its top-level "data" object to the LocaleValues target through addStringWithKey.
 */
package com.renvirex.strategy.webservice.parser;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renvirex.strategy.LocaleValues;

import java.io.IOException;
import java.io.InputStream;

public class JsonLocaleParser {
    private final InputStream inputStream;
    private final LocaleValues locale;

    private JsonParser parser;

    public JsonLocaleParser(InputStream inputStream, LocaleValues locale) {
        this.inputStream = inputStream;
        this.locale = locale;
    }

    public void parse() throws IOException {
        JsonFactory jsonFactory = new JsonFactory();
        // With auto-close off, the source stays open when parsing ends, so the caller must close
        // inputStream.
        jsonFactory.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);
        parser = jsonFactory.createParser(inputStream);
        parseData();
    }

    private void parseData() throws IOException {
        // Consumes the root START_OBJECT so that the loop below begins at the first field name.
        parser.nextToken();

        // skip entire json until we come across "data"
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldname = parser.getText();
            if (fieldname.equals("data")) {
                parseLocaKeys();
            } else {
                // For any other field, the parser advances one token to step over its value.
                parser.nextToken();
            }
        }
    }

    private void parseLocaKeys() throws IOException {
        // Steps onto the START_OBJECT of data so that the loop reads a name and then a value for
        // each pair.
        parser.nextToken();

        // iterate over the key/value pairs
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String key = parser.getText();
            parser.nextToken();
            String value = parser.getText();
            locale.addStringWithKey(key, value);
        }
    }
}
