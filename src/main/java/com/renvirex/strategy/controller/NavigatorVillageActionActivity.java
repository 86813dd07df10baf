/*
 * Shows one village's details in a dialog-style activity and offers enter, deploy and worldmap
 * actions. onCreate rebuilds the village from the JSON extra. It then replaces the village's
 * buildings from the per-index identifier, status and level extras that NavigatorActivity writes,
 * and fills the views through setViewData. While an enemy attack is still on its way, a one-second
 * timer keeps the countdown text current until onDestroy cancels it. The action buttons drive
 * Engine.mainActivity and then close both this activity and the one that was current when it was
 * created.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TimeFormatter;
import com.renvirex.strategy.model.building.Building;
import com.renvirex.strategy.model.worldmap.Village;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NavigatorVillageActionActivity extends Activity
{
    private Village village;
    private Timer countdownRefreshTimer;
    /**
     * The activity that was Engine.currentActivity at creation; dismiss finishes it together with
     * this one.
     */
    private Activity parentActivity;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.navigator_village_action);

        // Read in onCreate, before onResume replaces Engine.currentActivity with this activity.
        parentActivity = Engine.currentActivity;

        String js = getIntent().getStringExtra ("village");
        village = Engine.getGson().fromJson (js, Village.class);

        // The count comes from the deserialized village, so it must match the count the sender
        // looped over. Each index needs all three extras, and a missing level fails in
        // Integer.parseInt.
        for (int i = 0; i < village.getBuildingCount(); i++)
        {
            // read the data set one by one.
            String identifierKey = String.format ("building_identifier_%d", i);
            String identifier = getIntent().getStringExtra (identifierKey);

            String statusKey = String.format ("building_status_%d", i);
            String status = getIntent().getStringExtra (statusKey);

            String levelKey = String.format ("building_level_%d", i);
            String level = getIntent().getStringExtra (levelKey);

            Building newBuilding = Building. buildingWithId (identifier);
            newBuilding.setStatus (status);
            newBuilding.setLevel (Integer.parseInt (level));
            village.setBuilding (i, newBuilding);
        }

        setViewData ();
    }

    private void setViewData ()
    {
        setLocalizedStringForTextViewWithId (R.id.navigatorVillageActionEnterButton);
        setLocalizedStringForTextViewWithId (R.id.navigatorVillageActionDeployButton);
        setLocalizedStringForTextViewWithId (R.id.navigatorVillageActionWorldmapButton);

        setCoords ();
        setTitle();
        setMorale();
        setTroopCount();
        showBuildings ();
        setEnemyTroopCountdown();
    }

    private void setLocalizedStringForTextViewWithId (int textViewId)
    {
        TextView textView = findViewById (textViewId);

        if (textView != null)
        {
            String originalString = textView.getText().toString();
            String localizedString = Localization.localizedStringForId (originalString);
            textView.setText (localizedString);
        }
    }

    private void setCoords ()
    {
        final MapPosition mapPosition = village.getMapPosition();

        TextView textView = findViewById (R.id.coordinatesText);
        // Shown as x:y. Clicks are taken by the outer view, so the inner text is made
        // non-clickable.
        textView.setText (mapPosition.getX () + ":" + mapPosition.getY ());
        textView.setClickable (false);
        View outerView = findViewById (R.id.coordinates);
        outerView.setClickable (true);
        // copy the coordinates to the clipboard
        outerView.setOnClickListener (view ->
        {
            ClipboardManager clipboard = (ClipboardManager) Engine.mainActivity.getSystemService (Context.CLIPBOARD_SERVICE);
            // Example: position 12, 34 is copied as [[12:34]].
            ClipData clip = ClipData.newPlainText ("coords", "[[" + mapPosition.getX () + ":" + mapPosition.getY () + "]]");
            clipboard.setPrimaryClip (clip);

            final String message = Localization.localizedStringForId ("map.coordinates.copied");
            Engine.mainActivity.getInfoBar().showInfo(message);
        });
    }


    private void setTitle ()
    {
        TextView textView = findViewById (R.id.navigatorVillageActionTitleTextView);

        if (textView != null)
        {
            textView.setText (village.getName ());
        }
    }

    private void setMorale ()
    {
        // Morale and buildings are only shown when isVillage is true; otherwise their sections are
        // hidden.
        if (village.isVillage())
        {
            TextView moraleView = findViewById (R.id.navigatorVillageActionMoraleTextView);

            if (moraleView != null)
            {
                moraleView.setText (String.valueOf (village.getMorale()));
            }
        }

        else
        {
            hideView (R.id.navigatorVillageActionMorale);
        }
    }

    private void hideView (int viewId)
    {
        View view = findViewById (viewId);

        if (view != null)
        {
            view.setVisibility (View.GONE);
        }
    }

    private void setTroopCount ()
    {
        TextView deployCountView = findViewById (R.id.navigatorVillageActionDeployCountTextView);

        if (deployCountView != null)
        {
            String countString = String.valueOf (village.getGarrisonCount());
            deployCountView.setText (countString);
        }
    }

    private void showBuildings ()
    {
        if (village.isVillage())
        {
            // Slots 1 to 6 show building indexes 0 to 5; a slot whose getBuilding returns null is
            // left untouched.
            showBuildingStatusForBuildingIndex (0, R.id.buildingImageView1, R.id.statusImageView1, R.id.buildingImageText1);
            showBuildingStatusForBuildingIndex (1, R.id.buildingImageView2, R.id.statusImageView2, R.id.buildingImageText2);
            showBuildingStatusForBuildingIndex (2, R.id.buildingImageView3, R.id.statusImageView3, R.id.buildingImageText3);
            showBuildingStatusForBuildingIndex (3, R.id.buildingImageView4, R.id.statusImageView4, R.id.buildingImageText4);
            showBuildingStatusForBuildingIndex (4, R.id.buildingImageView5, R.id.statusImageView5, R.id.buildingImageText5);
            showBuildingStatusForBuildingIndex (5, R.id.buildingImageView6, R.id.statusImageView6, R.id.buildingImageText6);
        }

        else
        {
            hideView (R.id.buildingsGridView);
        }
    }

    private void showBuildingStatusForBuildingIndex (int index, int imageViewId, int statusViewId, int textViewId)
    {
        Building building = village.getBuilding (index);

        if (building != null)
        {
            ImageView imageView = findViewById (imageViewId);

            if (imageView != null)
            {
                int resourceId = building.getDrawableId ();
                imageView.setImageDrawable (getResources().getDrawable (resourceId));
            }

            TextView textView = findViewById (textViewId);
            String levelString = String.valueOf (building.getLevel());
            textView.setText (levelString);

            ImageView statusImageView = findViewById (statusViewId);

            if (statusImageView != null)
            {
                String status = building.getStatus();

                if (status != null && status.length() > 0)
                {
                    // The status string is used directly as a drawable resource name; an unknown
                    // name gives 0 and the image is left as it was.
                    String statusImageIdentifier = status;
                    int resourceId = getResources ().getIdentifier (statusImageIdentifier, "drawable", getPackageName());

                    if (resourceId > 0)
                    {
                        statusImageView.setImageDrawable (getResources ().getDrawable (resourceId));
                    }
                }
            }
        }
    }



    private void setEnemyTroopCountdown ()
    {
        // Called once from setViewData and then every second by the timer.
        boolean hasEnemyTroops = hasVillageEnemyAttack (village);

        if (hasEnemyTroops)
        {
            Date now = new Date ();
            // Whole seconds left, truncated: an arrival 90,500 ms away shows 90 seconds.
            int remainingSeconds = (int) ((village.getEnemyAttackArrival().getTime () - now.getTime ()) / 1000L);
            String countDownString = TimeFormatter.humanReadableForSeconds (remainingSeconds);
            TextView textView = findViewById (R.id.navigatorVillageActionEnemyAttackCountdownTextView);
            textView.setText (countDownString);

            View view = findViewById (R.id.navigatorVillageActionEnemyAttack);

            if (view != null)
            {
                view.setVisibility (View.VISIBLE);
            }

            startTimerForCountdownRefresh ();
        }
    }

    private boolean hasVillageEnemyAttack (Village v)
    {
        boolean enemyAttack = false;

        if (v.getEnemyAttackArrival () != null)
        {
            Date now = new Date ();

            // An arrival at or before now counts as no attack, so once it passes the ticks stop
            // updating the text.
            if (v.getEnemyAttackArrival ().after (now))
            {
                enemyAttack = true;
            }
        }

        return enemyAttack;
    }

    private void startTimerForCountdownRefresh ()
    {
        // Only the first call creates a timer; later calls from each tick find it set and do
        // nothing.
        if (countdownRefreshTimer == null)
        {
            TimerTask countdownRefreshTask = new TimerTask ()
            {
                @Override
                public void run ()
                {
                    // A TimerTask runs on the timer's own thread, so the view update is posted to
                    // the UI thread.
                    runOnUiThread ( ()-> setEnemyTroopCountdown ());
                }
            };

            countdownRefreshTimer = new Timer ();
            // First run immediately, then every 1000 ms.
            countdownRefreshTimer.scheduleAtFixedRate (countdownRefreshTask, 0, 1000);
        }
    }

    @Override
    protected void onResume ()
    {
        // Makes Engine.currentActivity point to this activity while it is in front.
        Engine.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onDestroy ()
    {
        // Stops the once-a-second countdown refresh, which would otherwise run on for good.
        if (countdownRefreshTimer != null)
        {
            countdownRefreshTimer.cancel ();
        }
        super.onDestroy ();
    }

    public void onWorldmapButton (View view)
    {
        Engine.mainActivity.openWorldmap ();
        Engine.mainActivity.centerOnVillageInJson (village.getJson());
        dismiss ();
    }

    /**
     * Closes this view and the activity that opened it, so neither stays open after an action.
     */
    private void dismiss ()
    {
        finish ();
        parentActivity.finish ();
    }

    public void onDeployButton (View view)
    {
        Engine.mainActivity.getWebApp ().showWebDialog ("garisson", village.getJson ());
        dismiss ();
    }

    public void onEnterButton (View view)
    {
        Engine.mainActivity.closeWorldmap (village.getJson ());
        dismiss ();
    }

    public void onCloseButton (View view)
    {
        // Unlike the action buttons, closing leaves the parent activity open.
        finish ();
    }
}
