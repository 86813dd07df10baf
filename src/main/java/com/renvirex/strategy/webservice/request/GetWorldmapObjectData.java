/*
 * Loads world map objects for the area around the current viewport from the game server. Parameter
 * setup reads global state from Engine: the active avatar id, and the update area the world map
 * computes, sent as minimum and maximum x and y bounds. A static flag shared by every instance
 * adds a one-time extra parameter until it is reset.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MinMaxArea;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonParseException;
import com.renvirex.strategy.webservice.parser.JsonWorldmapObjectsParser;

import java.io.InputStream;

/**
 * Implements the Map.getObjects request.
 */
public class GetWorldmapObjectData extends GetWebserviceData
{

	private static final String TAG_MAX_X = "maxx";
	private static final String TAG_MAX_Y = "maxy";
	private static final String TAG_MIN_X = "minx";
	private static final String TAG_MIN_Y = "miny";

	/**
	 * While set, the next request sends the worldmapquest flag; the flag is
	 * then cleared until {@link #resetFirstRequestFlag()} is called.
	 */
	private static boolean firstRequest = true;

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected String getMethodName() {
		return "Application.Map.Service.Map.getObjects";
	}

	@Override
	protected void setupRequestWithRequestParameters(final RequestParameters requestParameters) {
		// The area comes from the viewport at the moment the parameters are built. A request
		// therefore reflects where the map was then, not where it is when the response arrives.
		final MinMaxArea objectsArea = Engine.worldmap.objectsUpdateAreaForCurrentViewport();

		requestParameters.addSessionHash();

		// The currently active avatar.
		requestParameters.addParameter("avatar_id", Engine.avatarId);

		requestParameters.addParameter(GetWorldmapObjectData.TAG_MIN_X, objectsArea.getMinX());
		requestParameters.addParameter(GetWorldmapObjectData.TAG_MIN_Y, objectsArea.getMinY());
		requestParameters.addParameter(GetWorldmapObjectData.TAG_MAX_X, objectsArea.getMaxX());
		requestParameters.addParameter(GetWorldmapObjectData.TAG_MAX_Y, objectsArea.getMaxY());

		// The flag is cleared while the parameters are built, before any response is handled. So a
		// request that later fails has still used up the one-time parameter.
		if (GetWorldmapObjectData.firstRequest) {
			requestParameters.addParameter("worldmapquest", true);
			GetWorldmapObjectData.firstRequest = false;
		}
	}

	@Override
	protected void handleInputStream(final InputStream inputStream) throws JsonParseException {
		JsonWorldmapObjectsParser parser = new JsonWorldmapObjectsParser();
		parser.parse(inputStream);
	}

	public static void resetFirstRequestFlag() {
		GetWorldmapObjectData.firstRequest = true;
	}
}
