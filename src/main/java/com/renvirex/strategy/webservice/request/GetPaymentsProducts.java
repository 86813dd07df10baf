/*
 * Retrieves the payment product list from the login server into a map supplied by the caller,
 * keyed by string and holding GfPaymentItem values. The constructor empties that map, and the
 * parser then writes entries into the same map while the response is read.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.gflib.modules.payment.GfPaymentItem;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetPaymentProductsParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;
import java.util.HashMap;

public class GetPaymentsProducts extends GetWebserviceData {

	private final HashMap<String, GfPaymentItem> allProducts;
	
	public GetPaymentsProducts(final HashMap<String, GfPaymentItem> allProducts) {
		// The map is cleared at construction, not when the response arrives. So the caller's map
		// is already empty while the request is pending, and it stays empty if no response is
		// parsed.
		allProducts.clear();
		this.allProducts = allProducts;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.LOGINSERVER;
	}

	@Override
	protected String getMethodName() {
		return "Application.Payment.Service.Payment.getProductList";
	}

	@Override
	protected void setupRequestWithRequestParameters(final RequestParameters requestParameters) {
		requestParameters.addSessionHash();
	}

	@Override
	protected void handleInputStream(final InputStream inputStream) throws JsonParseException {
		JsonGetPaymentProductsParser parser = new JsonGetPaymentProductsParser(this.allProducts);
		parser.parse(inputStream);
	}
}
