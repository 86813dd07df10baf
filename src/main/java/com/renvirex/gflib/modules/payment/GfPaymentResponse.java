package com.renvirex.gflib.modules.payment;

/**
 * One purchase as the billing service reports it: the purchase data JSON (productId,
 * purchaseToken, ...) and its signature.
 */
public class GfPaymentResponse {
    private final String purchaseDataJson;
    private final String signature;

    public GfPaymentResponse(String purchaseDataJson, String signature) {
        this.purchaseDataJson = purchaseDataJson;
        this.signature = signature;
    }

    /**
     * The purchase data JSON, not the signature.
     */
    public String getReceipt() {
        return purchaseDataJson;
    }

    public String getSignature() {
        return signature;
    }
}
