/*
 * Shows the context menu for a fortress on the world map and wires up its actions. The constructor
 * localizes the requirement texts and stores the profile, action and espionage buttons and labels
 * in arrays indexed by slot. setFortress stores the fortress, then setButtons hides every slot and
 * shows only the actions that apply, setInfos fills the info texts, and the menu is centred.
 * Button callbacks read the stored fortress, and the action button relies on isDeployAction and
 * actionCommand as set by the last setButtons call.
 */
package com.renvirex.strategy.controller.contextmenu;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.controller.FortressProfileActivity;
import com.renvirex.strategy.controller.FortressSiegeConfirmationController;
import com.renvirex.strategy.controller.MainActivity;
import com.renvirex.strategy.model.worldmap.Fortress;

public class FortressContextMenu extends ContextMenuBase {
    /**
     * Slot indexes into buttons and labels; deploy and siege share slot 1, and setButtons fills it
     * with at most one of them.
     */
    private static final int INDEX_PROFILE = 0;
    private static final int INDEX_DEPLOY = 1;
    private static final int INDEX_SIEGE = 1;
    private static final int INDEX_SPY = 2;
    private static final String BUTTON_PROFILE = "icon_account_small";
    private static final String LABEL_PROFILE = "player.profile";
    private static final String BUTTON_DEPLOY = "icon_station";
    private static final String LABEL_DEPLOY = "fortress.action.deployUnits";
    private static final String BUTTON_SIEGE = "icon_siege";
    private static final String LABEL_SIEGE = "fortress.action.startSiege";
    private static final String BUTTON_SPY = "icon_espionage";
    private static final String LABEL_SPY = "fortress.action.sendSpies";
    /**
     * Sizes both arrays; collectButtons and collectLabels fill slots 0 to 2.
     */
    private static final int NUMBER_OF_ACTIONS = 3;

    private final ImageButton[] buttons = new ImageButton[NUMBER_OF_ACTIONS];
    private final TextView[] labels = new TextView[NUMBER_OF_ACTIONS];
    private Fortress fortress;
    private String actionCommand;
    /**
     * Chooses what the shared slot-1 button does: true opens the deploy web dialog, false starts
     * the siege confirmation.
     */
    private boolean isDeployAction = false;

    public FortressContextMenu(MainActivity activity) {
        super(activity);
        setLocalizedStringForTextViewWithId(R.id.fortressRequirementLabel);
        setLocalizedStringForTextViewWithId(R.id.fortressRequirementText);
        collectButtons();
        collectLabels();
    }

    /**
     * Uses the view's current text as the localization key; views absent from the layout are
     * skipped.
     */
    private void setLocalizedStringForTextViewWithId(int textViewId) {
    	TextView textView = (TextView)getView().findViewById(textViewId);
    	if(textView != null) {
    		textView.setText(Localization.localizedStringForId(textView.getText().toString()));
    	}
    }

	private void collectButtons() {
        addButtonWithIdToButtonArray(INDEX_PROFILE, R.id.fortressProfileButton);
        addButtonWithIdToButtonArray(INDEX_DEPLOY, R.id.fortressActionButton);
        addButtonWithIdToButtonArray(INDEX_SPY, R.id.fortressEspionageButton);
    }

    private void addButtonWithIdToButtonArray(int index, int id) {
        ImageButton button = (ImageButton) getView().findViewById(id);
        buttons[index] = button;
    }

    private void collectLabels() {
        addLabelWithIdToLabelArray(INDEX_PROFILE, R.id.fortressProfileText);
        addLabelWithIdToLabelArray(INDEX_DEPLOY, R.id.fortressActionText);
        addLabelWithIdToLabelArray(INDEX_SPY, R.id.fortressEspionageText);
    }

    private void addLabelWithIdToLabelArray(int index, int id) {
        TextView text = (TextView) getView().findViewById(id);
        labels[index] = text;
    }

