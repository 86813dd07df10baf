/*
 * Shows earned achievements one at a time as a view laid over the main layout. Achievement lists
 * arrive either as a local broadcast on "client-message-received" whose identifier is
 * "achievement", or as a JSON array string passed to setupAchievementsWithJsonString. Both paths
 * parse the entries into a first-in, first-out queue and then try to show the head. Showing a view
 * sets the shown flag, adds the view on the UI thread and starts a six-second timer. Its removal
 * clears the flag and shows the next queued entry, so the queue drains as a chain.
 */
package com.renvirex.strategy.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.Achievement;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementEarnedController {

    /**
     * Queue of parsed achievements not yet shown. Entries are appended at the end and taken from
     * index 0, so they appear in arrival order.
     */
    private final ArrayList<Achievement> achievements = new ArrayList<>();
    /**
     * Set when a view is shown and cleared when its removal runs. While it is set, new
     * achievements only join the queue.
     */
    private boolean isAchievementCurrentlyShown = false;
    /**
     * Kept so unregisterReceiver can remove the same instance that init registered; it is null
     * until init runs.
     */
    private BroadcastReceiver receiver;

    /**
     * Call this once before achievements can arrive by broadcast. A second call registers another
     * receiver and overwrites the field, so unregisterReceiver would remove only the newer one.
     */
    public void init() {
        registerForClientMessageReceivedNotification();
    }

    private void registerForClientMessageReceivedNotification() {

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The payload is read from the "json" extra. BadgeController listens to the same
                // action, so each listener filters by identifier.
                String json = intent.getStringExtra("json");
                clientMessageReceived(json);
            }
        };
        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(receiver, new IntentFilter("client-message-received"));
    }

    /**
     * Undoes the registration of init; MainActivity calls it when it is destroyed.
     */
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(receiver);
    }

    private void clientMessageReceived(String jsonMessage) {

        try {
            // A message without an "identifier" string, or whose "result" is not an array, is
            // caught below and only logged. Identifiers other than "achievement" are ignored.
            JSONObject rootJsonObject = new JSONObject(jsonMessage);
            String identifier = rootJsonObject.getString("identifier");

            if (identifier.equals("achievement")) {
                JSONArray result = rootJsonObject.getJSONArray("result");

                setupAchievementsWithJsonArray(result);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for a raw JSON array string. If the string does not parse,
     * achievementArrayFromJsonString returns null and nothing is queued or shown.
     */
    public void setupAchievementsWithJsonString(String jsonString) {

        JSONArray jsonArray = achievementArrayFromJsonString(jsonString);
        if (jsonArray != null) {
            setupAchievementsWithJsonArray(jsonArray);
        }
    }

    /**
     * Returns null rather than throwing when the text is not a JSON array, for example an object
     * string or malformed text.
     */
    private JSONArray achievementArrayFromJsonString(String jsonString) {

        JSONArray achievementArray = null;

        try {
            achievementArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return achievementArray;
    }

    /**
     * Queues first, then tries to show. If a view is already on screen, showNextEarnedAchievement
     * does nothing and the new entries wait for the removal chain.
     */
    private void setupAchievementsWithJsonArray(JSONArray jsonAchievements) {

        addAchievementsFromJsonArray(jsonAchievements);
        showNextEarnedAchievement();
    }

    private void addAchievementsFromJsonArray(JSONArray jsonAchievements) {

        // A missing or mistyped field stops the loop. Entries before the bad one stay queued, the
        // rest of the array is skipped, and the caller still goes on to show the queue.
        try {
            for (int i = 0; i < jsonAchievements.length(); i++) {
                JSONObject jsonAchievement = jsonAchievements.getJSONObject(i);
                String rewardTypeString = jsonAchievement.getString("rewardType");
                // Any rewardType text other than the three cases below keeps NONE, which later
                // shows the points-based score description.
                Achievement.RewardType rewardType = Achievement.RewardType.NONE;

                switch (rewardTypeString) {
                    case "population":
                        rewardType = Achievement.RewardType.POPULATION;
                        break;
                    case "lesstax":
                        rewardType = Achievement.RewardType.LESS_TAX;
                        break;
                    case "veteran":
                        rewardType = Achievement.RewardType.VETERAN;
                        break;
                }
                Achievement achievement = new Achievement(
                        jsonAchievement.getString("achievementType"),
                        jsonAchievement.getInt("achievementPoints"),
                        rewardType,
                        jsonAchievement.getDouble("rewardAmount")
                );
                achievements.add(achievement);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showNextEarnedAchievement() {

        // The shown flag allows only one view on screen at a time. With an empty queue the chain
        // stops until new achievements arrive.
        if (!isAchievementCurrentlyShown && achievements.size() != 0) {
            Achievement firstAchievement = achievements.get(0);
            achievements.remove(0);
            showAchievement(firstAchievement);
        }
    }

    private void showAchievement(final Achievement achievement) {

        // The view is filled before it is attached, and the removal timer is scheduled right after
        // showView sets the flag, so the six-second countdown starts from the show call.
        View achievementEarnedView = createAchievementEarnedView();
        setAchievementEarnedViewContent(achievement, achievementEarnedView);
        showView(achievementEarnedView);
        setRemovalTimerForView(achievementEarnedView);
    }

    private View createAchievementEarnedView() {
        // Inflating with a null root returns the layout's root view unattached; showView attaches
        // it later.
        LayoutInflater layoutInflater = (LayoutInflater) Engine.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(R.layout.achievement_earned, null);
    }

    private void setAchievementEarnedViewContent(Achievement achievement, View view) {
        setTitleForAchievement(achievement, view);
        setRewardCaption(view);
        setPointsForAchievement(achievement, view);
        setRewardDescriptionForAchievement(achievement, view);
        setIconForAchievement(achievement, view);
    }

    private void setTitleForAchievement(Achievement achievement, View view) {

        // The title key is built from the type: for example, type "builder" gives
        // "achievements.builder.title".
        String localeStringId = "achievements." + achievement.getAchievementType() + ".title";
        String achievementTitle = Localization.localizedStringForId(localeStringId);

        TextView titleTextView = view.findViewById(R.id.achievementTitleTextView);

        // Each setter skips its field when the layout lacks that view id, instead of failing.
        if (titleTextView != null) {
            titleTextView.setText(achievementTitle);
        }
    }

    private void setRewardCaption(View view) {

        String localeStringId = "achievements.rewards.caption";
        String rewardCaption = Localization.localizedStringForId(localeStringId);

        TextView rewardCaptionTextView = view.findViewById(R.id.rewardCaptionTextView);

        if (rewardCaptionTextView != null) {
            rewardCaptionTextView.setText(rewardCaption);
        }
    }

    private void setPointsForAchievement(Achievement achievement, View view) {

        // Points are shown as a plain integer, so 25 becomes "25".
        String achievementPointsString = String.format("%d", achievement.getAchievementPoints());
        TextView achievementPointsTextView = view.findViewById(R.id.achievementPointsTextView);

        if (achievementPointsTextView != null) {
            achievementPointsTextView.setText(achievementPointsString);
        }
    }

    private void setRewardDescriptionForAchievement(Achievement achievement, View view) {

        TextView rewardDescriptionTextView = view.findViewById(R.id.rewardDescriptionTextView);

        if (rewardDescriptionTextView != null) {
            String rewardDescription = rewardDescriptionForAchievement(achievement);
            rewardDescriptionTextView.setText(rewardDescription);
        }
    }

    /**
     * Fills the "%value%" token of a localized template. POPULATION and VETERAN cast the amount to
     * int and drop the fraction, so 12.9 shows as 12. LESS_TAX keeps the double text, so 2.5 shows
     * as "2.5" and 5 shows as "5.0". Every other type, including NONE, shows the achievement
     * points instead of the amount.
     */
    private String rewardDescriptionForAchievement(Achievement achievement) {
        switch (achievement.getRewardType()) {
            case POPULATION: {
                String populationRewardString = Localization.localizedStringForId("achievements.rewards.population");
                populationRewardString = populationRewardString.replace("%value%", String.valueOf((int) achievement.getRewardAmount()));
                return populationRewardString;
            }
            case LESS_TAX: {
                String taxRewardString = Localization.localizedStringForId("achievements.rewards.lesstax");
                taxRewardString = taxRewardString.replace("%value%", String.valueOf(achievement.getRewardAmount()));
                return taxRewardString;
            }
            case VETERAN: {
                String veteranRewardString = Localization.localizedStringForId("achievements.rewards.veteran");
                veteranRewardString = veteranRewardString.replace("%value%", String.valueOf((int) achievement.getRewardAmount()));
                return veteranRewardString;
            }
            default:
                String scoreRewardString = Localization.localizedStringForId("achievements.rewards.score");
                scoreRewardString = scoreRewardString.replace("%value%", String.valueOf(achievement.getAchievementPoints()));
                return scoreRewardString;
        }
    }

    private void setIconForAchievement(Achievement achievement, View view) {

        // Only VETERAN rewards change the icon; other types keep the layout's image. The drawable
        // name is "veterans0" plus the truncated amount, so 3.0 looks up "veterans03".
        // getIdentifier returns 0 for an unknown name, and the check below skips that case.
        if (achievement.getRewardType() == Achievement.RewardType.VETERAN) {
            String rewardAmountString = "veterans0" + (int)achievement.getRewardAmount();
            int drawableNumber = Engine.application.getResources().getIdentifier(rewardAmountString, "drawable", Engine.application.getPackageName());
            ImageView rewardIconImageView = view.findViewById(R.id.achievementIconImageView);

            if (rewardIconImageView != null && drawableNumber > 0) {
                rewardIconImageView.setImageResource(drawableNumber);
            }
        }
    }

    private void showView(final View view) {

        // The flag is set on the calling thread before the UI work is posted, so a batch arriving
        // in the meantime is queued rather than shown on top.
        isAchievementCurrentlyShown = true;
        // View changes are posted to the UI thread, where the view is added to the activity's
        // mainLayout and fades in.
        Engine.currentActivity.runOnUiThread(() -> {
            ViewGroup mainViewGroup = Engine.currentActivity.findViewById(R.id.mainLayout);
            mainViewGroup.addView(view);
            view.startAnimation(AnimationUtils.loadAnimation(Engine.currentActivity, R.anim.fadein_fast));
        });
    }

    private void setRemovalTimerForView(final View view) {

        // The TimerTask runs on the Timer's own background thread after 6000 ms, which is why
        // removeView posts its view work back to the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                removeView(view);
            }
        }, 6000);
    }

    private void removeView(final View view) {

        // The flag is cleared before posting, so the showNextEarnedAchievement call inside the
        // posted block can proceed.
        isAchievementCurrentlyShown = false;
        Engine.currentActivity.runOnUiThread(() -> {
            // The view is removed from whatever parent it has at this point, which is the
            // mainLayout that showView added it to.
            ViewGroup parentView = (ViewGroup) view.getParent();
            view.startAnimation(AnimationUtils.loadAnimation(Engine.currentActivity, R.anim.fadeout_slow));
            parentView.removeView(view);
            // Chains to the next queued achievement, so a batch of three is shown back to back
            // over about 18 seconds.
            showNextEarnedAchievement();
        });
    }
}
