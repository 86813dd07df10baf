/*
 * Screen showing one resource in detail: its image, stored amount, storage capacity and a table of
 * hourly income, upkeep and balance, plus a buy button that opens the resource store. The resource
 * key and premium amount come from the starting intent's "resourceSelect" and "premium" extras.
 * onCreate sets the static labels once, then updateView fills every value from
 * Engine.resourcesInfo. A local "resources-changed" broadcast runs updateView again until
 * onDestroy unregisters the receiver. Labels are localized by reading each text view's layout text
 * as the localization id.
 */
package com.renvirex.strategy.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.ResourceBalance;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceDetailsActivity extends DialogActivity {

    /**
     * Resource key taken from the intent; it builds the title id and the drawable name, and it is
     * the key into the amount and balance maps, so it must be present in both.
     */
    private String selectedResource;
    /**
     * Read once from the intent, with 0 when the extra is absent; broadcasts do not refresh it,
     * and it is passed unchanged to the store.
     */
    private int currentPremium;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resource_details);

        selectedResource = getIntent().getStringExtra("resourceSelect");
        currentPremium = getIntent().getIntExtra("premium", 0);

        // The receiver is registered before the first updateView, so a change broadcast during
        // setup also triggers a redraw.
        registerResourcesChangedReceiver();
        setTitle();
        setLocalizedLabels();
        setBuyButtonText();
        updateView();
    }

    private void registerResourcesChangedReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateView();
            }
        };

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Engine.application);
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("resources-changed"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void setTitle() {
        TextView titleTextView = findViewById(R.id.headerLabel);
        if (titleTextView == null) return;

        // For a resource key "abc" the id becomes "messages.combatreport.abc".
        String resourceId = String.format("messages.combatreport.%s", selectedResource);
        String title = Localization.localizedStringForId(resourceId);
        titleTextView.setText(title);
    }

    private void setLocalizedLabels() {
        setLocalizedStringForTextViewWithId(R.id.backTextView);
        setLocalizedStringForTextViewWithId(R.id.incomeBaseDescriptionTextView);
        setLocalizedStringForTextViewWithId(R.id.incomeBuffDescriptionTextView);
        setLocalizedStringForTextViewWithId(R.id.incomeBonusDescriptionTextView);
        setLocalizedStringForTextViewWithId(R.id.incomeVillageDescriptionTextView);
        setLocalizedStringForTextViewWithId(R.id.incomeTaxDescriptionTextView);
        setLocalizedStringForTextViewWithId(R.id.upkeepUnitDescriptionTextView);
        setLocalizedStringForTextViewWithId(R.id.upkeepTaxDescriptionTextView);
        setLocalizedStringForTextViewWithId(R.id.balanceDescriptionTextView);
    }

    private void setLocalizedStringForTextViewWithId(int textViewId) {
        TextView textView = findViewById(textViewId);
        if (textView == null) return;

        // The layout text is the localization id, so this must run only once per view; a second
        // pass would look up text that is already translated.
        String localizedString = Localization.localizedStringForId(textView.getText().toString());
        textView.setText(localizedString);
    }

    private void setBuyButtonText() {
        String buyButtonText = Localization.localizedStringForId("shop.item.button.buy");
        Button buyResourcesButton = findViewById(R.id.buyResourcesButton);
        if (buyResourcesButton == null) return;

        buyResourcesButton.setText(buyButtonText);
    }

    private void updateView() {
        setResourceImage();
        showStoredValue();
        showStorageSpaceValue();
        showTableValues();
    }

    private void setResourceImage() {
        ImageView imageView = findViewById(R.id.resourceImageView);
        if (imageView == null) return;

        String imageName = String.format("r_%s", selectedResource);
        // getIdentifier returns 0 when no drawable named r_<key> exists, and then the image from
        // the layout stays.
        int resourceImageId = getResources().getIdentifier(imageName, "drawable", getPackageName());
        if (resourceImageId > 0) {
            imageView.setImageDrawable(getResources().getDrawable(resourceImageId));
        }
    }

    private void showStoredValue() {
        // The map value is unboxed into an int, so a key missing from the map would throw
        // NullPointerException here.
        int storedValueNumber = Engine.resourcesInfo.getResourceAmount().get(selectedResource);
        String storedText = String.format("%s: %s", Localization.localizedStringForId("resources.details.stored"), formatResourceNumber(storedValueNumber));

        TextView valueTextView = findViewById(R.id.storedTextView);
        if (valueTextView == null) return;

        valueTextView.setText(storedText);
    }

    /**
     * Grouping follows the default locale, and the "+" prefix applies to zero and positive
     * numbers. For example, 1234 gives "+1,234" in English, 0 gives "+0" and -50 gives "-50".
     * Stored and capacity values therefore carry a plus sign too.
     */
    private String formatResourceNumber(int number) {
        DecimalFormat format = new DecimalFormat();
        format.setPositivePrefix("+");
        return format.format(number);
    }

    private void showStorageSpaceValue() {
        int storageValueNumber = Engine.resourcesInfo.getStorageLimit();
        String storageValueString = String.format("%s: %s", Localization.localizedStringForId("resources.details.capacity"), formatResourceNumber(storageValueNumber));

        TextView valueTextView = findViewById(R.id.storageTextView);
        if (valueTextView == null) return;

        valueTextView.setText(storageValueString);
    }

    private void showTableValues() {
        // Every row below reads from this one balance object, so the selected key must have an
        // entry in the balance map.
        ResourceBalance balance = Engine.resourcesInfo.getResourceBalances().get(selectedResource);

        showIncomeBaseValue(balance);
        showIncomeBuffValue(balance);
        showIncomeBonusValue(balance);
        showIncomeVillageValue(balance);
        showIncomeTaxValue(balance);
        showUpkeepUnitValue(balance);
        showUpkeepTaxValue(balance);
        showBalanceValue(balance);
    }

    private void showIncomeBaseValue(ResourceBalance balance) {
        setValueInTextView(balance.getBasicIncome(), R.id.incomeBaseValueTextView);
    }

    private void setValueInTextView(int value, int textViewResourceId) {
        String formatTemplate = "%s/h";
        // For example, -120 gives "-120/h" and 35 gives "+35/h".
        String valueHourText = String.format(formatTemplate, formatResourceNumber(value));

        TextView textView = findViewById(textViewResourceId);
        if (textView == null) return;

        textView.setText(valueHourText);

        // Only negative values change the text color; non-negative values keep the color the view
        // already has.
        if (value < 0) {
            textView.setTextColor(Color.RED);
        }
    }

    private void showIncomeBuffValue(ResourceBalance balance) {
        setValueInTextView(balance.getBuffIncome(), R.id.incomeBuffValueTextView);
    }

    private void showIncomeBonusValue(ResourceBalance balance) {
        setValueInTextView(balance.getBonusIncome(), R.id.incomeBonusValueTextView);
    }

    private void showIncomeVillageValue(ResourceBalance balance) {
        setValueInTextView(balance.getVillageIncome(), R.id.incomeVillageValueTextView);
    }

    private void showIncomeTaxValue(ResourceBalance balance) {
        setValueInTextView(balance.getTaxIncome(), R.id.incomeTaxValueTextView);
    }

    private void showUpkeepUnitValue(ResourceBalance balance) {
        int value = balance.getUnitUpkeep();

        // These four lookups have no null checks, so all four views must exist in
        // resource_details.
        if (value == 0) {
            // no unit upkeep: hide the whole unit upkeep row
            findViewById(R.id.upkeepUnitViewBefore).setVisibility(View.GONE);
            findViewById(R.id.upkeepUnitDescriptionTextView).setVisibility(View.GONE);
            findViewById(R.id.upkeepUnitViewAfter).setVisibility(View.GONE);
            findViewById(R.id.upkeepUnitValueTextView).setVisibility(View.GONE);
            return;
        }
        // A row hidden for an earlier zero upkeep shows again.
        findViewById(R.id.upkeepUnitViewBefore).setVisibility(View.VISIBLE);
        findViewById(R.id.upkeepUnitDescriptionTextView).setVisibility(View.VISIBLE);
        findViewById(R.id.upkeepUnitViewAfter).setVisibility(View.VISIBLE);
        findViewById(R.id.upkeepUnitValueTextView).setVisibility(View.VISIBLE);

        setValueInTextView(value, R.id.upkeepUnitValueTextView);
    }

    private void showUpkeepTaxValue(ResourceBalance balance) {
        setValueInTextView(balance.getTaxUpkeep(), R.id.upkeepTaxValueTextView);
    }

    private void showBalanceValue(ResourceBalance balance) {
        setValueInTextView(balance.getBalance(), R.id.balanceValueTextView);
    }

    /**
     * Sends the store a JSON string of the form {"resourceName": key, "premium": amount}, the same
     * shape the overview screen builds. Its premium is the value passed in at launch.
     */
    public void onBuyResourcesButton(@SuppressWarnings("UnusedParameters") View view) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resourceName", selectedResource);
            jsonObject.put("premium", currentPremium);

            Engine.mainActivity.getResourceShop().openResourceStore(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
