/*
 * Screen summarising the economy held in Engine.resourcesInfo: commando points, premium currency,
 * population, storage limit, timed bonuses, a desertion warning and one row for each of five
 * resources with a fill bar, hourly balance and alert icon. onCreate caches the views and draws
 * the current data, then LoadResourceInfoTask requests fresh data on a background thread and
 * redraws when it finishes. A local RESOURCES_CHANGED broadcast also redraws until onDestroy
 * unregisters it. Tapping a row opens ResourceDetailsActivity, tapping a row's image opens the
 * resource store, and tapping the premium image opens payment.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TimeFormatter;
import com.renvirex.strategy.model.ResourceBalance;
import com.renvirex.strategy.model.ResourcesInfo;
import com.renvirex.strategy.view.StorageSpaceLeftImage;
import com.renvirex.strategy.webservice.request.GetResources;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceOverviewActivity extends DialogActivity {

    /**
     * ResourceDetailsActivity listens for the same action string, so one broadcast refreshes both
     * screens.
     */
    public static final String RESOURCES_CHANGED = "resources-changed";

    // pre defined as per resourcenames array position - so all static variables
    private final static int[] resImages = {R.drawable.r_food_plus, R.drawable.r_sulphur_plus,
                                            R.drawable.r_iron_plus, R.drawable.r_stone_plus, R.drawable.r_wood_plus};


    /**
     * Entry i is the row layout for resInfo.resourceNames[i] and pairs with resImages[i]; both
     * arrays have five entries, matching the loop in updateView.
     */
    private final static int[] linkResLayouts = {R.id.resource1, R.id.resource2, R.id.resource3,
                                         R.id.resource4, R.id.resource5};


    /**
     * Taken once from Engine.resourcesInfo. The reload passes Engine.resourcesInfo to
     * GetResources, so its result shows here only while both name the same object.
     */
    private ResourcesInfo resInfo;

    private TextView commandoPointsText;
    private TextView commandoBonusText;

    private TextView premiumAmountText;

    private TextView storageHeader;
    private TextView populationHeader;
    private TextView populationGrowth;
    private TextView freePopulation;

    private TextView desertionWarning;
    private ImageView desertionImage;

    private ImageView commandoBonusImage;
    private ImageView resourceBonusImage;

    private TextView resourceBonusText;
    /**
     * Holds this activity for the row click listeners, which build their intents from it.
     */
    private Activity context;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resource_overview);

        context = this;
        commandoPointsText = findViewById(R.id.commandoText);
        commandoBonusText  = findViewById(R.id.commandoBonusText);
        commandoBonusImage = findViewById(R.id.commandoBonusImage);

        premiumAmountText  = findViewById(R.id.premiumText);

        populationHeader   = findViewById(R.id.housingSpaceText);
        populationGrowth   = findViewById(R.id.populationGrowthText);
        freePopulation     = findViewById(R.id.populationText);

        desertionWarning   = findViewById(R.id.desertionText);
        desertionImage     = findViewById(R.id.desertionImage);
        storageHeader      = findViewById(R.id.storageHeader);

        resourceBonusImage = findViewById(R.id.resourceBonusImage);
        resourceBonusText  = findViewById(R.id.resourceBonusText);

        ImageView premiumImage = findViewById(R.id.premiumImage);
        // premiumImage is not null-checked, so the layout must contain it.
        premiumImage.setOnClickListener((View view) ->
                Engine.mainActivity.shopController.showPayment(this)
        );

        resInfo = Engine.resourcesInfo;

        // The title's layout text serves as its localization id.
        setLocalizedStringForTextViewWithId(R.id.titleTextView);

        registerResourcesChangedReceiver();
        // Drawing first shows the cached data at once; the network reload then replaces it.
        updateView();
        loadResourcesInfo();
    }

    public void loadResourcesInfo() {
        new LoadResourceInfoTask(this)
                .execute();

    }

    private static class LoadResourceInfoTask extends AsyncTask<Void, Void, Void> {
        /**
         * The task holds only a weak reference, so it does not keep a destroyed screen alive; if
         * the activity has been collected, onPostExecute skips the redraw.
         */
        private final WeakReference<ResourceOverviewActivity> activity;

        LoadResourceInfoTask(ResourceOverviewActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread; the redraw happens later in onPostExecute on the main
            // thread.
            new GetResources(Engine.resourcesInfo).execute();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (activity.get() != null)
                activity.get().updateView();
        }
    }

    private void setLocalizedStringForTextViewWithId(int textViewId) {
        TextView textView = findViewById(textViewId);
        if (textView == null) return;

        String localizedString = Localization.localizedStringForId(textView.getText().toString());
        textView.setText(localizedString);
    }

    private void registerResourcesChangedReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateView();
            }
        };

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Engine.application);
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(RESOURCES_CHANGED));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void updateView() {
        commandoPointsText.setText(humanReadableAmount(resInfo.getCommandoPoints()));
        premiumAmountText.setText(humanReadableAmount(resInfo.getPremiumCurrency()));

        // The count is bound plus free against the limit, e.g. bound 40, free 10, limit 60 gives
        // "(50/60)", without digit grouping.
        populationHeader.setText(Localization.localizedStringForId("resources.population") + " (" +
                (resInfo.getPopulationBound() + resInfo.getPopulationFree()) + "/" + resInfo.getPopulationLimit() + ")");

        // Growth is shown raw with "/h", with no plus sign or grouping, unlike the resource rows.
        populationGrowth.setText(resInfo.getPopulationGrowth() + "/h");
        freePopulation.setText(humanReadableAmount(resInfo.getPopulationFree()));

        showDesertionWarningIfActive();
        showCommandoBonusIfActive();
        showResourceBonusIfActive();

        storageHeader.setText(Localization.localizedStringForId("resources.storage.name") + " (" +
                humanReadableAmount(resInfo.getStorageLimit()) + ")");

        // The fixed bound of 5 requires resourceNames to hold at least five keys.
        for (int i = 0; i < 5; i++) {
            updateResourceView(i);
        }
    }

    private void updateResourceView(int index) {
        String resourceKey = resInfo.resourceNames[index];
        // Unboxing throws NullPointerException if the key has no amount entry.
        int amount = resInfo.getResourceAmount().get(resourceKey);
        int resourceLimit = resInfo.getStorageLimit();

        RelativeLayout resourceLayout = findViewById(linkResLayouts[index]);
        // Each redraw replaces this listener. The premium is read when the row is tapped, so the
        // details screen gets the value current at that moment.
        resourceLayout.setOnClickListener(view -> {
            final String key = resourceKey;
            Intent details = new Intent(context, ResourceDetailsActivity.class);
            details.putExtra("resourceSelect", key);
            details.putExtra("premium", resInfo.getPremiumCurrency());

            startActivity(details);
        });

        StorageSpaceLeftImage barImage = resourceLayout.findViewById(R.id.spaceLeftImage);
        if (amount > 0) {
            // The ratio is capped at 1, so an over-full store draws a full bar: 1500 of 1000 gives
            // 1.0 and 250 of 1000 gives 0.25. With a limit of 0, float division gives Infinity,
            // which the cap turns into 1.0. Zero or negative amounts skip the division and draw an
            // empty bar.
            float percent = Math.min((float) amount / (float) resourceLimit, 1.0f);
            barImage.setFillRatio(percent);
        } else {
            barImage.setFillRatio(0);
        }
        // invalidate forces the bar to redraw with the new ratio.
        barImage.invalidate();

        ImageView resourceBuyImage = resourceLayout.findViewById(R.id.resourceImage);
        resourceBuyImage.setOnClickListener(view -> {
            final String key = resourceKey;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("resourceName", key);
                jsonObject.put("premium", resInfo.getPremiumCurrency());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The store opens even when a put failed, with whatever fields were added.
            Engine.mainActivity.getResourceShop().openResourceStore(jsonObject.toString());
        });
        resourceBuyImage.setImageResource(resImages[index]);

        TextView resourceAmount = resourceLayout.findViewById(R.id.resourceAmount);
        resourceAmount.setText(humanReadableAmount(amount));

        ResourceBalance balance = resInfo.getResourceBalances().get(resourceKey);
        int resourceBalance = balance.getBalance();

        TextView resourceIncome = resourceLayout.findViewById(R.id.resourceIncome);
        // Only positive balances get an explicit "+", since negatives already format with "-". For
        // example, 1500 gives "+1,500/h", -20 gives "-20/h" and 0 gives "0/h".
        String income = resourceBalance > 0 ? "+" : "";
        income += humanReadableAmount(resourceBalance) + "/h";
        resourceIncome.setText(income);

        ImageView alertImage = resourceLayout.findViewById(R.id.alertImage);
        // The alert marks a negative hourly balance, meaning the stock is shrinking.
        if (resourceBalance < 0) {
            alertImage.setVisibility(View.VISIBLE);
        }
        else {
            alertImage.setVisibility(View.INVISIBLE);
        }
    }

    private void showDesertionWarningIfActive() {
        Date now = new Date();
        Date bonusDate = resInfo.getUpkeepUnitKillDate();
        // The kill date must be non-null; a date at or before now hides the warning.
        if (bonusDate.after(now)) {
            desertionWarning.setVisibility(View.VISIBLE);
            desertionImage.setVisibility(View.VISIBLE);
            String warningText = Localization.localizedStringForId("army.desertion.warning.text");

            // The millisecond gap is truncated to whole seconds, e.g. 90,500 ms gives 90 s.
            int remanining = (int) ((bonusDate.getTime() - now.getTime()) / 1000);
            String timerText = TimeFormatter.humanReadableForSeconds(remanining);
            // The translated warning marks the countdown with the %timer% placeholder.
            String finalText = warningText.replace("%timer%", timerText);
            desertionWarning.setText(finalText);
        }
        else {
            desertionWarning.setVisibility(View.INVISIBLE);
            desertionImage.setVisibility(View.INVISIBLE);
        }
    }

    private void showCommandoBonusIfActive() {
        Date now = new Date();
        Date bonusDate = resInfo.getCommandPointBonusDate();
        // Only visibility changes here; the bonus text itself comes from the layout.
        if (bonusDate.after(now)) {
            commandoBonusImage.setVisibility(View.VISIBLE);
            commandoBonusText.setVisibility(View.VISIBLE);
        }
        else {
            commandoBonusImage.setVisibility(View.INVISIBLE);
            commandoBonusText.setVisibility(View.INVISIBLE);
        }
    }

    private void showResourceBonusIfActive() {
        Date now = new Date();
        Date bonusDate = resInfo.getResourceBonusDate();
        if (bonusDate.after(now)) {
            resourceBonusImage.setVisibility(View.VISIBLE);
            resourceBonusText.setVisibility(View.VISIBLE);
            // As with the desertion timer, the remaining time is truncated to whole seconds before
            // formatting.
            int remaining = (int) ((bonusDate.getTime() - now.getTime()) / 1000); // in s
            resourceBonusText.setText(TimeFormatter.humanReadableForSeconds(remaining));
        }
        else {
            resourceBonusImage.setVisibility(View.INVISIBLE);
            resourceBonusText.setVisibility(View.INVISIBLE);
        }
    }

    private String humanReadableAmount(int number) {
        // Digits are grouped by the default locale, e.g. 1234567 gives "1,234,567" in English.
        return String.format(Locale.getDefault(), "%,d", number);
    }
}
