/*
 * Asks the login server for the current promotion code and sends only the session hash. The
 * CrossPromotion given at construction is passed to the response parser, which writes into it. The
 * caller reads the result from its own instance, and this class adds no logic beyond naming the
 * service method.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.CrossPromotion;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetPromotionParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class GetPromotion extends GetWebserviceData {
	
	private final CrossPromotion crossPromotion;
	
	public GetPromotion(final CrossPromotion crossPromotion) {
		this.crossPromotion = crossPromotion;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.LOGINSERVER;
	}

	@Override
	protected String getMethodName() {
		return "Application.Promotion.Service.Promotion.getCurrentCode";
	}

	@Override
	protected void setupRequestWithRequestParameters(final RequestParameters requestParameters) {
		requestParameters.addSessionHash();
	}

	@Override
	protected void handleInputStream(final InputStream inputStream) throws JsonParseException {
		JsonGetPromotionParser parser = new JsonGetPromotionParser(this.crossPromotion);
		parser.parse(inputStream);
	}
}
