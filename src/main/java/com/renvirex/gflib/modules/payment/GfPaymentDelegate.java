/*
 * Receives GfPayment outcomes. onItemListReceived and onItemConsumed come from AsyncTask
 * onPostExecute; onOwnedItemReceived comes once per owned purchase on getOwnedItems' calling
 * thread.
 */
package com.renvirex.gflib.modules.payment;

import android.os.Bundle;

import java.util.HashMap;

public interface GfPaymentDelegate {
    /**
     * response is null when the details query failed; skuList is the same map the caller passed
     * in.
     */
    void onItemListReceived(Bundle response, HashMap<String, GfPaymentItem> skuList);
    void onItemConsumed(Integer result);
    void onItemPurchased(int result, GfPaymentResponse responseObject);
    void onOwnedItemReceived(GfPaymentResponse responseObject);
    void onException(Exception e);
}
