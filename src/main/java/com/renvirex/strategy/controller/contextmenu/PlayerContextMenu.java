/*
 * Builds the context menu for a map village, driven by setVillage. The menu has four slots, and
 * each slot is a button, a label and a PlayerAction at the same index. setButtons fills the slots
 * from the village's kind and relation, leaving attack-type buttons disabled. A background request
 * then loads the village info, and webserviceDataIsLoaded uses it to enable those buttons, start a
 * once-per-second countdown, or show a warning. A reply is applied only while the menu still holds
 * the info object it was started with. Running an action opens a web dialog with the village JSON,
 * after a confirmation if the action gives up the player's attack protection.
 */
package com.renvirex.strategy.controller.contextmenu;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.controller.CooldownTimer;
import com.renvirex.strategy.controller.MainActivity;
import com.renvirex.strategy.model.InfoForVillage;
import com.renvirex.strategy.model.PlayerAction;
import com.renvirex.strategy.model.worldmap.Village;
import com.renvirex.strategy.webservice.request.GetInfoForVillage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerContextMenu extends ContextMenuBase implements Observer {
    private static final int COOLDOWN_TIMER_INTERVAL   = 1000;

    /**
     * Sizes the three parallel slot arrays. collectButtons and collectLabels fill indices 0 to 3
     * by fixed layout ids, so a new slot also needs its ids added there.
     */
    private static final int NUMBER_OF_ACTIONS = 4;

    /**
     * Localization keys, resolved by Localization.localizedStringForId when setAction writes the
     * slot label.
     */
    private static final String LABEL_PROFILE   = "player.profile";
    private static final String LABEL_SPY       = "map.target.enemy.spy.button";
    private static final String LABEL_LOOT      = "map.target.enemy.loot.button";
    private static final String LABEL_ATTACK    = "map.target.enemy.conquer.button";
    private static final String LABEL_DEPLOY    = "map.garisson.send";
    private static final String LABEL_ATTACKNPC = "map.target.enemy.attack.button";
    /**
     * The NPC spy reuses the player spy's label and icon; only the action name sent with it
     * differs.
     */
    private static final String LABEL_SPYNPC    = LABEL_SPY;

    /**
     * Base drawable names. setAction appends "_inactive" for buttons that do not glow, so a
     * non-glowing loot button looks up "icon_pillage_inactive". The base name is also stored as
     * the button tag, which setButtonEnabled compares with BUTTON_ATTACK.
     */
    private static final String BUTTON_PROFILE   = "icon_account_small";
    private static final String BUTTON_SPY       = "icon_espionage";
    private static final String BUTTON_LOOT      = "icon_pillage";
    private static final String BUTTON_ATTACK    = "icon_conquer";
    private static final String BUTTON_DEPLOY    = "icon_station";
    private static final String BUTTON_ATTACKNPC = BUTTON_LOOT;
    private static final String BUTTON_SPYNPC    = BUTTON_SPY;

    /**
     * Action names passed as the first argument to showWebDialog.
     */
    private static final String ACTION_PROFILE   = "profile";
    private static final String ACTION_SPY       = "spy";
    private static final String ACTION_LOOT      = "pillage";
    private static final String ACTION_ATTACK    = "seize";
    private static final String ACTION_DEPLOY    = "garisson";
    private static final String ACTION_ATTACKNPC = "attack";
    private static final String ACTION_SPYNPC    = "spyNpc";

    private Village village;
    /**
     * Filled by the background request, and also used as its identity token: setVillage replaces
     * it and dismiss clears it, so an older reply no longer matches.
     */
    private InfoForVillage infoForVillage;

    /**
     * Non-null exactly while a countdown is running; stopCooldownTimer and each timer tick test
     * it.
     */
    private CooldownTimer cooldownTimer;
    private Timer cooldownUpdateTimer;

    private final ImageButton[] buttons = new ImageButton[NUMBER_OF_ACTIONS];
    private final TextView[] labels = new TextView[NUMBER_OF_ACTIONS];
    private final PlayerAction[] actions = new PlayerAction[NUMBER_OF_ACTIONS];
    /**
     * Buttons that stay disabled until the loaded info says the village is attackable, or until
     * the countdown expires.
     */
    private final ArrayList<ImageButton> cooldownAffectedButtons = new ArrayList<>();

    /**
     * Buttons and labels are looked up once here, so the arrays refer to the same views for every
     * village shown.
     */
    public PlayerContextMenu(final MainActivity activity) {
        super(activity);
        this.collectButtons();
        this.collectLabels();
    }

    public void setVillage(final Village village) {
        // The countdown shown so far ends with its village.
        this.stopCooldownTimer();
        this.village = village;

        if (this.village == null) {
            return;
        }

        // A fresh info object is created before the request starts, so the task captures this one;
        // a reply for an earlier village compares unequal and is dropped.
        this.infoForVillage = new InfoForVillage(this.village.getVillageId());

        // Hides any warning left over from the previous village.
        this.setAlertVisibility(false);

        // Started before the buttons are set. This method touches views, so it runs on the UI
        // thread, and the reply's onPostExecute cannot run until it returns; setButtons has
        // therefore always finished before the info is applied.
        this.getDataFromWebservice();

        // Must come before setButtons, because setAction writes into these PlayerAction objects.
        this.addEmptyActions();
        this.setButtons();
        this.setInfo();

        this.setTileImageViewScale(R.id.tileImageView);
        this.setMenuViewPosition(R.id.menuViewTile, this.village);
        this.setMenuViewPosition(R.id.menuViewButtons, this.village);
        this.setTileImage(this.village, R.id.tileImageView);

        this.letImageViewGlow(R.id.tileImageView);

        final ImageButton allianceBookmarkButton = this.getView().findViewById(R.id.allianceBookmarkButton);
        // Shown only for a player-owned village that is not a town and not yet bookmarked for the
        // alliance, and only when isLeader is true.
        final boolean canShowAllianceBookmarkButton = !this.village.isTown()
                && !this.village.isNonPlayer()
                && !this.village.isAllianceBookmarked()
                && this.village.isLeader();

        allianceBookmarkButton.setVisibility(canShowAllianceBookmarkButton ? View.VISIBLE : View.GONE);
        allianceBookmarkButton.setOnClickListener(this::onAllianceBookmarkButton);

        final ImageButton avatarBookmarkButton = this.getView().findViewById(R.id.avatarBookmarkButton);
        // Shown for any player-owned village that is not a town and not yet bookmarked for the
        // avatar; no leader check here.
        final boolean canShowAvatarBookmarkButton = !(
                this.village.isTown()
                        || this.village.isNonPlayer()
                        || this.village.isAvatarBookmarked()
        );

        avatarBookmarkButton.setVisibility(canShowAvatarBookmarkButton ? View.VISIBLE : View.GONE);
        avatarBookmarkButton.setOnClickListener(this::onAvatarBookmarkButton);
    }

    /**
     * Index 0 to 3. A slot that setButtons left unset holds an empty PlayerAction. The dialog
     * appears only when the action gives up protection and the loaded info reports that the avatar
     * has attack protection; otherwise the action runs at once.
     */
    public void executeActionAtIndex(final int index) {
        final PlayerAction playerAction = this.actions[index];
        if (playerAction.isAbandonsAttackProtections() && this.hasAvatarAttackProtection()) {
            this.confirmAbandonAttackProtectionWithPlayerAction(playerAction);
        } else {
            executePlayerAction(playerAction);
        }
    }

    /**
     * Sends the action name and the village JSON to the web dialog. The menu closes afterwards
     * only for actions whose dismissMenu flag is set.
     */
    private void executePlayerAction(final PlayerAction playerAction) {
        final String actionName = playerAction.getName();
        final String json = this.village.getJson();
        this.getActivity().getWebApp().showWebDialog(actionName, json);
        if (playerAction.isDismissMenu()) {
            Engine.mainActivity.getContextMenu().dismissContextMenuIfExists();
        }
    }

    private boolean hasAvatarAttackProtection() {
        return this.infoForVillage.isHasAvatarAttackProtection();
    }

    /**
     * The abandon choice sits on the negative button and runs the action. Cancel has no listener,
     * so it only closes the dialog.
     */
    private void confirmAbandonAttackProtectionWithPlayerAction(final PlayerAction playerAction) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Engine.mainActivity);
        final String messageKey = "map.target.enemy.abandonAttackProtection.message";
        final String message = Localization.localizedStringForId(messageKey);
        final String cancel = Localization.localizedStringForId("system.button.cancel");
        final String abandon = Localization.localizedStringForId("map.target.enemy.abandonAttackProtection.abandon");
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNegativeButton(abandon, (dialog, which) -> executePlayerAction(playerAction));
        alertDialogBuilder.setPositiveButton(cancel, null);

        alertDialogBuilder.create().show();
    }

    /**
     * Slot order is fixed. showNotEnoughCommandoPointsWarningForConquerIfApplicable relies on slot
     * 2 being the conquer button.
     */
    private void collectButtons() {
        this.addButtonWithIdToButtonArray(0, R.id.playerActionButton1);
        this.addButtonWithIdToButtonArray(1, R.id.playerActionButton2);
        this.addButtonWithIdToButtonArray(2, R.id.playerActionButton3);
        this.addButtonWithIdToButtonArray(3, R.id.playerActionButton4);
    }

    private void addButtonWithIdToButtonArray(final int index, final int id) {
        final ImageButton button = this.getView().findViewById(id);
        this.buttons[index] = button;
    }

    private void collectLabels() {
        this.addLabelWithIdToLabelArray(0, R.id.playerActionLabel1);
        this.addLabelWithIdToLabelArray(1, R.id.playerActionLabel2);
        this.addLabelWithIdToLabelArray(2, R.id.playerActionLabel3);
        this.addLabelWithIdToLabelArray(3, R.id.playerActionLabel4);
    }

    private void addLabelWithIdToLabelArray(final int index, final int id) {
        final TextView label = this.getView().findViewById(id);
        this.labels[index] = label;
    }

    /**
     * Allied player: profile in slot 0, plus deploy in slot 3 if it is a village not in progress.
     * Enemy player village not in progress: profile, then loot, conquer and spy in slots 1 to 3,
     * all disabled and cooldown-affected. Enemy town or in-progress village: profile only. NPC:
     * attack in slot 0, disabled, and spy in slot 3, enabled. Any other kind: no slots shown.
     */
    private void setButtons() {
        // Resets every slot first, so buttons and labels from the previous village do not linger.
        this.hideAndDisableAllButtons();
        this.hideAllLabels();

        if (this.village.isPlayer()) {
            if (this.village.isAllied()) {
                this.setAction(ACTION_PROFILE, BUTTON_PROFILE, LABEL_PROFILE, 0, false, true, false);
                if (!this.village.isInProgress()) {
                    if (this.village.isVillage()) {
                        this.setAction(ACTION_DEPLOY, BUTTON_DEPLOY, LABEL_DEPLOY, 3, false, true, true);
                    }
                }
            } else {
                if (this.village.isVillage()) {
                    this.setAction(ACTION_PROFILE, BUTTON_PROFILE, LABEL_PROFILE, 0, false, true, false);
                    if (!this.village.isInProgress()) {
                        // These pass glows=false, so they show the inactive icon and start
                        // disabled until the info allows them.
                        this.setAction(ACTION_LOOT, BUTTON_LOOT, LABEL_LOOT, 1, true, false, true);
                        this.setAction(ACTION_ATTACK, BUTTON_ATTACK, LABEL_ATTACK, 2, true, false, true);
                        this.setAction(ACTION_SPY, BUTTON_SPY, LABEL_SPY, 3, true, false, true);
                        this.cooldownAffectedButtons.add(this.buttons[1]);
                        this.cooldownAffectedButtons.add(this.buttons[2]);
                        this.cooldownAffectedButtons.add(this.buttons[3]);
                    }
                } else {
                    this.setAction(ACTION_PROFILE, BUTTON_PROFILE, LABEL_PROFILE, 0, false, true, false);
                }
            }
        } else if (this.village.isNonPlayer()) {
            // The NPC attack starts disabled and waits for the info; the NPC spy glows and is
            // usable at once.
            this.setAction(ACTION_ATTACKNPC, BUTTON_ATTACKNPC, LABEL_ATTACKNPC, 0, false, false, true);
            this.setAction(ACTION_SPYNPC, BUTTON_SPYNPC, LABEL_SPYNPC, 3, false, true, true);
            this.cooldownAffectedButtons.add(this.buttons[0]);
        }
    }

    private void hideAndDisableAllButtons() {
        for (final ImageButton button : this.buttons) {
            button.setVisibility(View.INVISIBLE);
            this.setButtonEnabled(button, false);
        }
    }

    private void hideAllLabels() {
        for (final TextView label : this.labels) {
            label.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * glows picks both the icon variant and the initial enabled state; abandonsAttackProtections
     * and dismissMenu are stored on the slot's PlayerAction for executeActionAtIndex.
     */
    private void setAction(final String action,
                           final String buttonName,
                           final String labelName,
                           final int index,
                           final boolean abandonsAttackProtections,
                           final boolean glows,
                           final boolean dismissMenu) {
        final ImageButton button = this.buttons[index];
        final String name = glows ? buttonName : (buttonName + "_inactive");
        final int resourceId = Engine.application.getResources().getIdentifier(name, "drawable", Engine.application.getPackageName());
        // getIdentifier returns 0 when no drawable has that name; the button then keeps its
        // previous image.
        if (resourceId > 0) {
            final Drawable icon = Engine.application.getResources().getDrawable(resourceId);
            button.setImageDrawable(icon);
        }

        // The tag is the base name without "_inactive", so setButtonEnabled still recognises the
        // conquer button.
        button.setTag(buttonName);
        button.setVisibility(View.VISIBLE);
        // Calls the plain View method, not the overridden setButtonEnabled, so the conquer
        // animation is not started here.
        button.setEnabled(glows);

        final TextView label = this.labels[index];
        label.setText(Localization.localizedStringForId(labelName));
        label.setVisibility(View.VISIBLE);

        final PlayerAction playerAction = this.actions[index];
        playerAction.setName(action);
        playerAction.setAbandonsAttackProtections(abandonsAttackProtections);
        playerAction.setDismissMenu(dismissMenu);
    }


    /**
     * Loads the infos for the village from the webservice.
     */
    private void getDataFromWebservice() {
        // The task fills this info object off the UI thread and later checks that the menu still
        // holds the same instance.
        final GetInfoForVillageTask task = new GetInfoForVillageTask(this, this.infoForVillage);
        task.execute();
    }

    /**
     * Fires immediately and then every 1000 ms on the Timer's own thread, until stopCooldownTimer.
     */
    private void setupTimer() {
        final CooldownTimerTask task = new CooldownTimerTask();
        // Each call creates a new Timer thread. Because the first delay is 0, the first tick shows
        // the countdown at once.
        this.cooldownUpdateTimer = new Timer();
        this.cooldownUpdateTimer.scheduleAtFixedRate(task, 0, COOLDOWN_TIMER_INTERVAL);
    }

    /**
     * Ends the countdown, if any: its timer thread and its view.
     */
    private void stopCooldownTimer() {
        if (this.cooldownTimer != null) {
            // cooldownUpdateTimer is set in setupTimer in the same UI-thread step that set
            // cooldownTimer, so checking cooldownTimer alone covers both.
            this.cooldownUpdateTimer.cancel();
            this.cooldownTimer.remove();
            this.cooldownTimer = null;
        }
    }

    @Override
    public void dismiss() {
        this.stopCooldownTimer();
        // An answer still out for the closed menu is dropped, so it starts no countdown.
        this.infoForVillage = null;
        super.dismiss();
    }

    /**
     * Event-callback that is called, when infos for village are loaded from the webservice.
     */
    private void webserviceDataIsLoaded() {
        // An invalid village closes the menu and invalidates all world map objects instead of
        // showing anything.
        if (this.infoForVillage.isInvalid()) {
            Engine.mainActivity.getContextMenu().dismissContextMenuIfExists();
            Engine.worldmap.invalidateAllObjects();
        } else {
            // Checked in order: a running cooldown wins and leaves the buttons disabled; otherwise
            // an attackable village enables them; otherwise a non-allied village gets a warning.
            // An allied village with no cooldown that is not attackable changes nothing.
            if (this.infoForVillage.getCooldown() > 0) {
                this.cooldownTimer = new CooldownTimer(this.infoForVillage);

                final FrameLayout layoutButtons = this.getView().findViewById(R.id.menuViewButtons);

                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

                // Margins are given in dp and scaled to pixels; at density 2.0 that is 30 px on
                // the left and 14 px on top.
                final int l = (int) (15 * Engine.density);
                final int t = (int) (7 * Engine.density);
                final int r = 0;
                final int b = 0;
                params.setMargins(l, t, r, b);

                this.cooldownTimer.getView().setLayoutParams(params);

                layoutButtons.addView(this.cooldownTimer.getView());

                // Started after the countdown view is attached, because the first tick fires
                // immediately and updates that view.
                this.setupTimer();
                final String warningString = Localization.localizedStringForId("map.target.enemy.cooldown");
                final TextView warningsView = this.getView().findViewById(R.id.warningsTextView);
                warningsView.setText(warningString);
                this.setAlertVisibility(true);
            } else if (this.infoForVillage.isAttackable()) {
                this.enableCooldownAffectedButtons();
                this.showNotEnoughCommandoPointsWarningForConquerIfApplicable();
            } else if (!this.village.isAllied()) {
                final String key;
                // The general attack-lock text is the default, and it is replaced when the village
                // itself has attack protection.
                String text = Localization.localizedStringForId("map.target.enemy.attackLock");
                if (this.infoForVillage.isHasVillageAttackProtection()) {
                    key = "map.target.enemy.attackProtection";
                    text = Localization.localizedStringForId(key);
                }
                final TextView warningsView = this.getView().findViewById(R.id.warningsTextView);
                warningsView.setText(text);
                this.setAlertVisibility(true);
            }
        }
    }

    /**
     * The three alert panels and the text are toggled together. INVISIBLE keeps their layout
     * space, so the menu does not shift.
     */
    private void setAlertVisibility(final boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.INVISIBLE;

        this.getView().findViewById(R.id.panelAlertTop).setVisibility(visibility);
        this.getView().findViewById(R.id.panelAlertMiddle).setVisibility(visibility);
        this.getView().findViewById(R.id.panelAlertBottom).setVisibility(visibility);
        this.getView().findViewById(R.id.warningsTextView).setVisibility(visibility);
    }

    @Override
    protected float offsetForTile() {
        return 0.5f;
    }

    private void enableCooldownAffectedButtons() {
        for (final ImageButton button : this.cooldownAffectedButtons) {
            this.setButtonEnabled(button, true);
        }
    }

    /**
     * For a player village the first line reads "<type>: <name>", with "-" when there is no name.
     * The alliance text is written only when an alliance name exists. For other kinds only the
     * player-name view is set, and it receives the village name.
     */
    private void setInfo() {
        final TextView villageNameTextView = this.getView().findViewById(R.id.villageNameTextView);
        final TextView playerNameTextView = this.getView().findViewById(R.id.playerNameTextView);
        final TextView allianceNameTextView = this.getView().findViewById(R.id.allianceNameTextView);

        if (this.village.isPlayer()) {
            final String nameKey = this.village.isVillage()
                    ? "system.village.name"
                    : "system.town.name";

            final String typeString = Localization.localizedStringForId(nameKey);
            final String name = this.village.getName() != null ? this.village.getName() : "-";
            final String str = typeString + ": " + name;

            villageNameTextView.setText(str);
            playerNameTextView.setText(this.village.getAvatarName());
            if (this.village.getAllianceName() != null) {
                allianceNameTextView.setText(this.village.getAllianceName());
            }
        } else {
            playerNameTextView.setText(this.village.getName());
        }
    }

    /**
     * Fresh objects for every village, so a slot setButtons leaves unset carries none of the
     * previous village's settings.
     */
    private void addEmptyActions() {
        for (int i = 0; i < this.actions.length; i++) {
            this.actions[i] = new PlayerAction();
        }
    }

    private class CooldownTimerTask extends TimerTask {
        /**
         * Updates the cooldown display, or enables the affected buttons once the cooldown is no longer valid.
         */
        @Override
        public void run() {
            // TimerTask runs off the UI thread, so view changes are posted to it. A tick posted
            // before the countdown was stopped finds none and does nothing. At expiry the timer
            // ends and the buttons are enabled once, then checked for commando points as in
            // webserviceDataIsLoaded.
            getActivity().runOnUiThread(() -> {
                if (PlayerContextMenu.this.cooldownTimer == null) {
                    return;
                }
                if (PlayerContextMenu.this.cooldownTimer.isValid()) {
                    PlayerContextMenu.this.cooldownTimer.updateTime();
                } else {
                    PlayerContextMenu.this.stopCooldownTimer();
                    PlayerContextMenu.this.enableCooldownAffectedButtons();
                    PlayerContextMenu.this.showNotEnoughCommandoPointsWarningForConquerIfApplicable();
                }
            });
        }
    }

    /**
     * Static with a weak reference, so a pending request does not keep the menu alive. If the menu
     * has been collected, or has been set to a village again or closed meanwhile, the result is dropped.
     */
    private static class GetInfoForVillageTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<PlayerContextMenu> menu;
        private final InfoForVillage infoForVillage;

        GetInfoForVillageTask(final PlayerContextMenu menu, final InfoForVillage infoForVillage) {
            this.menu = new WeakReference<>(menu);
            this.infoForVillage = infoForVillage;
        }

        @Override
        protected Void doInBackground(final Void... v) {
            // Runs on the AsyncTask background thread. Its results are read from the shared info
            // object in onPostExecute.
            final GetInfoForVillage request = new GetInfoForVillage(this.infoForVillage);
            request.execute();
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // onPostExecute runs on the UI thread, so the callback may touch views. The menu must
            // still hold this task's info object, which setVillage replaces and dismiss clears.
            if (this.menu.get() != null && this.menu.get().infoForVillage == this.infoForVillage) {
                this.menu.get().webserviceDataIsLoaded();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * The conquer button gets an animated background when enabled; other buttons are handled by the base class.
     */
    @Override
    protected void setButtonEnabled(final ImageButton button, final boolean enabled) {
        // The tag is the base icon name set by setAction; buttons never given an action have a
        // null tag and go to the base class.
        final String tag = (String) button.getTag();
        if (null != tag && BUTTON_ATTACK.equals(tag)) {
            if (enabled) {
                // The conquer_button background is cast to AnimationDrawable and started. The icon
                // image is removed so the animated background shows.
                button.setBackgroundResource(R.drawable.conquer_button);
                final AnimationDrawable a = (AnimationDrawable) button.getBackground();
                a.setVisible(true, false);
                a.start();
                button.setImageDrawable(null);
                button.setEnabled(true);
            } else {
                // Clears the animated background before the base class disables the button.
                button.setBackgroundResource(0);
                super.setButtonEnabled(button, false);
            }
        } else {
            super.setButtonEnabled(button, enabled);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.context_menu_player;
    }

    /**
     * Sends the bookmark request and opens the bookmarks at once without waiting for the request.
     */
    public void onAllianceBookmarkButton(final View view) {
        new AddBookmarkTask(this.village.getVillageId(), "village", "alliance")
                .execute();

        this.openBookmarks();
    }

    public void onAvatarBookmarkButton(final View view) {
        new AddBookmarkTask(this.village.getVillageId(), "village", "avatar")
                .execute();

        this.openBookmarks();
    }

    /**
     * Called by the observed object; re-checks the commando points warning.
     *
     * @param observable Observable
     * @param o          Object
     */
    @Override
    public void update(final Observable observable, final Object o) {
        this.showNotEnoughCommandoPointsWarningForConquerIfApplicable();
    }


    /**
     * This method is called in webserviceDataIsLoaded() (after infoForVillage has been filled) and from update().
     */
    private void showNotEnoughCommandoPointsWarningForConquerIfApplicable() {
        // If the conquer cost is higher than the points available, slot 2 is disabled and a
        // warning shows the shortfall; otherwise nothing changes. Needing 5 with 3 available puts
        // 2 into the message.
        final int commandoPoints = Engine.resourcesInfo.getCommandoPoints();
        final int commandoPointsRequired = this.infoForVillage.getCommando();
        if (commandoPointsRequired > commandoPoints) {
            final ImageButton conquerButton = this.buttons[2];

            // also removes the animated background of the conquer button
            this.setButtonEnabled(conquerButton, false);

            final String messageKey = "map.target.enemy.conquer.notEnoughCommandoPoints";
            String message = Localization.localizedStringForId(messageKey);

            final int diff = commandoPointsRequired - commandoPoints;
            // Java's Formatter has no %i conversion, so the localized %i placeholder is changed to
            // %d before formatting.
            message = message.replace("%i", "%d");
            message = String.format(message, diff);

            final TextView warningsTextView = this.getView().findViewById(R.id.warningsTextView);
            warningsTextView.setText(message);

            this.setAlertVisibility(true);
        }
    }
}