    /**
     * A null fortress is stored but leaves the views as they were, since the early return skips
     * every update. The menu is centred on the world map's current map position, not on a position
     * read from the fortress.
     */
    public void setFortress(Fortress fortress) {
        this.fortress = fortress;
        if (fortress == null) {
            return;
        }
        setButtons();
        setInfos();
        centerViewOnMapPosition(R.id.menuViewInfos, Engine.worldmap.getCurrentMapPosition());
    }


    private void setInfos() {
    	setTextfieldText(R.id.fortressInfoName, fortress.getName());
    	setTextfieldText(R.id.fortressInfoAlliance, fortress.getAllianceName());
    	setTextfieldText(R.id.fortressInfoBonus, fortress.getBonusTypeAndValueText());
    	setTextfieldText(R.id.fortressInfoSiegeAmount, siegeAmountText());
    }
    
    /**
     * Missing views are ignored, and a null text clears the field.
     */
    private void setTextfieldText(int elementId, String text) {
    	TextView view = (TextView)getView().findViewById(elementId);
    	if(view != null) {
    		if(text != null) {
    	    	view.setText(text);	    			
    		} else {
    			view.setText("");
    		}
    	}
    }

	/**
	 * Turns the localized template's %amount% placeholder into %d before formatting, so a template
	 * "%amount% x" with 3 sieges yields "3 x"; with no sieges the text is empty.
	 */
	private String siegeAmountText() {
		if(fortress.getSiegeAmount() > 0) {
			return String.format(Localization.localizedStringForId("fortress.seigeAmount.formatString").replace("%amount%", "%d"), fortress.getSiegeAmount());
		} else {
			return "";
		}
	}

    /**
     * An enemy fortress not under siege gets the siege action, enabled only with an alliance and
     * when canStartSiege allows. An own alliance fortress gets deploy with command "garisson", and
     * an enemy fortress under siege with a positive siege amount gets deploy with command "siege".
     * An enemy fortress under siege with no siege amount leaves slot 1 hidden. Any non-alliance
     * fortress gets the spy action. With allianceId 0 or less, the requirement texts show and
     * every action appears disabled.
     */
    private void setButtons() {

        hideAndDisableAllButtons();
        hideAllLabels();

        boolean hasAlliance=(Engine.allianceId > 0);
        
        setViewVisibility(R.id.fortressRequirementLabel, !hasAlliance);
        setViewVisibility(R.id.fortressRequirementText, !hasAlliance);
        setViewVisibility(R.id.avatarBookmarkButton, !fortress.isAvatarBookmarked());
        // The alliance bookmark shows only when not yet bookmarked and a siege can be started.
        setViewVisibility(R.id.allianceBookmarkButton, !fortress.isAllianceBookmarked() && fortress.canStartSiege());
        
        ((ImageButton)getView().findViewById(R.id.allianceBookmarkButton)).setOnClickListener(view -> onAllianceBookmarkButton(view));
        ((ImageButton)getView().findViewById(R.id.avatarBookmarkButton)).setOnClickListener(view -> onAvatarBookmarkButton(view));

        setButton(BUTTON_PROFILE, LABEL_PROFILE, INDEX_PROFILE, hasAlliance, view -> onProfileButton());

        // deploy if own fortress
        // siege if enemy
        if(!fortress.isAllianceFortress() && !fortress.isUnderSiege()) {
            // siege
	        setButton(BUTTON_SIEGE, LABEL_SIEGE, INDEX_SIEGE, hasAlliance && fortress.canStartSiege(), view -> onActionButton());
            isDeployAction = false;
        } else {
            if(fortress.isAllianceFortress() || (fortress.isUnderSiege() && fortress.getSiegeAmount() > 0)) {
                // deploy
                setButton(BUTTON_DEPLOY, LABEL_DEPLOY, INDEX_DEPLOY, hasAlliance, view -> onActionButton());
                isDeployAction = true;

                // set action command
                if(fortress.isAllianceFortress()) {
                    actionCommand = "garisson";
                } else {
                    actionCommand = "siege";
                }
            }
        }

        if(!fortress.isAllianceFortress()) {
	        // enable spy button if enemy
	        setButton(BUTTON_SPY, LABEL_SPY, INDEX_SPY, hasAlliance, view -> onSpyButton());
        }
    }

