/*
 * Buys resources on the game server using the expected cost, resource identifier and amount taken
 * from a BuyResources object. The same object is then handed to the answer parser, so it carries
 * both the request data and whatever the parser records.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.BuyResources;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonBuyResourcesParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class BuyResourcesRequest extends GetWebserviceData {

	private final BuyResources buyResources;

	public BuyResourcesRequest(BuyResources buyResources) {
		this.buyResources = buyResources;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters parameters) {
		parameters.addSessionHash();
		// The expected cost is sent along with the purchase, and buyResources and its buy resource
		// must be non-null by the time the request is built.
		parameters.addParameter("expectedcost", buyResources.getExpectedCost());
		parameters.addParameter("identifier", buyResources.getBuyResource().getTypeAsString());
		parameters.addParameter("amount", buyResources.getBuyResource().getAmount());
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		// Passing the request object again lets the parser record the server answer where the
		// caller already holds a reference.
		new JsonBuyResourcesParser(buyResources).parse(inputStream);
	}

	@Override
	protected String getMethodName() {
		return "Application.Shop.Service.Shop.buyResources";
	}
}
