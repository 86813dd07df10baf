/*
 * Shows the shop: one row per active payment item from the main activity's shop controller, with
 * premium amount, price and image. When an item names a base item whose amount or price differs,
 * that base value is shown struck through. Tapping a row hands its view, tagged with the item
 * identifier, to the controller's buyItem. While a happy hour is active, a Timer fires every
 * second and posts myRunnable through myHandler, which rewrites the header with the remaining
 * time, until onDestroy cancels the timer.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvirex.gflib.modules.payment.GfPaymentItem;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ShopActivity extends Activity {

    private final boolean showAnimations = false;
    protected final String TAG = "ShopActivity";

    protected ShopController controller;
    private ShopActivity context;

    private View shopView;

    private Timer countdownTimer;
    private TextView shopHeader;

    private final Handler myHandler = new Handler();
    /**
     * Runs on the thread of myHandler, which was created with the activity on the UI thread, so it
     * can change shopHeader.
     */
    private final Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            if (shopHeader != null) {
                shopHeader.setText(Localization.localizedStringForId("payment.happyhour") + " " + Engine.happyHour.getTimeleft());
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_view);
        // Registers this activity with the shop controller before the rows are built.
        Engine.mainActivity.shopController.setShopActivity(this);
        context = this;
        this.createShopView();
    }

    private void createShopView() {
        shopView = this.findViewById(R.id.shop_view);

        LinearLayout shopViewItemHolder = shopView.findViewById(R.id.shopViewItemHolder);
        // Cleared first so the holder contains only the rows added below.
        shopViewItemHolder.removeAllViews();

        shopHeader = shopView.findViewById(R.id.textViewTitle);
        shopHeader.setText(Localization.localizedStringForId("shop.native.header"));

        final ImageView closeButton = shopView.findViewById(R.id.shopCloseButton);
        closeButton.setOnClickListener(v -> onCloseButton(v));

        for (GfPaymentItem item : Engine.mainActivity.shopController.getActiveItems()) {
            View view = getLayoutInflater().inflate(R.layout.shop_item_new, shopViewItemHolder, false);

            RelativeLayout itemLayout = view.findViewById(R.id.itemLayout);

            TextView itemTitle = itemLayout.findViewById(R.id.itemTitle);
            TextView itemPrice = itemLayout.findViewById(R.id.itemPrice);
            TextView itemBaseTitle = itemLayout.findViewById(R.id.itemBaseTitle);
            // Adds strike-through to the existing paint flags with a bitwise or, keeping the flags
            // already set.
            itemBaseTitle.setPaintFlags(itemBaseTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            TextView itemBasePrice = itemLayout.findViewById(R.id.itemBasePrice);
            itemBasePrice.setPaintFlags(itemBasePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ImageView itemImage = itemLayout.findViewById(R.id.itemImage);

            if (item != null) {
                String itemPriceFormat = item.getPrice();
                // A null or empty base identifier hides both struck-through lines. A base
                // identifier with no entry in getAllItems leaves both lines as the layout defines
                // them.
                if (item.getBaseIdentifier() != null && !item.getBaseIdentifier().equals("")) {
                    GfPaymentItem baseItem = Engine.mainActivity.shopController.getAllItems().get(item.getBaseIdentifier());

                    if (baseItem != null) {
                        // Example, in an English locale: base 1000 and item 1200 show 1,000 struck
                        // through next to 1,200; equal amounts hide the struck line.
                        if (baseItem.getPremiumAmount() != item.getPremiumAmount()) {
                            itemBaseTitle.setText(String.format(Locale.getDefault(), "%,d", baseItem.getPremiumAmount()));
                            itemBaseTitle.setVisibility(View.VISIBLE);
                        } else {
                            itemBaseTitle.setVisibility(View.GONE);
                        }

                        if (!baseItem.getPrice().equals(item.getPrice())) {
                            itemBasePrice.setText(baseItem.getPrice());
                            itemBasePrice.setVisibility(View.VISIBLE);
                        } else {
                            itemBasePrice.setVisibility(View.GONE);
                        }
                    }
                } else {
                    itemBaseTitle.setVisibility(View.GONE);
                    itemBasePrice.setVisibility(View.GONE);
                }

                itemTitle.setText(String.format(Locale.getDefault(), "%,d", item.getPremiumAmount()));
                itemPrice.setText(itemPriceFormat);
                // The drawable is found by name, "paymentitem" followed by the image index, e.g.
                // paymentitem3 for index 3; getIdentifier returns 0 when no drawable has that
                // name.
                itemImage.setImageResource(getResources().getIdentifier("paymentitem" + item.getImageIndex(), "drawable", getPackageName()));

                view.setOnClickListener(Engine.mainActivity.shopController::buyItem);
                // The tag carries the identifier, so buyItem, which receives only the tapped view,
                // can tell which item it is.
                view.setTag(item.getIdentifier());

                shopViewItemHolder.addView(view);
            }
        }

        ImageView shopBanner = shopView.findViewById(R.id.shopBanner);
        if (Engine.happyHour != null && Engine.happyHour.isActive()) {
            countdownTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateTimer();
                }
            };
            // First runs without delay, then every 1000 ms, on the Timer's own thread, which is
            // why updateTimer posts to myHandler instead of touching the view.
            countdownTimer.scheduleAtFixedRate(timerTask, 0, 1000);
            shopBanner.setVisibility(View.VISIBLE);
        } else {
            shopHeader.setText(Localization.localizedStringForId("shop.native.header"));
            // INVISIBLE keeps the banner's space in the layout, unlike GONE.
            shopBanner.setVisibility(View.INVISIBLE);
        }

        TextView playerPremiumAmount = shopView.findViewById(R.id.playerPremiumAmount);
        playerPremiumAmount.setText(String.format(Locale.getDefault(), "%,d", Engine.resourcesInfo.getPremiumCurrency()));
    }

    private void updateTimer() {
        myHandler.post(myRunnable);
    }

    private void onCloseButton(final View v) {
        // context is this activity, set in onCreate, so this closes the shop.
        context.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled whenever the activity is destroyed, also without finishing (a
        // rotation makes a new one with its own timer).
        if( countdownTimer != null ) countdownTimer.cancel();
    }
}