    /**
     * Uses GONE, so hidden requirement texts and bookmark buttons give up their layout space,
     * unlike the INVISIBLE action slots.
     */
    private void setViewVisibility(int elementId, boolean visible) {
    	View view = getView().findViewById(elementId);
    	if(view!=null) {
    		if(visible) {
                view.setVisibility(android.view.View.VISIBLE);
    		} else {
                view.setVisibility(android.view.View.GONE);
    		}
    	}
	}

	/**
	 * Resets every slot so that only the actions shown by the current call stay visible, none
	 * carried over from the previous fortress.
	 */
	private void hideAndDisableAllButtons() {
        for (ImageButton button : buttons) {
            button.setVisibility(View.INVISIBLE);
            setButtonEnabled(button, false);
        }
    }

    private void hideAllLabels() {
        for (TextView label : labels) {
            label.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A disabled action uses the drawable named with the "_inactive" suffix, such as
     * "icon_siege_inactive". getIdentifier returns 0 when no drawable has that name, and then the
     * old image is kept. The tag holds the base image name regardless of state.
     */
    private void setButton(String image, String label, int index, boolean enabled, View.OnClickListener callback) {

        // set button image and label
        ImageButton button = buttons[index];

        String resourceName = (enabled) ? image : image + "_inactive";

        //TODO: how to get a resource by string info in non deprecated fashion
        int drawableId = Engine.application.getResources().
                getIdentifier(resourceName, "drawable", Engine.application.getPackageName());

        if (drawableId > 0) {
            button.setImageDrawable(
                    Engine.application.getResources().getDrawable(drawableId));
        }
        button.setTag(image);
        button.setVisibility(View.VISIBLE);
        button.setEnabled(enabled);
        button.setOnClickListener(callback);
        TextView text = labels[index];
        String labelString = Localization.localizedStringForId(label);
        text.setText(labelString);
        text.setVisibility(View.VISIBLE);
    }

    private void onProfileButton() {
        Intent intent = new Intent(Engine.mainActivity, FortressProfileActivity.class);
        intent.putExtra("fortressId", fortress.getId());
        Engine.mainActivity.startActivity(intent);
        // hide floating menu
        Engine.mainActivity.getContextMenu().dismissContextMenuIfExists();
    }


    /**
     * Dispatches on the mode chosen by setButtons, then closes the menu.
     */
    private void onActionButton() {
        if(isDeployAction) {
            deployUnits();
        } else {
            startSiege();
        }
        Engine.mainActivity.getContextMenu().dismissContextMenuIfExists();
    }

    /**
     * Opens the web dialog with the command chosen by setButtons and the fortress as JSON.
     */
    private void deployUnits() {
        getActivity().getWebApp().showWebDialog(actionCommand, fortress.getJson());
    }

    private void startSiege() {
        FortressSiegeConfirmationController controller =
                new FortressSiegeConfirmationController(fortress);
        controller.confirmSiege();
    }


    private void onSpyButton() {
        getActivity().getWebApp().showWebDialog("spyFortress", fortress.getJson());
        Engine.mainActivity.getContextMenu().dismissContextMenuIfExists();
    }
    
    
    /**
     * Starts the bookmark request and opens bookmarks right away, without waiting for the task to
     * finish.
     */
    public void onAllianceBookmarkButton(View view) {
    	(new AddBookmarkTask(fortress.getId(), "fortress", "alliance")).execute();
    	openBookmarks();
    }

    public void onAvatarBookmarkButton(View view) {
    	(new AddBookmarkTask(fortress.getId(), "fortress", "avatar")).execute();
    	openBookmarks();
    }

	@Override
	protected int getLayoutId() {
		return R.layout.context_menu_fortress;
	}
}
