/*
 * Fetches the minimap's region list from the game server and sends only the session hash. The
 * MinimapRegions passed to the constructor is kept by reference and handed to the response parser,
 * which fills it. The caller sees the regions on its own instance once the response has been
 * handled.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.MinimapRegions;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetMinimapRegionsParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class GetMinimapRegions extends GetWebserviceData {

	private final MinimapRegions mapRegions;

	public GetMinimapRegions(final MinimapRegions mapRegions) {
		this.mapRegions = mapRegions;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected String getMethodName() {
		return "Native.Map.Service.Map.getRegionList";
	}

	@Override
	protected void setupRequestWithRequestParameters(final RequestParameters requestParameters) {
		requestParameters.addSessionHash();
	}

	@Override
	protected void handleInputStream(final InputStream inputStream) throws JsonParseException {
		JsonGetMinimapRegionsParser parser = new JsonGetMinimapRegionsParser(mapRegions);
		parser.parse(inputStream);
	}
}
