/*
 * Collects typed parameters for one call and serialises them as a JSON-RPC 2.0 request with
 * jsonrpc, method, id and a params object holding a timestamp, the session hash when requested,
 * and every added parameter.
 */
package com.renvirex.strategy.webservice;

import com.renvirex.strategy.Engine;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParameters
{
	private static final String TAG_JSONRPC = "jsonrpc";
	private static final String TAG_JSONRPC_VERSION = "2.0";
	private static final String TAG_METHOD = "method";
	private static final String TAG_ID = "id";
	private static final String TAG_PARAMS = "params";
	private static final String TAG_TIMESTAMP = "timestamp";
	
	/**
	 * Static, so all instances share one counter; each getJsonString call takes the next value
	 * starting at 1, even when it is called twice on the same instance.
	 */
	private static int requestId = 1;
	
	/**
	 * Keys are unique within a map but not across maps, and the later loops overwrite: a key in
	 * both the string and JSONObject maps ends up with the JSONObject, and a caller's timestamp or
	 * sessionhash replaces the built-in one.
	 */
	private final HashMap<String, String> stringParameters = new HashMap<>();
	private final HashMap<String, Integer> integerParameters = new HashMap<>();
	private final HashMap<String, Boolean> booleanParameters = new HashMap<>();
	private final HashMap<String, JSONObject> jsonObjectParameters = new HashMap<>();
	private final String methodName;
	private boolean useSessionHash;
	
	public RequestParameters(String methodName)
	{
		this.methodName = methodName;
	}
	
	public void addSessionHash()
	{
		useSessionHash = true;
	}
	
	public void addParameter(String key, String value)
	{
		stringParameters.put(key, value);
	}
	
	public void addParameter(String key, int value)
	{
		integerParameters.put(key, value);
	}
	
	public void addParameter(String key, boolean value)
	{
		booleanParameters.put(key, value);
	}
	
	public void addParameter(String key, JSONObject jsonObject)
	{
		jsonObjectParameters.put(key, jsonObject);
	}
	
	public String getJsonString()
	{
		String ret;
		try
		{
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put(TAG_JSONRPC, TAG_JSONRPC_VERSION);
			jsonRequest.put(TAG_METHOD, methodName);
			jsonRequest.put(TAG_ID, requestId++);
			
			JSONObject params = new JSONObject();
			jsonRequest.put(TAG_PARAMS, params);
			
			params.put(TAG_TIMESTAMP, new Date().getTime());

			if (useSessionHash)
			{
				// Read from Engine at build time; with org.json, putting a null value removes the
				// key instead of adding it.
				params.put("sessionhash", Engine.sessionHash);
			}

			for (String key : stringParameters.keySet())
			{
				params.put(key, stringParameters.get(key));
			}
			
			for (String key : integerParameters.keySet())
			{
				params.put(key, integerParameters.get(key));
			}
			
			for (String key : booleanParameters.keySet())
			{
				params.put(key, booleanParameters.get(key));
			}
			
			for (String key : jsonObjectParameters.keySet())
			{
				params.put(key, jsonObjectParameters.get(key));
			}
			
			ret = jsonRequest.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// On a JSONException the caller gets an empty string instead of a request.
			ret = "";
		}

		return ret;
	}
}
