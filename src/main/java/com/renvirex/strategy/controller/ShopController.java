/*
 * Runs in-app purchases of premium currency. It fetches the product list from the game backend,
 * asks the payment module for store details, keeps a priced and sorted list of active items, and
 * sends each purchase receipt to the backend to be checked. The constructor registers the
 * controller as the payment module's delegate, so the GfPaymentDelegate callbacks below arrive
 * here. A purchase or owned item that arrives while activeItems is empty is queued in
 * paymentsToProcessWhenItemsLoaded and checked once onItemListReceived has run. After the backend
 * check, CheckPaymentTask consumes the purchase where the status calls for it, tells the web app
 * the outcome and finishes the shop screen.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.renvirex.gflib.modules.payment.GfPaymentDelegate;
import com.renvirex.gflib.modules.payment.GfPaymentItem;
import com.renvirex.gflib.modules.payment.GfPaymentResponse;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.model.CheckPaymentResult;
import com.renvirex.strategy.webservice.request.CheckPayment;
import com.renvirex.strategy.webservice.request.GetPaymentsProducts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopController implements GfPaymentDelegate {

    private final String TAG = "ShopController";
    private final ArrayList<GfPaymentItem> activeItems;
    /**
     * Maps product id to item. It is replaced wholesale by the map passed to onItemListReceived,
     * and getPriceDataFromPurchaseData reads it to price a receipt.
     */
    private HashMap<String, GfPaymentItem> allItems = null;
    /**
     * Holds purchases that arrived before any active item was loaded; the end of
     * onItemListReceived drains and clears it.
     */
    private final ArrayList<GfPaymentResponse> paymentsToProcessWhenItemsLoaded;
    /**
     * The activity class that reopenPayment brings back to the front; it stays null until one of
     * the showPayment overloads runs.
     */
    private Class<?> callerClass;
    /**
     * Set from outside through setShopActivity; hidePayment finishes it.
     */
    private ShopActivity shopActivity;

    public ShopController() {
        super();
        Engine.mainActivity.paymentModule.setDelegate(this);
        allItems = new HashMap<String, GfPaymentItem>();
        activeItems = new ArrayList<GfPaymentItem>();
        paymentsToProcessWhenItemsLoaded = new ArrayList<GfPaymentResponse>();
    }

    // Async task
    static class GetProductListFromBackendTask extends AsyncTask<Void, Void, Void> {

        /**
         * Held weakly so a pending task doesn't keep the controller alive; onPostExecute skips the
         * hand-off if the controller has been collected.
         */
        private final WeakReference<ShopController> controller;
        private final HashMap<String, GfPaymentItem> allItems;

        GetProductListFromBackendTask(ShopController controller) {
            this.controller = new WeakReference<ShopController>(controller);
            // Each task gets a fresh map, so two loads in flight never share one.
            allItems = new HashMap<String, GfPaymentItem>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The request runs on the background thread and is given the task's own map;
            // onPostExecute then passes that same map on.
            GetPaymentsProducts presource = new GetPaymentsProducts(allItems);
            presource.execute();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (controller.get() != null) {
                // Continues on the main thread by handing the map to the payment module for store
                // details.
                controller.get().loadItemInfos(allItems);
            }
            super.onPostExecute(result);
        }
    }

    static class CheckPaymentTask extends AsyncTask<Void, Void, Void> {

        private final CheckPaymentResult result;
        private final GfPaymentResponse paymentResponse;
        private String rawPrice;
        /**
         * price is the decimal amount derived from price_amount_micros, and rawPrice is the
         * store's formatted price string; both go to the backend.
         */
        private final double price;
        private final String currency;
        private final WeakReference<ShopController> controller;

        CheckPaymentTask(ShopController controller, CheckPaymentResult result,
                GfPaymentResponse paymentResponse, String rawPrice, double price, String currency) {
            this.controller = new WeakReference<ShopController>(controller);
            this.result = result;
            this.paymentResponse = paymentResponse;
            this.rawPrice = rawPrice;
            this.price = price;
            this.currency = currency;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The receipt JSON is Base64 encoded on a single line (NO_WRAP adds no line breaks)
            // before it goes to CheckPayment together with the store signature.
            String receipt = Base64.encodeToString(paymentResponse.getReceipt().getBytes(), Base64.NO_WRAP);
            CheckPayment presource = new CheckPayment(receipt, result, rawPrice, String.valueOf(price), currency, paymentResponse.getSignature());
            presource.execute();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The status is read from the result object that CheckPayment was given. 0 is handled
            // as success and 2 as canceled; every other value counts as failure, which neither
            // consumes the purchase nor reloads resources.
            switch (result.getStatus()) {
                case 0:
                    try {
                        JSONObject json = new JSONObject(paymentResponse.getReceipt());

                        String purchaseToken = json.getString("purchaseToken");
                        // Consuming with the receipt's purchaseToken lets the product be bought
                        // again. If the receipt isn't JSON or has no purchaseToken, the
                        // JSONException skips the rest of this case, including the status sent to
                        // the web app.
                        Engine.mainActivity.paymentModule.consumePurchasedItem(purchaseToken);
                        Engine.mainActivity.getInfoBar().showInfo(Localization.localizedStringForId("payment.native.success"));
                        Engine.mainActivity.getWebApp().sendBuyPremiumStatus(true);

                        // Any ResourceOverviewActivity open in the dialog stack reloads its
                        // resource info.
                        for (Activity activity : Engine.dialogActivityStack) {
                            if (activity instanceof ResourceOverviewActivity) {
                                ((ResourceOverviewActivity) activity).loadResourcesInfo();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    try {
                        Toast.makeText(Engine.currentActivity, Localization.localizedStringForId("payment.canceled"), Toast.LENGTH_LONG).show();
                        JSONObject json = new JSONObject(paymentResponse.getReceipt());
                        String purchaseToken = json.getString("purchaseToken");
                        // A canceled purchase is consumed too, so the store no longer lists it as
                        // owned.
                        Engine.mainActivity.paymentModule.consumePurchasedItem(purchaseToken);
                        Engine.mainActivity.getWebApp().sendBuyPremiumStatus(false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    Toast.makeText(Engine.currentActivity, Localization.localizedStringForId("payment.native.fail"), Toast.LENGTH_LONG).show();
                    Engine.mainActivity.getWebApp().sendBuyPremiumStatus(false);
                    break;
            }

            // The shop screen is finished for every status, but only while the controller is still
            // reachable.
            if (controller.get() != null) {
                controller.get().hidePayment();
            }
            super.onPostExecute(v);
        }
    }

    /**
     * Hands the backend's item map to the payment module, which the constructor gave this
     * controller as its delegate.
     */
    private void loadItemInfos(HashMap<String, GfPaymentItem> items) {
        Engine.mainActivity.paymentModule.getItemDetails(items);
    }

    @Override
    public void onItemListReceived(Bundle skuDetails, HashMap<String, GfPaymentItem> items) {

        // Without details nothing changes: the old lists and the pending queue stay as they are.
        if (skuDetails == null) {
            return;
        }

        allItems.clear();
        activeItems.clear();
        // From here on allItems is the map passed in, so getAllItems and the price lookups see
        // this callback's items.
        allItems = items;
        int response = skuDetails.getInt("RESPONSE_CODE");
        // 0 is the store's OK code. On any other code activeItems stays empty, yet queued payments
        // are still processed below.
        if (response == 0) {

            ArrayList<String> responses = skuDetails.getStringArrayList("DETAILS_LIST");

            if (responses != null) {
                for (String thisResponse : responses) {
                    try {
                        JSONObject object = new JSONObject(thisResponse);
                        // parse the response object for information
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        // Each detail entry is matched to its backend item by productId. The item
                        // gets the store's formatted price and the whole product JSON, which later
                        // supplies price_amount_micros and price_currency_code.
                        GfPaymentItem nextItem = allItems.get(sku);
                        nextItem.setPrice(price);
                        nextItem.setGoogleProduct(object);

                        // Only items flagged active are offered in the shop.
                        if (nextItem.isActive()) {
                            activeItems.add(nextItem);
                        }
                    } catch (JSONException e) {
                        // skip entries that can't be parsed
                    }
                }
                // Sort items
                Collections.sort(activeItems, new Comparator<GfPaymentItem>() {
                    // Orders items ascending by premium amount; Integer.compare avoids the
                    // overflow that subtracting could cause.
                    public int compare(GfPaymentItem item1, GfPaymentItem item2) {
                        return Integer.compare(item1.getPremiumAmount(), item2.getPremiumAmount());
                    }
                });

                // Image indexes follow the sorted order starting at 1. For example, amounts 500,
                // 100 and 1200 sort to 100, 500, 1200 and get indexes 1, 2 and 3.
                int index = 1;
                for (GfPaymentItem nextItem : activeItems) {
                    nextItem.setImageIndex(index++);
                }
            }
        }

        // process already bought items
        if (paymentsToProcessWhenItemsLoaded.size() > 0) {
            // Each queued purchase is priced from the freshly loaded items and starts its own
            // backend check; the queue is cleared afterwards so a later list doesn't send any of
            // them twice.
            for (GfPaymentResponse nextPayment : paymentsToProcessWhenItemsLoaded) {
                ProductPriceData dressedPriceData = getPriceDataFromPurchaseData(nextPayment.getReceipt());
                processItemWithBackend(nextPayment, dressedPriceData.rawPrice, dressedPriceData.price, dressedPriceData.currency);
            }
            paymentsToProcessWhenItemsLoaded.clear();
        }
    }

    @Override
    public void onItemPurchased(int status, GfPaymentResponse paymentResponse) {

        // A non-empty active list means prices are known, so the receipt is checked at once.
        if (activeItems.size() > 0) {
            ProductPriceData dressedPriceData = getPriceDataFromPurchaseData(paymentResponse.getReceipt());
            processItemWithBackend(paymentResponse, dressedPriceData.rawPrice, dressedPriceData.price, dressedPriceData.currency);
        } else {
            // No items loaded yet. Load all items again;
            // the payment is processed once they have arrived.
            paymentsToProcessWhenItemsLoaded.add(paymentResponse);
            // loadPaymentProducts also finishes any open shop screen before it starts fetching.
            loadPaymentProducts();
        }
    }

    @Override
    public void onOwnedItemReceived(GfPaymentResponse paymentResponse) {
        // Works like a purchase, except that no reload is started here; the item waits for some
        // later onItemListReceived.
        if (activeItems.size() > 0) {
            ProductPriceData data = getPriceDataFromPurchaseData(paymentResponse.getReceipt());
            processItemWithBackend(paymentResponse, data.rawPrice, data.price, data.currency);
        } else {
            // processed once the item list has been loaded
            paymentsToProcessWhenItemsLoaded.add(paymentResponse);
        }
    }

    @Override
    public void onItemConsumed(Integer responseCode) {
    }

    /**
     * Reads productId from the purchase JSON and takes the price from the matching item in
     * allItems. For example, price_amount_micros 4990000 gives 4990000 / 1000000 = 4.99. Any
     * failure, such as bad JSON or a product not in allItems, is printed, and the starting values
     * are returned: zero price and blank rawPrice and currency.
     */
    private ProductPriceData getPriceDataFromPurchaseData(String purchaseData) {
        String rawPrice = "";
        double price = 0;
        String currency = "";
        try {
            JSONObject purchaseJSON = new JSONObject(purchaseData);
            String productID = purchaseJSON.getString("productId");
            GfPaymentItem src = allItems.get(productID);
            rawPrice = src.getPrice();
            int price_amount_micros = src.getGoogleProduct().getInt("price_amount_micros");
            price = price_amount_micros / 1000000d;
            currency = src.getGoogleProduct().getString("price_currency_code");


        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ProductPriceData(rawPrice,price,currency);
    }

    private void processItemWithBackend(GfPaymentResponse response, String rawPrice, double price, String currency) {
        // Each check gets a fresh CheckPaymentResult, which the task reads in onPostExecute.
        new CheckPaymentTask(this, new CheckPaymentResult(), response, rawPrice, price, currency).execute();
    }

    public void buyItem(View view) {
        // The clicked view's tag must hold the product id as a String.
        String productId = (String) view.getTag();
        Engine.mainActivity.paymentModule.purchaseItem(productId, null);
    }

    public void showPayment(Activity activity) {
        // Remembers which activity opened the shop so reopenPayment can return to it; the shop
        // itself is always started from the main activity.
        callerClass = activity.getClass();
        final Intent shopActivityIntent = new Intent(Engine.mainActivity, ShopActivity.class);
        Engine.mainActivity.startActivity(shopActivityIntent);
    }

    public void showPayment() {
        callerClass = MainActivity.class;
        final Intent shopActivityIntent = new Intent(Engine.mainActivity, ShopActivity.class);
        Engine.mainActivity.startActivity(shopActivityIntent);
    }

    public void reopenPayment() {
        // Finishes the current shop, brings the caller's existing instance back to the front
        // (REORDER_TO_FRONT), then starts a fresh shop on top, all without animation.
        hidePayment();
        if (callerClass != null) {
            // bring the calling activity to the front before reopening the shop
            final Intent intentForCallerClass = new Intent(Engine.mainActivity, callerClass);
            intentForCallerClass.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            Engine.mainActivity.startActivity(intentForCallerClass);
        }
        final Intent intent = new Intent(Engine.mainActivity, ShopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Engine.mainActivity.startActivity(intent);
    }

    private void hidePayment() {
        // Does nothing until setShopActivity has been called.
        if (shopActivity != null) {

            shopActivity.finish();
        }
    }

    public void loadPaymentProducts() {
        // Closes any open shop before a fresh product load starts.
        hidePayment();
        AsyncTask<Void, Void, Void> presource = new GetProductListFromBackendTask(this);
        presource.execute();
    }

    public void getOwnedItems() {
        Engine.mainActivity.paymentModule.getOwnedItems();
    }

    public HashMap<String, GfPaymentItem> getAllItems() {
        // Both getters return the controller's own collections, which the callbacks clear and
        // refill.
        return allItems;
    }

    public ArrayList<GfPaymentItem> getActiveItems() {
        return activeItems;
    }

    public void setShopActivity(ShopActivity shopActivity) {
        this.shopActivity = shopActivity;
    }

    @Override
    public void onException(Exception exception) {
    }
}
