/*
 * Keeps the last known counts for five toolbar badges and pushes them to their view controllers
 * whenever a "client-message-received" broadcast carries an object result. Messages are routed by
 * identifier to a parser that overwrites only the fields present and non-null, so the other counts
 * survive between messages. Highscore messages instead update the highscore button directly. The
 * constructor both builds the view controllers and registers the receiver.
 */
package com.renvirex.strategy.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeController {

    private final MainActivity mainActivity;
    private BadgeViewController messagesBadgeViewController;
    private BadgeViewController openQuestsBadgeViewController;
    private BadgeViewController finishedQuestsBadgeViewController;
    private BadgeViewController assaultBadgeViewController;
    private BadgeViewController buffsBadgeViewController;
    /**
     * Last counts received. They start at 0, persist across messages, and all five are pushed to
     * the UI after each parsed message.
     */
    private int messagesBadgeValue;
    private int openQuestsBadgeValue;
    private int finishedQuestsBadgeValue;
    private int buffsBadgeValue;
    private int assaultBadgeValue;
    private BroadcastReceiver receiver;

    public BadgeController(MainActivity mainActivity) {

        this.mainActivity = mainActivity;
        createBadgeViewControllers();
        registerForClientMessageReceivedNotification();
    }

    private void createBadgeViewControllers() {

        // Quest, message and buff badges show a number, while finished quests and assaults show
        // only an icon. The assault icon uses the progressBadge view.
        openQuestsBadgeViewController = new BadgeViewValueController(mainActivity, R.id.openQuestsBadge);
        finishedQuestsBadgeViewController = new BadgeViewSymbolController(mainActivity, R.id.finishedQuestsBadge, R.drawable.icon_badge_reward);
        messagesBadgeViewController = new BadgeViewValueController(mainActivity, R.id.newsBadge);
        assaultBadgeViewController = new BadgeViewSymbolController(mainActivity, R.id.progressBadge, R.drawable.icon_badge_attack);
        buffsBadgeViewController = new BadgeViewValueController(mainActivity, R.id.buffsBadge);
    }

    private void registerForClientMessageReceivedNotification() {

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String json = intent.getStringExtra("json");
                updateBadgesWithJson(json);
            }
        };
        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(receiver, new IntentFilter("client-message-received"));
    }

    /**
     * Undoes the constructor's registration; MainActivity calls it when it is destroyed.
     */
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(receiver);
    }

    private void updateBadgesWithJson(String jsonMessage) {

        try {
            JSONObject rootJsonObject = new JSONObject(jsonMessage);
            String identifier = rootJsonObject.getString("identifier");
            // "result" is read as an object before the identifier is checked. Any message without
            // an object result, such as the achievement array, ends in the catch and refreshes
            // nothing.
            JSONObject result = rootJsonObject.getJSONObject("result");

            if(identifier.equals("quest")){
                parseQuestJson(result);
            }
            if(identifier.equals("message")){
                parseMessagesJson(result);
            }
            if(identifier.equals("assault")){
                parseAssaultJson(result);
            }
            if(identifier.equals("highscore")){
                parseAndSetHighscoreJson(result);
            }
            if(identifier.equals("buffs")){
                parseBuffsJson(result);
            }

            // Runs for every message that parsed, even one with an unknown identifier, and
            // re-applies all stored counts.
            showCurrentBadgeValuesInUI();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseQuestJson(JSONObject result) throws JSONException {

        // isNull is true both for a missing key and for JSON null, so either case leaves the
        // previous count in place.
        if (!result.isNull("open")) {
            openQuestsBadgeValue = result.getInt("open");
        }
        if (!result.isNull("finished")) {
            finishedQuestsBadgeValue = result.getInt("finished");
        }
    }

    private void parseMessagesJson(JSONObject result) throws JSONException {

        if(!result.isNull("total")){
            messagesBadgeValue = result.getInt("total");
        }
    }

    /**
     * Only the assault amount is kept; the symbol badge shows its icon while the amount is above
     * zero.
     */
    private void parseAssaultJson(JSONObject result) throws JSONException {

        if(!result.isNull("amount")){
            assaultBadgeValue = result.getInt("amount");
        }
    }

    private void parseBuffsJson(JSONObject result) throws JSONException {

        // Only the count of expiring buffs drives the buffs badge.
        if(!result.isNull("expiring")){
            buffsBadgeValue = result.getInt("expiring");
        }
    }

    private void showCurrentBadgeValuesInUI() {

        openQuestsBadgeViewController.setCount(openQuestsBadgeValue);
        finishedQuestsBadgeViewController.setCount(finishedQuestsBadgeValue);
        messagesBadgeViewController.setCount(messagesBadgeValue);
        assaultBadgeViewController.setCount(assaultBadgeValue);
        buffsBadgeViewController.setCount(buffsBadgeValue);
    }

    /**
     * Rank and score go straight to the highscore button and are not stored here, so later
     * messages do not re-apply them.
     */
    private void parseAndSetHighscoreJson(JSONObject result) throws JSONException {

        if (!result.isNull("rank")) {
            int rank = result.getInt("rank");
            mainActivity.getHighscoreButton().setRank(rank);
        }

        if (!result.isNull("score")) {
            int score = result.getInt("score");
            mainActivity.getHighscoreButton().setScore(score);
        }
    }
}
