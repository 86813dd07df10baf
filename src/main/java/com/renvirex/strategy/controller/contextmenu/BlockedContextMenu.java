/*
 * Shows a localized warning that the chosen map target is blocked, centered over that target's map
 * position, which setPosition must store before setTerrain places the panel.
 */
package com.renvirex.strategy.controller.contextmenu;

import android.widget.TextView;

import com.renvirex.strategy.Localization;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.R;
import com.renvirex.strategy.controller.MainActivity;
import com.renvirex.strategy.model.worldmap.BlockedTerrainTilesForPosition;

public class BlockedContextMenu extends ContextMenuBase {
    private MapPosition position;

    public BlockedContextMenu(MainActivity activity) {
        super(activity);
    }

    /**
     * Centers the R.id.menuViewInfos panel on the stored position, then writes the warning text; a
     * position never set would reach centerViewOnMapPosition as null.
     */
    public void setTerrain(BlockedTerrainTilesForPosition terrain) {
        centerViewOnMapPosition(R.id.menuViewInfos, this.position);
        setWarning();
    }

    public void setPosition(MapPosition position) {
        this.position = position;
    }

    /**
     * The string is looked up at each call, so it follows the current localization.
     */
    private void setWarning() {
        String text = Localization.localizedStringForId("map.target.blocked");
        TextView txtView = (TextView) getView().findViewById(R.id.blockedWarning);
        txtView.setText(text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.context_menu_blocked;
    }
}
