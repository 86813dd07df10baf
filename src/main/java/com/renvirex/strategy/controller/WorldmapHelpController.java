/*
 * Shows and hides the world map help overlay that lives in the main activity's layout. The
 * constructor looks up the overlay, its four text views and the close button once, and wires the
 * button to hide the overlay. Showing first passes each view's current text to
 * Localization.localizedStringForId as the lookup id and puts the result back, then makes the
 * overlay visible.
 */
package com.renvirex.strategy.controller;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;

public class WorldmapHelpController {
    public static final String worldmapHelpDisplayedSettingsKey = "worldmapHelpDisplayed";

    private Button closeButton;
    private RelativeLayout worldmapHelpLayout;
    private TextView worldmapHelpTitle;
    private TextView worldmapHelpZoom;
    private TextView worldmapHelpInfo;
    private TextView worldmapHelpHoming;

    /**
     * Without a main activity no view is looked up and every field stays null, so show and hide do
     * nothing because both check the layout first.
     */
    public WorldmapHelpController() {
        if (Engine.mainActivity != null) {
            worldmapHelpLayout = Engine.mainActivity.findViewById(R.id.worldmapHelp);
            closeButton = Engine.mainActivity.findViewById(R.id.worldmapHelpCloseButton);
            worldmapHelpTitle = Engine.mainActivity.findViewById(R.id.worldmapHelpTitle);
            worldmapHelpZoom = Engine.mainActivity.findViewById(R.id.worldmapHelpZoom);
            worldmapHelpInfo = Engine.mainActivity.findViewById(R.id.worldmapHelpInfo);
            worldmapHelpHoming = Engine.mainActivity.findViewById(R.id.worldmapHelpHoming);

            closeButton.setOnClickListener(v -> hideWorldmapHelp());
        }
    }

    /**
     * The casts to String assume each view holds plain String text, as set from the layout; a
     * styled CharSequence would throw ClassCastException here.
     */
    public void showWorldmapHelp() {
        if (worldmapHelpLayout != null) {
            worldmapHelpTitle.setText(Localization.localizedStringForId(
                    (String) worldmapHelpTitle.getText())
            );
            worldmapHelpZoom.setText(Localization.localizedStringForId(
                    (String) worldmapHelpZoom.getText())
            );
            worldmapHelpInfo.setText(Localization.localizedStringForId(
                    (String) worldmapHelpInfo.getText())
            );
            worldmapHelpHoming.setText(Localization.localizedStringForId(
                    (String) worldmapHelpHoming.getText())
            );
            closeButton.setText(Localization.localizedStringForId(
                    (String) closeButton.getText())
            );

            worldmapHelpLayout.setVisibility(RelativeLayout.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the overlay's layout space, unlike GONE.
     */
    public void hideWorldmapHelp() {
        if (worldmapHelpLayout != null) {
            worldmapHelpLayout.setVisibility(RelativeLayout.INVISIBLE);
        }
    }
}
