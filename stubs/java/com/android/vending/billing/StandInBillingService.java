// Stand-in for Google Play's billing service behind IInAppBillingService. It answers unpaid:
// nothing is owned and a purchase flow ends cancelled by the user. Only a test's own call to
// setCompletedPurchaseForTest makes a purchase complete. No real Google Play billing is used.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Hand it to the activity's bindService for the intent action
 * "com.android.vending.billing.InAppBillingService.BIND" (package "com.android.vending").
 * <p>
 * getBuyIntent answers RESPONSE_CODE 0 and a BUY_INTENT; the Intent inside that PendingIntent
 * carries the extras the purchase screen returns (RESPONSE_CODE, and for a completed purchase
 * INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE); resultCodeOf tells the activity result code.
 */
public class StandInBillingService extends IInAppBillingService.Stub {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    /**
     * Every SKU costs the same: 0.99 EUR.
     */
    public static final long PRICE_MICROS = 990000;
    public static final String CURRENCY = "EUR";

    private final Context context;
    private String purchaseData;
    private String purchaseSignature;

    public StandInBillingService(Context context) {
        this.context = context;
    }

    /**
     * Makes the next purchase flow complete with this purchase (JSON with productId and
     * purchaseToken) and lists it as owned until consumePurchase is called with its token.
     */
    public synchronized void setCompletedPurchaseForTest(String purchaseDataJson, String signature) {
        purchaseData = purchaseDataJson;
        purchaseSignature = signature;
    }

    /**
     * Activity.RESULT_OK for a completed purchase, else Activity.RESULT_CANCELED.
     */
    public static int resultCodeOf(Intent purchaseResult) {
        return purchaseResult.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED) == BILLING_RESPONSE_RESULT_OK
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            long micros = PRICE_MICROS;
            try {
                details.add(new JSONObject()
                        .put("productId", sku)
                        .put("type", type)
                        .put("price", String.format(Locale.US, "%.2f %s", micros / 1000000d, CURRENCY))
                        .put("price_amount_micros", micros)
                        .put("price_currency_code", CURRENCY)
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchaseResult = new Intent(ACTION_PURCHASE);
        if (purchaseData != null) {
            purchaseResult.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            purchaseResult.putExtra("INAPP_PURCHASE_DATA", purchaseData);
            purchaseResult.putExtra("INAPP_DATA_SIGNATURE", purchaseSignature);
        } else {
            purchaseResult.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseResult,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> dataList = new ArrayList<>();
        ArrayList<String> signatureList = new ArrayList<>();
        if (purchaseData != null) {
            dataList.add(purchaseData);
            signatureList.add(purchaseSignature);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatureList);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        try {
            if (purchaseData != null && new JSONObject(purchaseData).optString("purchaseToken").equals(purchaseToken)) {
                purchaseData = null;
                purchaseSignature = null;
                return BILLING_RESPONSE_RESULT_OK;
            }
        } catch (JSONException e) {
            // a purchase that is no JSON has no token to match
        }
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
