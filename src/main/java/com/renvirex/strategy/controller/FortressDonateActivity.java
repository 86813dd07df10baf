/*
 * Lets the player donate premium gold and one chosen resource type to the selected fortress, using
 * the shared resource and fortress state in Engine. onCreate wires the resource selector buttons,
 * localizes and fills the labels, then sets up two sliders. Each slider's progress is stored in
 * selectedPremiumAmount or selectedResourceAmount and echoed on its donate button. Picking a
 * resource type resets that amount to zero and rescales the resource slider to the stock of that
 * type. A donate tap disables its button and starts a background task; on success the info bar
 * reports it and the dialog finishes, and on failure the button is enabled again.
 */
package com.renvirex.strategy.controller;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.BuyResource;
import com.renvirex.strategy.model.DonatePremiumResult;
import com.renvirex.strategy.webservice.request.DonatePremium;
import com.renvirex.strategy.webservice.request.DonateResource;

import java.lang.ref.WeakReference;

public class FortressDonateActivity extends DialogActivity {

    private TextView headerLabel;
    private TextView backButton;
    private TextView donateGoldHeader;
    private TextView donateGoldText;
    private Button donateGoldButton;
    private SeekBar goldSlider;
    private TextView donateResourceHeader;
    private TextView donateResourceText;
    private Button donateResourceButton;
    private SeekBar resourceSlider;
    private TextView foodAmount;
    private TextView ironAmount;
    private TextView sulphurAmount;
    private TextView stoneAmount;
    private TextView woodAmount;
    private TextView premiumAmount;
    private InfoBarController infoBar;
    /**
     * The selected type sets the resource slider's maximum, which selector button is highlighted
     * and the type string sent with a resource donation.
     */
    private BuyResource.ResourceType selectedResourceType = BuyResource.ResourceType.FOOD;
    /**
     * Mirrors the resource slider's progress; while it is zero, donateResource sends nothing.
     */
    private int selectedResourceAmount;
    /**
     * Mirrors the gold slider's progress; while it is zero, donatePremium sends nothing.
     */
    private int selectedPremiumAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the slider setup and showSelectedResourceType use the views that
        // setupViews looks up. The selector handlers can come first because they find their
        // buttons by id directly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fortress_donate);

