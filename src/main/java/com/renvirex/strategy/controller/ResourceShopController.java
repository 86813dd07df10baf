/*
 * Builds and runs a modal shop in which the player trades premium currency for one of five
 * resource types. openResourceStore reads the player's premium balance and preselected resource
 * from JSON, inflates the layout, adds it to the main layout and starts a background fetch of the
 * conversion factor. Until that fetch returns, the buy button shows a calculating notice and every
 * control stays disabled. The seek bar and the plus and minus buttons set buyPremiumAmount, and
 * each change recomputes buyResourceAmount from Engine.goldToResourceFactor. Buying posts both
 * amounts in a second background task, whose result lowers the local balance on success and
 * rebuilds the shop.
 */
package com.renvirex.strategy.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.BuyResource;
import com.renvirex.strategy.model.BuyResources;
import com.renvirex.strategy.webservice.request.BuyResourcesRequest;
import com.renvirex.strategy.webservice.request.GetGoldToResourceFactor;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceShopController {

    // Constants
    private static final int MAXIMUM_PREMIUM = 150;

    // View
    private View resourceShopView;

    // Data
    private int currentPremiumAmount = 0;
    /**
     * Premium the player has chosen to spend, driven by the seek bar and kept between 0 and
     * maximumPremiumAmount by the plus and minus handlers.
     */
    private int buyPremiumAmount;
    /**
     * Resources the chosen premium buys at the current factor. It is recomputed from
     * buyPremiumAmount rather than set directly, and it is sent alongside it.
     */
    private int buyResourceAmount;
    /**
     * Defaults to food and survives reopening, because openResourceStore(null) does not overwrite
     * it.
     */
    private BuyResource.ResourceType selectedResourceType = BuyResource.ResourceType.FOOD;

    // Server data
    private boolean formulaIsLoaded = false;

    /**
     * Public entry point, also called with null after each purchase to rebuild the dialog.
     */
    public void openResourceStore(String json) {
        resetBuyAmounts();

        // send the request for factor asynchronously and retrieve the result at the end of a task
        getGoldToResourceFactorFromServer();

        // This must run before setResourceShopContent, which derives the seek bar maximum from the
        // balance; with null json the balance stays whatever the previous purchase left.
        if (json != null) {
            getCurrentPremiumAmountFromJson(json);
        }

        // get and fill view
        resourceShopView = createResourceShopView();
        // This also calls showSelectedResourceType once with the previous or default selection,
        // before any JSON selection is applied.
        setResourceShopContent(resourceShopView);
        // controls stay disabled until the factor is loaded
        setGuiEnabled(false);

        // show view
        showResourceShopView(resourceShopView);

        // Read only after the view exists, because showSelectedResourceType then updates buttons
        // and amounts found inside resourceShopView.
        if (json != null) {
            getSelectedResourceFromJson(json);
        }

        // show current selection
        showSelectedResourceType();
    }

    /**
     * Zeroes both amounts on each open and after each purchase, so a rebuilt shop starts from an
     * empty order.
     */
    private void resetBuyAmounts() {
        buyPremiumAmount = 0;
        buyResourceAmount = 0;
    }

    /**
     * Fire-and-forget; the result comes back through GetGoldToResourceFactorTask.onPostExecute,
     * which unlocks the controls.
     */
    private void getGoldToResourceFactorFromServer() {
        new GetGoldToResourceFactorTask(this).execute();
    }

    /**
     * Toggles the five resource selectors and the seek bar, plus, minus and buy buttons together.
     * They are disabled while the factor loads and while a purchase request is in flight, which
     * stops a second tap from sending another order.
     */
    private void setGuiEnabled(boolean enabled) {
        // enable or disable controls
        setControlActivation(imageButtonForResourceType(BuyResource.ResourceType.FOOD), enabled);
        setControlActivation(imageButtonForResourceType(BuyResource.ResourceType.SULPHUR), enabled);
        setControlActivation(imageButtonForResourceType(BuyResource.ResourceType.IRON), enabled);
        setControlActivation(imageButtonForResourceType(BuyResource.ResourceType.STONE), enabled);
        setControlActivation(imageButtonForResourceType(BuyResource.ResourceType.WOOD), enabled);
        setControlActivation(getSeekBar(), enabled);
        setControlActivation(getMinusButton(), enabled);
        setControlActivation(getPlusButton(), enabled);
        setControlActivation(getBuyButton(), enabled);
    }

    /**
     * Null views are skipped, so a layout lacking any of these controls does not throw here.
     */
    private void setControlActivation(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Runs the factor request off the main thread, then marks the formula as loaded and refreshes
     * the labels. The weak reference keeps the pending task from holding the controller alive; if
     * the controller has been collected, nothing is updated.
     */
    private static class GetGoldToResourceFactorTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<ResourceShopController> controller;

        GetGoldToResourceFactorTask(ResourceShopController controller) {
            this.controller = new WeakReference<>(controller);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Nothing is returned to the task; the factor is later read from
            // Engine.goldToResourceFactor.
            new GetGoldToResourceFactor().execute();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ResourceShopController controller = this.controller.get();
            if (controller != null) {
                // Must be set before setBuyAmountInBuyButton, which otherwise leaves the
                // calculating notice in place.
                controller.formulaIsLoaded = true;
                controller.setBuyAmountInBuyButton();
                controller.showCalculatedResourceAmountForCurrentSelection();
                controller.setGuiEnabled(true);

                super.onPostExecute(aVoid);
            }
        }
    }

    /**
     * A missing "premium" key or malformed JSON is logged and leaves currentPremiumAmount
     * unchanged. On a first open that value is 0, which collapses the seek bar range to zero.
     */
    private void getCurrentPremiumAmountFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            currentPremiumAmount = jsonObject.getInt("premium");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing resourceName falls back to "food"; malformed JSON is logged and the current
     * selection is kept.
     */
    private void getSelectedResourceFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String resourceName = "food";
            if (jsonObject.has("resourceName")) {
                resourceName = jsonObject.getString("resourceName");
            }
            selectedResourceType = BuyResource.getResourceTypeByString(resourceName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflated without a parent; showResourceShopView attaches it to mainLayout afterwards.
     */
    private View createResourceShopView() {
        LayoutInflater layoutInflater = (LayoutInflater) Engine.currentActivity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(R.layout.resource_shop, null);
    }

    /**
     * Must run after resourceShopView is assigned, because the helpers called here look up their
     * views through that field, not through the parameter.
     */
    private void setResourceShopContent(View view) {
        // set static strings
        TextView titleTextView = view.findViewById(R.id.resourceShopTitle);
        titleTextView.setText(Localization.localizedStringForId("shop.resourceShop.title"));
        TextView modalText = view.findViewById(R.id.resourceShopExplanation);
        modalText.setText(Localization.localizedStringForId("shop.resourceShop.explanation"));
        TextView buyButtonText = view.findViewById(R.id.resourceShopBuyText);
        buyButtonText.setText(Localization.localizedStringForId("shop.resourceShop.buy"));

        setEventHandlersForResourceSelectors();

        showSelectedResourceType();
        setupSeekBar();
        // Until formulaIsLoaded is true, setBuyAmountInBuyButton writes nothing, so this notice
        // stays on the button.
        setCalculatingNoticeInBuyButton();

        // close buttons
        ImageButton closeImageButton = view.findViewById(R.id.resourceShopCloseButton);
        // Both the close button and taps on the dialog's root view itself remove the dialog.
        closeImageButton.setOnClickListener(v -> removeResourceShopView(view));
        View.OnClickListener clickOutsideListener = v -> removeResourceShopView(view);
        view.setOnClickListener(clickOutsideListener);

        // add buy listener
        Button buyButton = getBuyButton();
        // onBuyButton ignores taps while either amount is zero.
        View.OnClickListener onBuyButtonListener = v -> onBuyButton();
        buyButton.setOnClickListener(onBuyButtonListener);
    }

    /**
     * Posts to the main thread, or runs at once when already on it, so it may be called from any
     * thread; showResourceShopView works the same way.
     */
    private void removeResourceShopView(View view) {
        Engine.currentActivity.runOnUiThread(() -> {
            ViewGroup layout = Engine.currentActivity.findViewById(R.id.mainLayout);
            layout.removeView(view);
        });
    }

    private void showResourceShopView(View view) {
        Engine.currentActivity.runOnUiThread(() -> {
            ViewGroup layout = Engine.currentActivity.findViewById(R.id.mainLayout);
            layout.addView(view);
        });
    }

    private void setEventHandlersForResourceSelectors() {
        setEventHandlerForResourceType(BuyResource.ResourceType.FOOD);
        setEventHandlerForResourceType(BuyResource.ResourceType.SULPHUR);
        setEventHandlerForResourceType(BuyResource.ResourceType.IRON);
        setEventHandlerForResourceType(BuyResource.ResourceType.STONE);
        setEventHandlerForResourceType(BuyResource.ResourceType.WOOD);
    }

    /**
     * A selector click only switches the type; the premium chosen so far is kept and converted for
     * the new type.
     */
    private void setEventHandlerForResourceType(BuyResource.ResourceType resourceType) {
        ImageButton button = imageButtonForResourceType(resourceType);
        button.setOnClickListener(v -> {
            selectedResourceType = resourceType;
            showSelectedResourceType();
        });
    }

    /**
     * Resets every amount label to 0, then writes the converted amount into the selected type's
     * label and highlights only that type's button. A type whose button id is 0 leaves every
     * button deselected.
     */
    private void showSelectedResourceType() {
        deselectAllButtons();
        clearAllAmounts();
        setBuyAmountInBuyButton();
        showCalculatedResourceAmountForCurrentSelection();

        int imageButtonId = imageButtonResourceIdForCurrentResourceType();
        if (imageButtonId > 0) {
            setSelectionForButton(imageButtonForResourceId(imageButtonId), true);
        }
    }

    private void deselectAllButtons() {
        setSelectionForButton(imageButtonForResourceType(BuyResource.ResourceType.FOOD), false);
        setSelectionForButton(imageButtonForResourceType(BuyResource.ResourceType.SULPHUR), false);
        setSelectionForButton(imageButtonForResourceType(BuyResource.ResourceType.IRON), false);
        setSelectionForButton(imageButtonForResourceType(BuyResource.ResourceType.STONE), false);
        setSelectionForButton(imageButtonForResourceType(BuyResource.ResourceType.WOOD), false);
    }

    /**
     * Public with a single View parameter and an empty body, so a click routed here has no effect.
     */
    public void preventClicks(View view) {
        // do nothing
    }

    /**
     * Returns the same id for every type, so all five types share one amount label.
     * clearAllAmounts writes 0 to it five times, and the selected type's amount then overwrites
     * it.
     */
    private int amountResourceIdForResourceType(BuyResource.ResourceType resourceType) {
        return R.id.resourceShopResourceSelectorAmount;
    }

    private ImageButton imageButtonForResourceType(BuyResource.ResourceType resourceType) {
        int resourceId = imageButtonResourceIdForResourceType(resourceType);
        return imageButtonForResourceId(resourceId);
    }

    /**
     * Picks the image by name: the button's tag gives the base drawable name, and "_active" is
     * appended when selected, so a tag of "icon" becomes "icon_active". getIdentifier returns 0
     * for an unknown name, and the image then stays as it was.
     */
    private void setSelectionForButton(ImageButton imageButton, boolean isSelected) {
        if (imageButton != null) {
            String drawableName = imageButton.getTag().toString();
            if (isSelected) {
                drawableName += "_active";
            }

            int drawableId = Engine.application.getResources().getIdentifier(drawableName, "drawable", Engine.application.getPackageName());
            if (drawableId > 0) {
                Drawable image = Engine.application.getResources().getDrawable(drawableId);
                imageButton.setImageDrawable(image);
            }
        }
    }

    private int imageButtonResourceIdForCurrentResourceType() {
        return imageButtonResourceIdForResourceType(selectedResourceType);
    }

    /**
     * Maps each type to its selector button; the default returns 0, which callers treat as no
     * button.
     */
    private int imageButtonResourceIdForResourceType(BuyResource.ResourceType resourceType) {
        switch (resourceType) {
            case FOOD:
                return R.id.resourceShopResourceSelectorFoodButton;
            case SULPHUR:
                return R.id.resourceShopResourceSelectorSulphurButton;
            case IRON:
                return R.id.resourceShopResourceSelectorIronButton;
            case STONE:
                return R.id.resourceShopResourceSelectorStoneButton;
            case WOOD:
                return R.id.resourceShopResourceSelectorWoodButton;
            default:
                return 0;
        }
    }

    /**
     * findViewById returns null for an id not in the layout, and the callers' null checks absorb
     * that.
     */
    private ImageButton imageButtonForResourceId(int resourceId) {
        return resourceShopView.findViewById(resourceId);
    }

    private void clearAllAmounts() {
        setAmountForTextView(amountTextViewForResourceType(BuyResource.ResourceType.FOOD), 0);
        setAmountForTextView(amountTextViewForResourceType(BuyResource.ResourceType.SULPHUR), 0);
        setAmountForTextView(amountTextViewForResourceType(BuyResource.ResourceType.IRON), 0);
        setAmountForTextView(amountTextViewForResourceType(BuyResource.ResourceType.STONE), 0);
        setAmountForTextView(amountTextViewForResourceType(BuyResource.ResourceType.WOOD), 0);
    }

    private void setAmountForTextView(TextView textView, int amount) {
        if (textView != null) {
            textView.setText(String.valueOf(amount));
        }
    }

    private TextView amountTextViewForResourceType(BuyResource.ResourceType resourceType) {
        int resourceId = amountResourceIdForResourceType(resourceType);
        return amountTextViewForResourceId(resourceId);
    }

    private TextView amountTextViewForResourceId(int resourceId) {
        return resourceShopView.findViewById(resourceId);
    }

    /**
     * The whole setup is skipped when the layout has no seek bar, so plus and minus then get no
     * handlers either.
     */
    private void setupSeekBar() {
        SeekBar seekBar = getSeekBar();

        if (seekBar != null) {
            resetSeekBarToMinimum(seekBar);
            setSeekBarLimits(seekBar);
            setupSeekBarChangeHandler(seekBar);
            setupEventHandlerForMinusButton(seekBar);
            setupEventHandlerForPlusButton(seekBar);
        }
    }

    /**
     * Starts each new dialog at zero premium, matching resetBuyAmounts.
     */
    private void resetSeekBarToMinimum(SeekBar seekBar) {
        seekBar.setProgress(0);
    }

    private SeekBar getSeekBar() {
        return resourceShopView.findViewById(R.id.resourceShopAmountSeekBar);
    }

    private void setSeekBarLimits(SeekBar seekBar) {
        int maxPremium = maximumPremiumAmount();
        seekBar.setMax(maxPremium);
    }

    /**
     * Caps spending at the balance or MAXIMUM_PREMIUM, whichever is smaller: a balance of 40 gives
     * 40, and a balance of 500 gives 150.
     */
    private int maximumPremiumAmount() {
        int maxPremium = Math.min(currentPremiumAmount, MAXIMUM_PREMIUM);
        return maxPremium;
    }

    /**
     * The plus and minus buttons route through setProgress, so this listener refreshes the labels
     * for them too.
     */
    private void setupSeekBarChangeHandler(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for programmatic setProgress calls that change the value, and that is
                // how the buttons' changes reach the labels.
                buyPremiumAmount = progress;
                setBuyAmountInBuyButton();
                showCalculatedResourceAmountForCurrentSelection();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing
            }
        });
    }

    /**
     * Shows the premium as a plain number, without the grouping humanReadableAmount applies to
     * resource amounts, and writes nothing before the factor has loaded.
     */
    private void setBuyAmountInBuyButton() {
        if (formulaIsLoaded) {
            String humanReadableTitle = String.valueOf(buyPremiumAmount);
            TextView buyAmount = getBuyAmountTextView();
            if (buyAmount != null) {
                buyAmount.setText(humanReadableTitle);
            }
        }
    }

    /**
     * Uses the device locale's digit grouping, so 12345 shows as "12,345" in an English locale.
     */
    private String humanReadableAmount(int amount) {
        return String.format(Locale.getDefault(), "%,d", amount);
    }

    private Button getBuyButton() {
        return resourceShopView.findViewById(R.id.resourceShopBuyButton);
    }

    private TextView getBuyAmountTextView() {
        return resourceShopView.findViewById(R.id.resourceShopBuyAmount);
    }

    private void setupEventHandlerForMinusButton(SeekBar seekBar) {
        Button button = getMinusButton();

        if (button != null) {
            button.setOnClickListener(v -> {
                // Clamped at 0, so a tap at 0 leaves the value at 0.
                buyPremiumAmount = Math.max(buyPremiumAmount - 1, 0);
                seekBar.setProgress(buyPremiumAmount);
            });
        }
    }

    private Button getMinusButton() {
        return resourceShopView.findViewById(R.id.resourceShopAmountMinus);
    }

    private void setupEventHandlerForPlusButton(SeekBar seekBar) {
        Button button = getPlusButton();

        if (button != null) {
            button.setOnClickListener(v -> {
                // The cap is recomputed from the balance on each tap, so with a balance of 3 the
                // value stops at 3 however often plus is tapped.
                int maxPremium = maximumPremiumAmount();
                buyPremiumAmount = Math.min(buyPremiumAmount + 1, maxPremium);
                seekBar.setProgress(buyPremiumAmount);
            });
        }
    }

    private Button getPlusButton() {
        return resourceShopView.findViewById(R.id.resourceShopAmountPlus);
    }

    private void setCalculatingNoticeInBuyButton() {
        TextView buyPremiumTextView = getBuyAmountTextView();
        if (buyPremiumTextView != null) {
            buyPremiumTextView.setText(Localization.localizedStringForId("shop.resourceShop.calculating"));
        }
    }

    /**
     * Stores the converted amount in buyResourceAmount, which onBuyButton and the purchase request
     * use, then writes it into the selected type's label.
     */
    private void showCalculatedResourceAmountForCurrentSelection() {
        buyResourceAmount = resourceAmountForPremium(buyPremiumAmount);
        TextView textView = amountTextViewForResourceType(selectedResourceType);
        if (textView != null) {
            textView.setText(humanReadableAmount(buyResourceAmount));
        }
    }

    /**
     * Multiplies, then truncates toward zero: 3 premium at a factor of 2.5 gives 7.5, stored as 7.
     * A factor of 0 gives 0, which blocks buying.
     */
    private int resourceAmountForPremium(int premiumAmount) {
        return (int) ((double) premiumAmount * Engine.goldToResourceFactor);
    }

    private void onBuyButton() {
        // Nothing is sent when either amount is 0; for example, 1 premium at a factor below 1
        // truncates to 0 resources.
        if (buyPremiumAmount > 0 && buyResourceAmount > 0) {
            sendBuyToWebserver();
            // Controls stay disabled until the purchase task rebuilds the dialog.
            setGuiEnabled(false);
        }
    }

    /**
     * Sends the order in the background and passes the same BuyResources object through to
     * onPostExecute, where isSuccess reports the outcome.
     */
    private static class BuyResourcesTask extends AsyncTask<BuyResources, Void, BuyResources> {
        private final WeakReference<ResourceShopController> controller;

        BuyResourcesTask(ResourceShopController controller) {
            this.controller = new WeakReference<>(controller);
        }

        @Override
        protected BuyResources doInBackground(BuyResources... params) {
            BuyResources buyResources = params[0];
            BuyResourcesRequest buyResourcesRequest = new BuyResourcesRequest(buyResources);
            buyResourcesRequest.execute();

            return buyResources;
        }

        @Override
        protected void onPostExecute(BuyResources buyResources) {
            // Runs only while the controller still exists. It shows the outcome, updates the
            // balance, then removes the dialog and reopens it with null JSON, so balance and
            // selection carry over and the factor is fetched again.
            ResourceShopController controller = this.controller.get();
            if (controller != null) {
                boolean success = buyResources.isSuccess();
                // show info about success or error
                controller.showMessage(success);

                // when sending to server was ok
                if (buyResources.isSuccess()) {
                    // The balance is reduced locally, not reread: a balance of 100 after spending
                    // 30 becomes 70, and the reopened seek bar caps at 70. This must come before
                    // resetBuyAmounts, which zeroes buyPremiumAmount.
                    controller.currentPremiumAmount = controller.currentPremiumAmount - controller.buyPremiumAmount;
                }

                // reset buy amounts
                controller.resetBuyAmounts();

                // remove current resource shop view
                controller.removeResourceShopView(controller.resourceShopView);

                // reopen it
                controller.openResourceStore(null);

                super.onPostExecute(buyResources);
            }
        }
    }

    /**
     * Shows the localized success or error text in the main activity's info bar.
     */
    private void showMessage(boolean success) {
        String message;
        if (success) {
            message = Localization.localizedStringForId("shop.resourceShop.message.success");
        } else {
            message = Localization.localizedStringForId("shop.resourceShop.message.error");
        }

        Engine.mainActivity.getInfoBar().showInfo(message);
    }

    private void sendBuyToWebserver() {
        new BuyResourcesTask(this).execute(buyResourcesInformationForCurrentDialogSettings());
    }

    /**
     * Packs the selected type, its converted amount and the premium spent, all as last shown in
     * the dialog.
     */
    private BuyResources buyResourcesInformationForCurrentDialogSettings() {
        BuyResource buyResource = new BuyResource(selectedResourceType, buyResourceAmount);
        return new BuyResources(buyResource, buyPremiumAmount);
    }

}
