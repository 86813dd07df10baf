/*
 * Shows the context menu for a resource tile. setResource stores the resource, writes its
 * localized name and its amount with an icon, then positions, draws and highlights the tile image
 * through the base class helpers.
 */
package com.renvirex.strategy.controller.contextmenu;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.controller.MainActivity;
import com.renvirex.strategy.model.worldmap.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ResourceContextMenu extends ContextMenuBase {
    private Resource resource;

    public ResourceContextMenu(final MainActivity activity) {
        super(activity);
    }

    @Override
    protected float offsetForTile() {
        return 0.33f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.context_menu_resource;
    }

    public void setResource(final Resource resource) {
        this.resource = resource;
        this.showResourceName();
        this.showResourceValue();

        this.setTileImageViewScale(R.id.tileImageView);
        this.setMenuViewPosition(R.id.menuViewTile, this.resource);
        this.setMenuViewPosition(R.id.menuViewInfos, this.resource);
        this.setTileImage(this.resource, R.id.tileImageView);
        this.letImageViewGlow(R.id.tileImageView);
    }

    /**
     * The name key is "messages.combatreport." followed by the resource identifier, so identifier
     * X looks up messages.combatreport.X.
     */
    private void showResourceName() {
        final String identifier = this.resource.getIdentifier();
        final String key = "messages.combatreport." + identifier;
        final String name = Localization.localizedStringForId(key);

        final TextView resourceName = this.getView().findViewById(R.id.resourceName);

        resourceName.setText(name);
    }

    /**
     * The icon comes from assets at style/img/resources/R_<identifier>.png. If opening it throws
     * IOException, only the stack trace is printed and the amount is still written, without an
     * icon.
     */
    private void showResourceValue() {
        final TextView resourceValue = this.getView().findViewById(R.id.resourceValue);
        try {
            final AssetManager assets = Engine.application.getAssets();
            final String identifier = this.resource.getIdentifier();
            final String path = "style/img/resources/R_" + identifier + ".png";
            final InputStream assetStream = assets.open(path);
            final Drawable icon = Drawable.createFromStream(assetStream, null);
            assetStream.close();
            // setCompoundDrawables needs explicit bounds. The icon is 30 dp square, 90 px at
            // density 3.
            icon.setBounds(0, 0, (int) (30 * Engine.density), (int) (30 * Engine.density));
            resourceValue.setCompoundDrawables(icon, null, null, null);
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // %,d groups thousands by the default locale, so 12345 becomes "12,345" in an English
        // locale.
        resourceValue.setText(String.format(Locale.getDefault(), "%,d", this.resource.getAmount()));
    }
}