        infoBar = new InfoBarController();
        setEventHandlersForResourceSelectors();
        setupViews();
        setupPremiumSlider();
        setupResourceSlider();
        // The type is set again right before showSelectedResourceType, so the first screen opens
        // with food highlighted and the slider scaled to food.
        selectedResourceType = BuyResource.ResourceType.FOOD;
        showSelectedResourceType();
        updateDonateGoldButton();
        updateDonateResourceButton();
    }

    private void setupViews() {
        headerLabel = (TextView) findViewById(R.id.headerLabel);
        headerLabel.setText(Localization.localizedStringForId("fortress.donate.title"));
        backButton = (TextView) findViewById(R.id.backTextView);
        // The back label's layout text is itself used as the localization key.
        backButton.setText(Localization.localizedStringForId((String) backButton.getText()));
        donateGoldHeader = (TextView) findViewById(R.id.donateGoldHeader);
        donateGoldHeader.setText(Localization.localizedStringForId("fortress.donatepremium.header"));
        donateGoldText = (TextView) findViewById(R.id.donateGoldDescription);
        donateGoldText.setText(Localization.localizedStringForId("fortress.donatepremium.desc"));
        donateGoldButton = (Button) findViewById(R.id.donateGoldButton);
        donateGoldButton.setOnClickListener(v -> donatePremium());
        goldSlider = (SeekBar) findViewById(R.id.donateGoldSlider);
        donateResourceHeader = (TextView) findViewById(R.id.donateResourcesHeader);
        donateResourceHeader.setText(Localization.localizedStringForId("fortress.donateresource.header"));
        donateResourceText = (TextView) findViewById(R.id.donateResourcesText);
        donateResourceText.setText(Localization.localizedStringForId("fortress.donateresource.desc"));
        donateResourceButton = (Button) findViewById(R.id.donateResourcesButton);
        donateResourceButton.setOnClickListener(v -> donateResource());
        resourceSlider = (SeekBar) findViewById(R.id.donateResourceSlider);
        foodAmount = (TextView) findViewById(R.id.foodAmount);
        // Stock is looked up in the shared resource map under the type's string form, the same key
        // that resetResourceSlider and the resource request use.
        foodAmount.setText(String.valueOf(Engine.resourcesInfo.getResourceAmount().get(BuyResource.getTypeAsString(BuyResource.ResourceType.FOOD))));
        ironAmount = (TextView) findViewById(R.id.ironAmount);
        ironAmount.setText(String.valueOf(Engine.resourcesInfo.getResourceAmount().get(BuyResource.getTypeAsString(BuyResource.ResourceType.IRON))));
        sulphurAmount = (TextView) findViewById(R.id.sulphurAmount);
        sulphurAmount.setText(String.valueOf(Engine.resourcesInfo.getResourceAmount().get(BuyResource.getTypeAsString(BuyResource.ResourceType.SULPHUR))));
        stoneAmount = (TextView) findViewById(R.id.stoneAmount);
        stoneAmount.setText(String.valueOf(Engine.resourcesInfo.getResourceAmount().get(BuyResource.getTypeAsString(BuyResource.ResourceType.STONE))));
        woodAmount = (TextView) findViewById(R.id.woodAmount);
        woodAmount.setText(String.valueOf(Engine.resourcesInfo.getResourceAmount().get(BuyResource.getTypeAsString(BuyResource.ResourceType.WOOD))));
        premiumAmount = (TextView) findViewById(R.id.premiumAmount);
        // Premium shown is the selected fortress's own balance, which the gold task lowers after a
        // successful donation.
        premiumAmount.setText(String.valueOf(Engine.selectedFortress.getPremium()));
    }

    private void setupPremiumSlider() {
        // The slider runs from 0 to the fortress's premium, so with 40 premium at most 40 can be
        // chosen.
        goldSlider.setMax(Engine.selectedFortress.getPremium());
        goldSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for both user drags and programmatic setProgress calls, so the stored
                // amount and the button label stay in step either way.
                selectedPremiumAmount = progress;
                updateDonateGoldButton();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setupResourceSlider() {
        // The first reset runs before the listener is attached, so it changes no amount. Later
        // resets from showSelectedResourceType fire the listener, which sets the amount back to
        // zero.
        resetResourceSlider();
        resourceSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                selectedResourceAmount = progress;
                updateDonateResourceButton();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void resetResourceSlider() {
        // The map value is unboxed into an int, so the selected type needs an entry in the
        // resource map.
        int resourceAmount = Engine.resourcesInfo.getResourceAmount().get(BuyResource.getTypeAsString(selectedResourceType));
        // The maximum is set before the progress is cleared, e.g. with 250 wood the slider becomes
        // 0..250 and starts at 0.
        resourceSlider.setMax(resourceAmount);
        resourceSlider.setProgress(0);
    }

    private void setEventHandlersForResourceSelectors() {
        setEventHandlerForResourceType(BuyResource.ResourceType.FOOD);
        setEventHandlerForResourceType(BuyResource.ResourceType.SULPHUR);
        setEventHandlerForResourceType(BuyResource.ResourceType.IRON);
        setEventHandlerForResourceType(BuyResource.ResourceType.STONE);
        setEventHandlerForResourceType(BuyResource.ResourceType.WOOD);
    }

    /**
     * Each click handler captures its own type, so tapping a button selects exactly that type.
     */
    private void setEventHandlerForResourceType(BuyResource.ResourceType resourceType) {
        ImageButton button = imageButtonForResourceType(resourceType);
        button.setOnClickListener(v -> {
            selectedResourceType = resourceType;
            showSelectedResourceType();
        });
    }

    /**
     * Steps run in this order: clear every highlight, zero the amount and its label, rescale the
     * slider to the new type, then highlight the current button.
     */
    private void showSelectedResourceType() {
        deselectAllButtons();
        selectedResourceAmount = 0;
        updateDonateResourceButton();
        resetResourceSlider();
        int resourceTypeImageID = imageButtonResourceIdForCurrentResourceType();
        // An id of 0 means the type matched no case in imageButtonResourceIdForResourceType, and
        // then no button is highlighted.
        if (resourceTypeImageID > 0) {
            setSelectionForButton(imageButtonForResourceId(resourceTypeImageID), true);
        }
    }

    private void updateDonateResourceButton() {
        // The label shows the number followed by the localized text, e.g. "120 " plus the resource
        // donation string.
        donateResourceButton.setText(
                selectedResourceAmount +
                        " " +
                        Localization.localizedStringForId("fortress.donation.resourcebutton"));
    }

    private void updateDonateGoldButton() {
        donateGoldButton.setText(
                selectedPremiumAmount +
                        " " +
                        Localization.localizedStringForId("fortress.donation.goldbutton"));
    }

    private void deselectAllButtons() {
        setSelectionForButton(imageButtonForResourceType(BuyResource.ResourceType.FOOD), false);
        setSelectionForButton(imageButtonForResourceType(BuyResource.ResourceType.SULPHUR), false);
        setSelectionForButton(imageButtonForResourceType(BuyResource.ResourceType.IRON), false);
        setSelectionForButton(imageButtonForResourceType(BuyResource.ResourceType.STONE), false);
        setSelectionForButton(imageButtonForResourceType(BuyResource.ResourceType.WOOD), false);
    }

    private ImageButton imageButtonForResourceType(BuyResource.ResourceType resourceType) {
        return imageButtonForResourceId(imageButtonResourceIdForResourceType(resourceType));
    }

    /**
     * The drawable is found by name: the button's tag, plus "_active" when selected, so a tag X
     * becomes X_active. If no drawable has that name, the current image stays.
     */
    private void setSelectionForButton(ImageButton button, boolean selected) {
        if (button != null) {
            // Each selector button needs a tag, since the drawable name is built from it.
            String buttonTag = button.getTag().toString();
            String nameSuffix = selected ? "_active" : "";
            buttonTag += nameSuffix;
            int image = Engine.application.getResources().getIdentifier(buttonTag, "drawable", Engine.application.getPackageName());
            if (image > 0) {
                Drawable newImage = Engine.application.getResources().getDrawable(image);
                button.setImageDrawable(newImage);
            }
        }
    }

    private int imageButtonResourceIdForCurrentResourceType() {
        return imageButtonResourceIdForResourceType(selectedResourceType);
    }

    /**
     * Maps a resource type to its selector button's view id; types with no case give 0.
     */
    private int imageButtonResourceIdForResourceType(BuyResource.ResourceType resourceType) {
        int id = 0;
        switch (resourceType) {
            case FOOD:
                id = R.id.resourceShopResourceSelectorFoodButton;
                break;
            case SULPHUR:
                id = R.id.resourceShopResourceSelectorSulphurButton;
                break;
            case IRON:
                id = R.id.resourceShopResourceSelectorIronButton;
                break;
            case STONE:
                id = R.id.resourceShopResourceSelectorStoneButton;
                break;
            case WOOD:
                id = R.id.resourceShopResourceSelectorWoodButton;
                break;
        }
        return id;
    }

    private ImageButton imageButtonForResourceId(int selector) {
        return (ImageButton) findViewById(selector);
    }

    private void donatePremium() {
        // A zero amount is ignored, so tapping while the slider is at 0 does nothing.
        if (selectedPremiumAmount > 0) {
            // Disabled while the request runs, so a second tap sends no second donation.
            donateGoldButton.setEnabled(false);
            new DonatePremiumTask(this).execute();
        }
    }

    private void donateResource() {
        if (selectedResourceAmount > 0) {
            // Disabled while the request runs, for the same reason as the gold button.
            donateResourceButton.setEnabled(false);
            new DonateResourcesTask(this).execute();
        }
    }

    private static class DonatePremiumTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held weakly so the task does not keep a closed dialog alive; if the activity is gone, no
         * request is sent and no result is shown.
         */
        private final WeakReference<FortressDonateActivity> activity;
        /**
         * Filled by the DonatePremium request on the background thread and read in onPostExecute
         * on the UI thread.
         */
        private final DonatePremiumResult result = new DonatePremiumResult();
        /**
         * The amount sent, taken when the task is made; the slider may move while it runs.
         */
        private final int amount;

        DonatePremiumTask(FortressDonateActivity activity) {
            this.activity = new WeakReference<>(activity);
            this.amount = activity.selectedPremiumAmount;
        }

        @Override
        protected Void doInBackground(Void... params) {
            FortressDonateActivity activity = this.activity.get();
            if (activity != null) {
                // Sends the amount captured at construction for the fortress selected now;
                // onPostExecute reads the result after this method returns.
                new DonatePremium(amount, Engine.selectedFortress, result).execute();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            FortressDonateActivity activity = this.activity.get();
            if (activity != null) {
                if (result.isSuccess()) {
                    activity.infoBar.showInfo(Localization.localizedStringForId("fortress.donatepremium.success"));
                    // The local balance is lowered by the amount sent, e.g. 40 premium minus a 15
                    // donation leaves 25.
                    Engine.selectedFortress.setPremium(Engine.selectedFortress.getPremium() - amount);
                    // The label is refreshed from the lowered balance before the dialog closes.
                    activity.premiumAmount = (TextView) activity.findViewById(R.id.premiumAmount);
                    activity.premiumAmount.setText(String.valueOf(Engine.selectedFortress.getPremium()));
                    activity.finish();
                } else {
                    activity.infoBar.showInfo(Localization.localizedStringForId("fortress.donatepremium.error"));
                    activity.donateGoldButton.setEnabled(true);
                }
            }
        }
    }

    private static class DonateResourcesTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<FortressDonateActivity> activity;
        /**
         * Stays false when the activity is gone, so nothing reports success without a request.
         */
        private boolean success;

        DonateResourcesTask(FortressDonateActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            FortressDonateActivity activity = this.activity.get();
            if (activity != null) {
                // Amount and type are read from the activity when the background step runs, not
                // when the task is created.
                DonateResource request = new DonateResource(
                        activity.selectedResourceAmount,
                        BuyResource.getTypeAsString(activity.selectedResourceType),
                        Engine.selectedFortress);
                request.execute();
                // The outcome is copied into the task so onPostExecute can use it on the UI
                // thread.
                success = request.isSuccess();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            FortressDonateActivity activity = this.activity.get();
            if (activity != null) {
                // As with gold, the dialog closes only on success and stays open on an error.
                if (success) {
                    // On success the message is shown and the dialog finishes.
                    activity.infoBar.showInfo(Localization.localizedStringForId("fortress.donateresource.success"));
                    activity.finish();
                } else {
                    activity.infoBar.showInfo(Localization.localizedStringForId("fortress.donateresource.error"));
                    activity.donateResourceButton.setEnabled(true);
                }
            }
        }
    }

}
