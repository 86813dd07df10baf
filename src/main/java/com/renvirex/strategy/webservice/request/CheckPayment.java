/*
 * Sends the purchase receipt, raw price, price, currency and signature, plus the session hash, to
 * the login server's payment confirmation method. The answer is parsed into the CheckPaymentResult
 * supplied by the caller, which the caller reads afterwards. Among the requests shown here, only
 * this one and the Google sync request go to the login server instead of the game server.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.CheckPaymentResult;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonCheckPaymentParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

/**
 * Confirms an Android payment receipt at the login server.
 */
public class CheckPayment extends GetWebserviceData {

	/**
	 * All values are kept exactly as given and only sent in setupRequestWithRequestParameters;
	 * none of them are checked here.
	 */
	private final String receipt;
	private final CheckPaymentResult checkPaymentResult;
	private final String rawPrice;
	private final String price;
	private final String currency;
	private final String signature;

	public CheckPayment(String receipt, CheckPaymentResult checkPaymentResult, String rawPrice, String price, String currency, String signature) {
		this.receipt = receipt;
		this.checkPaymentResult = checkPaymentResult;
		this.rawPrice = rawPrice;
		this.price = price;
		this.currency = currency;
		this.signature = signature;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.LOGINSERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters parameters) {
		parameters.addSessionHash();
		parameters.addParameter("receipt", receipt);
		// Both the raw and the plain price strings are sent, under rawProductPrice and
		// productPrice.
		parameters.addParameter("rawProductPrice", rawPrice);
		parameters.addParameter("productPrice", price);
		parameters.addParameter("productCurrency", currency);
		parameters.addParameter("signature", signature);

	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		// The caller's result object is the only place the confirmation outcome ends up.
		new JsonCheckPaymentParser(checkPaymentResult).parse(inputStream);
	}

	@Override
	protected String getMethodName() {
		return "Application.Payment.Service.Payment.confirmAndroidPayment";
	}
}
