/*
 * Helpers for walking a Gson JsonReader held in the package-private reader field, which must be
 * set before any method here is called. One pair of methods opens an outer object and discards its
 * first entry, then later drains the rest and closes it. The other methods copy a whole JSON
 * object or array into a JsonWriter token by token, recursing through nested objects and arrays so
 * that each begin and end on the reader is matched by the same begin and end on the writer.
 */
package com.renvirex.strategy.webservice.parser;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class JsonGsonParserBase {
    JsonReader reader;

    /**
     * Leaves the reader inside the outer object for the caller to read on; endSkippedResultElement
     * must be called afterwards to consume the remaining entries and close it.
     */
    void beginSkippedResultElement() throws IOException {
        reader.beginObject();

        // result
        if (reader.hasNext()) {
            reader.skipValue();
        }
    }

    void endSkippedResultElement() throws IOException {
        while (reader.hasNext()) {
            reader.skipValue();
        }

        reader.endObject();
    }

    /**
     * Expects the next value to be an object and discards all of its members.
     */
    void skipElement() throws IOException {
        reader.beginObject();

        while ( reader.hasNext() ) {
            reader.skipValue();
        }

        reader.endObject();
    }

    /**
     * If the next value is neither an object nor an array, nothing is read or written.
     */
    void transferAllReaderObjectTokens(JsonWriter jsonWriter) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            transferBeginObject(jsonWriter);
        }
        else if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            transferBeginArray(jsonWriter);
        }
    }

    /**
     * Runs until the current object or array has no more entries; the caller then consumes the
     * closing token.
     */
    private void transferTokens(JsonWriter jsonWriter) throws IOException {
        while ( reader.hasNext() ) {
            JsonToken peek = reader.peek();
            switch (peek) {
                case BEGIN_OBJECT:
                    transferBeginObject(jsonWriter);
                    break;
                case BEGIN_ARRAY:
                    transferBeginArray(jsonWriter);
                    break;
                case NAME:
                    transferName(jsonWriter);
                    break;
                case BOOLEAN:
                    transferBooleanValue(jsonWriter);
                    break;
                case STRING:
                    transferStringValue(jsonWriter);
                    break;
                case NUMBER:
                    transferNumberValue(jsonWriter);
                    break;
                case NULL:
                    transferNullValue(jsonWriter);
                    break;
            }
        }
    }

    private void transferBeginObject(JsonWriter jsonWriter) throws IOException {
        reader.beginObject();
        jsonWriter.beginObject();
        transferTokens(jsonWriter);
        reader.endObject();
        jsonWriter.endObject();
    }

    private void transferName(JsonWriter jsonWriter) throws IOException {
        String name = reader.nextName();
        jsonWriter.name(name);
    }

    private void transferBooleanValue(JsonWriter jsonWriter) throws IOException {
        boolean value = reader.nextBoolean();
        jsonWriter.value(value);
    }

    private void transferStringValue(JsonWriter jsonWriter) throws IOException {
        String value = reader.nextString();
        jsonWriter.value(value);
    }

    /**
     * Every number goes through nextDouble, so an integer such as 5 is written back as 5.0.
     */
    private void transferNumberValue(JsonWriter jsonWriter) throws IOException {
        double value = reader.nextDouble();
        jsonWriter.value(value);
    }

    private void transferNullValue(JsonWriter jsonWriter) throws IOException {
        reader.nextNull();
        jsonWriter.nullValue();
    }

    private void transferBeginArray(JsonWriter jsonWriter) throws IOException {
        reader.beginArray();
        jsonWriter.beginArray();
        transferTokens(jsonWriter);
        reader.endArray();
        jsonWriter.endArray();
    }
}
