/*
 * Wraps the Play in-app billing service bound by GfLibActivity, reading the activity's mService on
 * each call. purchaseItem starts the buy flow, and the result comes back through
 * GfLibActivity.onActivityResult into itemPurchased. getItemDetails and consumePurchasedItem run
 * their service calls in AsyncTasks and report from onPostExecute. getOwnedItems queries
 * synchronously. Outcomes go to one settable GfPaymentDelegate, and most errors go to its
 * onException.
 */
package com.renvirex.gflib.modules.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.renvirex.gflib.GfLibActivity;
import com.renvirex.gflib.GfLibConfigHolder;
import com.renvirex.strategy.controller.MainActivity;
import com.renvirex.strategy.controller.ShopController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class GfPayment {

    private static final String TAG = "GfPayment";
    /**
     * Public response codes that delegates can compare against the result values they receive.
     */
    public final static int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public final static int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public final static int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public final static int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public final static int BILLING_RESPONSE_RESULT_ERROR = 6;
    public final static int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public final static int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    /**
     * Hosting activity, which supplies mService, the package name and the starting point for
     * launched intents.
     */
    private final GfLibActivity context;

    private GfPaymentDelegate delegate;

    public GfPayment(GfLibActivity context) {
        this.context = context;
    }

    private GfPaymentDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(GfPaymentDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Catches every exception, including a null mService before binding, and sends it to
     * onException; a non-OK RESPONSE_CODE ends silently with no callback.
     */
    public void purchaseItem(String skuId, String developerPayload) {
        try {
            Bundle buyIntentBundle = context.mService.getBuyIntent(3, context.getPackageName(), skuId, "inapp", developerPayload);
            int result = buyIntentBundle.getInt("RESPONSE_CODE");

            if (result == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                // Bring the main activity back to the front before starting the purchase flow
                Intent myintent = new Intent(this.context, MainActivity.class);
                myintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                this.context.startActivity(myintent);

                // Launches the purchase UI; its result returns to the activity with
                // PaymentRequestCode and is routed to itemPurchased.
                this.context.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        GfLibConfigHolder.getConfig().PaymentRequestCode,
                        new Intent(),
                        0,
                        0,
                        0);
            }
        } catch (Exception e) {
            if (delegate != null) {
                delegate.onException(e);
            }
        }
    }

    /**
     * Results with another request code, or with null data, are ignored. RESPONSE_CODE defaults to
     * 0 when absent. Only Activity.RESULT_OK produces onItemPurchased, carrying the purchase data
     * and signature extras.
     */
    public void itemPurchased(int requestCode, int resultCode, Intent data) {
        if (requestCode != GfLibConfigHolder.getConfig().PaymentRequestCode)
            return;

        if (data == null)
            return;

        int result = data.getIntExtra("RESPONSE_CODE", 0);

        if (resultCode == Activity.RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String receipt = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (delegate != null) {
                delegate.onItemPurchased(result, new GfPaymentResponse(purchaseData, receipt));
            }
        }
        // Runs for every matching result, including cancellations, whenever the delegate is a
        // ShopController.
        if (delegate instanceof ShopController) {
            ((ShopController) delegate).reopenPayment();
        }
    }

    /**
     * The map's keys form the queried ID list, and the same map is handed back with the response
     * so details can be matched to items.
     */
    public void getItemDetails(HashMap<String, GfPaymentItem> skuList) {
        new ItemInformationTask(this).execute(skuList);
    }


    private static class ItemInformationTask extends AsyncTask<HashMap<String, GfPaymentItem>, Void, Bundle> {

        /**
         * Held weakly so a pending task does not keep GfPayment reachable.
         */
        private final WeakReference<GfPayment> activityReference;
        private HashMap<String, GfPaymentItem> skuList;

        ItemInformationTask(GfPayment context) {
            activityReference = new WeakReference<GfPayment>(context);
        }

        @SafeVarargs
        protected final Bundle doInBackground(HashMap<String, GfPaymentItem>... params) {

            GfPayment context = activityReference.get();
            skuList = params[0];

            Bundle querySkus = new Bundle();
            // For keys "a" and "b" the query sends ITEM_ID_LIST ["a", "b"], in HashMap iteration
            // order rather than insertion order.
            querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(params[0].keySet()));

            try {
                return context.context.mService.getSkuDetails(
                        BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        context.context.getPackageName(),
                        "inapp",
                        querySkus);

            } catch (RemoteException e) {
                // After onException here, onPostExecute still runs with a null bundle.
                if (context.getDelegate() != null) {
                    context.getDelegate().onException(e);
                }
            } catch (NullPointerException e) {
                if (context.getDelegate() != null) {
                    context.getDelegate().onException(e);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread; result is null when the query threw.
         */
        protected void onPostExecute(Bundle result) {

            GfPayment context = activityReference.get();

            if (context.getDelegate() != null) {
                context.getDelegate().onItemListReceived(result, skuList);
            }
        }
    }

    public void consumePurchasedItem(String purchaseToken) {
        new ConsummationTask(this).execute(purchaseToken);
    }

    private static class ConsummationTask extends AsyncTask<String, Void, Integer> {

        private final WeakReference<GfPayment> activityReference;

        ConsummationTask(GfPayment context) {
            activityReference = new WeakReference<GfPayment>(context);
        }

        @Override
        protected Integer doInBackground(String... params) {

            GfPayment context = activityReference.get();
            // Stays 0 if consumePurchase throws, and onPostExecute still passes that 0 to
            // onItemConsumed.
            int response = 0;

            try {
                response = context.context.mService.consumePurchase(
                        BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        context.context.getPackageName(),
                        params[0]);
            } catch (Exception e) {
                if (context != null && context.getDelegate() != null) {
                    context.getDelegate().onException(e);
                }
            }

            return response;
        }

        protected void onPostExecute(Integer result) {
            GfPayment context = activityReference.get();

            if (context.getDelegate() != null) {
                context.getDelegate().onItemConsumed(result);
            }
        }
    }

    /**
     * Synchronous service call on the caller's thread that does nothing while mService is null.
     * The two lists are parallel: signature i belongs to purchase data i. Exceptions, including
     * one from a null delegate, are only printed and never reach onException.
     */
    public void getOwnedItems() {
        try {
            if(context != null && context.mService != null){
                Bundle ownedItems = context.mService.getPurchases(3, context.getPackageName(), "inapp", null);

                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");


                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signatureData = signatureList.get(i);
                        delegate.onOwnedItemReceived(new GfPaymentResponse(purchaseData, signatureData));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
