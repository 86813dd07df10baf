/*
 * Reads a whole response stream into one string, builds a JSONObject from it and passes that to
 * the subclass's parseJsonObject, turning read and JSON errors into JsonParseException.
 */
package com.renvirex.strategy.webservice.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParserBase {

	public void parse(InputStream in) throws JsonParseException {
		
		// Decodes the bytes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder responseStrBuilder;
		try {
			responseStrBuilder = buildString(reader);
		} catch (IOException e) {
			throw new JsonParseException(e.getMessage(), e.getCause());
		}		
	 	
		try {
			JSONObject json = new JSONObject(responseStrBuilder.toString());
			// Only JSONException is caught here, so a JsonParseException from the subclass passes
			// through unchanged.
			parseJsonObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new JsonParseException(e.getMessage(), e.getCause());
		}		
	}

	private StringBuilder buildString(BufferedReader reader) throws IOException {

		StringBuilder responseStrBuilder = new StringBuilder();

        try {
        	String inputStr;
            // readLine drops the line breaks, so lines are joined directly; JSON treats those
            // breaks only as whitespace.
            while ((inputStr = reader.readLine()) != null)
                responseStrBuilder.append(inputStr);
        }
        finally {
        	// Closing the reader also closes the caller's input stream, even when reading fails.
        	reader.close();
        }
        
        return responseStrBuilder;
	}

	protected abstract void parseJsonObject(JSONObject json) throws JsonParseException;	
}
