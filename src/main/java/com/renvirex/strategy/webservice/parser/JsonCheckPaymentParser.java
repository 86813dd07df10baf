package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.CheckPaymentResult;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCheckPaymentParser extends JsonParserBase {

    private final CheckPaymentResult paymentCheckResult;

    public JsonCheckPaymentParser(CheckPaymentResult paymentCheckResult) {
        this.paymentCheckResult = paymentCheckResult;
    }

    /**
     * Parses the json response of the result of a check payment request.
     *
     * @throws JsonParseException Thrown if the json data could not be read.
     */
    @Override
    protected void parseJsonObject(JSONObject jsonData) throws JsonParseException {
        try {
            JSONObject jsonResult = jsonData.getJSONObject("result");

            // "status" is required and stored as the raw number.
            int status = jsonResult.getInt("status");
            paymentCheckResult.setStatus(status);

            // "message" is optional. A missing or null value leaves any message already on the
            // result unchanged.
            if (!jsonResult.isNull("message")) {
                String message = jsonResult.getString("message");
                paymentCheckResult.setMessage(message);
            }
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }
}
