/*
 * Shows the context menu for founding or relocating a village on a chosen map tile.
 * setDataForPosition resets the view and starts a background webservice request that fills a fresh
 * AddVillageInfo. It then positions the menu and grid highlight over the tile and overlays images
 * for the given tiles. When the request finishes, webserviceDataIsLoaded fills in resources,
 * bonus, commando costs and duration, enables the buttons and shows any warning. The menu and its
 * pending task share the addVillageInfo field, and a finished request counts as still wanted only
 * if its object is that same instance.
 */
package com.renvirex.strategy.controller.contextmenu;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TimeFormatter;
import com.renvirex.strategy.controller.MainActivity;
import com.renvirex.strategy.model.AddVillageInfo;
import com.renvirex.strategy.model.worldmap.ResourceValue;
import com.renvirex.strategy.model.worldmap.Tile;
import com.renvirex.strategy.view.GridHighlightBackgroundView;
import com.renvirex.strategy.webservice.request.GetAddVillageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class DefaultContextMenu extends ContextMenuBase {

    /**
     * Image views added for the current tiles; kept so clearData can detach them from their parent
     * before the next position is shown.
     */
    private ArrayList<ImageView> tileImageViews = new ArrayList<ImageView>();
    /**
     * Replaced with a new instance on every clearData, so each position gets its own object and
     * results of older requests can be told apart by identity.
     */
    private AddVillageInfo addVillageInfo;
    /**
     * Unscaled grid image size from the layout, read on the first setGridImageScale call; zero
     * means not yet read.
     */
    private int gridImageWidth = 0, gridImageHeight = 0;

    public DefaultContextMenu(MainActivity activity) {
        super(activity);
    }


    /**
     * Fetches the founding info off the UI thread, then hands control back to the menu on the UI
     * thread in onPostExecute.
     */
    static class GetAddVillageInfoTask extends AsyncTask<Void, Void, Void> {
        /**
         * Weak so that a pending request does not keep a dismissed menu alive; get() returns null
         * once the menu has been collected.
         */
        private final WeakReference<DefaultContextMenu> menu;
        private final MapPosition tileIndex;
        private final AddVillageInfo addVillageInfo;

        GetAddVillageInfoTask(DefaultContextMenu menu, MapPosition tileIndex,
                              AddVillageInfo addVillageInfo) {
            this.menu = new WeakReference<DefaultContextMenu>(menu);
            this.tileIndex = tileIndex;
            this.addVillageInfo = addVillageInfo;
        }

        /**
         * Runs the blocking request on a background thread; the request writes its results into
         * the AddVillageInfo passed in, so nothing is returned.
         */
        @Override
        protected Void doInBackground(Void... params) {
            (new GetAddVillageInfo(tileIndex, addVillageInfo)).execute();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // if the menu still exists and still waits for this position's info (clearData replaces
            // it for each new position)
            if(menu.get() != null && menu.get().addVillageInfo == addVillageInfo) {
                menu.get().webserviceDataIsLoaded();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Order matters: clearData creates the AddVillageInfo that loadDataFromWebservice hands to the
     * task, and setGridHighlightPosition reads the margins of the menu view that
     * centerViewOnMapPosition has just positioned. The request result arrives later and is applied
     * by webserviceDataIsLoaded.
     */
    public void setDataForPosition(MapPosition position, ArrayList<Tile> tiles) {

        // reset data
        clearData();

        // load fresh data
        loadDataFromWebservice(position);

        //center menu on position
        setGridImageScale();
        PointF corePosition = centerViewOnMapPosition(R.id.menuView, position);

        setGridHighlightPosition();
        showImageViewForTiles(tiles, corePosition);

        setLocalizedLabelTexts();
    }

    /**
     * Undoes everything the previous position filled in, including the red colour
     * showCommandoCosts may have set, and disables both buttons until new data arrives.
     */
    private void clearData() {

        // reset addVillageInfo
        addVillageInfo = new AddVillageInfo();

        // hide warnings
        TextView warningsTextView = (TextView) getView().findViewById(R.id.warningsTextView);
        warningsTextView.setText("");
        setAlertVisibility(false);

        //clear commando costs
        TextView commandoTextView = (TextView) getView().findViewById(R.id.commandoCosts);
        commandoTextView.setText("");
        commandoTextView.setTextColor(0xFFFFFFFF);

        // clear time costs
        ((TextView) getView().findViewById(R.id.timeCosts)).setText("");

        // remove found resources
        TableLayout foundResourcesTableLayout =
                (TableLayout) getView().findViewById(R.id.foundResources);
        foundResourcesTableLayout.removeAllViews();

        //remove old views
        for (ImageView view : tileImageViews) {
            // Each stored view was added to menuViewInner by showImageViewForTiles, so its parent
            // is that group.
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }

        tileImageViews.clear();

        // disable buttons
        ImageButton foundButton = (ImageButton) getView().findViewById(R.id.foundButton);
        ImageButton relocateButton = (ImageButton) getView().findViewById(R.id.relocateButton);
        setButtonEnabled(foundButton, false);
        setButtonEnabled(relocateButton, false);
    }

    private void loadDataFromWebservice(MapPosition tileIndex) {

        // Passes the current addVillageInfo instance, which onPostExecute later compares against
        // the field.
        new GetAddVillageInfoTask(this, tileIndex, addVillageInfo).execute();
    }

    /**
     * Called on the UI thread only for the latest request. enableFoundButtonIfEnoughCommandoPoints
     * runs before setWarnings, so a warning can still disable the found button again; the relocate
     * button is enabled regardless of warnings.
     */
    private void webserviceDataIsLoaded() {
        showAvailableResourceValues();
        showAvailableBonus();
        showCommandoCosts();
        showDuration();
        enableFoundButtonIfEnoughCommandoPoints();
        setWarnings();

        //enable relocate button
        ImageButton relocateButton = (ImageButton) getView().findViewById(R.id.relocateButton);
        setButtonEnabled(relocateButton, true);
    }

    /**
     * Lays resources out two per row: with five resource values, rows hold 2, 2 and 1 entries.
     * Each entry shows an icon loaded from the assets by the resource identifier and the amount
     * with locale grouping, for example 12500 as "12,500" in an English locale.
     */
    private void showAvailableResourceValues() {
        // add found resources
        TableLayout tableLayout = (TableLayout) getView().findViewById(R.id.foundResources);

        TableRow currentRow = null;

        int i = 0;
        for (ResourceValue value : addVillageInfo.getResourceValues()) {
            // create new table row every 2nd resource
            if (i % 2 == 0) {
                currentRow = new TableRow(getActivity());
                tableLayout.addView(currentRow);
            }

            // create text view for item
            TextView textView = new TextView(getActivity());
            textView.setTextColor(0xFFFFFFFF);
            textView.setShadowLayer(2, 1, 1, Color.BLACK);
            textView.setTypeface(Typeface.DEFAULT_BOLD);

            try {
                // If the asset cannot be opened, the IOException is printed and the entry is still
                // added, just without an icon.
                InputStream stream = Engine.application.getAssets().open("style/img/resources/R_"+ value.getIdentifier()+".png");
                Drawable drawable =  Drawable.createFromStream(stream, null);
                stream.close();

                // The icon is 30 density-independent pixels square; at density 2.0 that is 60 by
                // 60 pixels.
                drawable.setBounds(0, 0, (int) (30 * Engine.density),
                        (int) (30 * Engine.density));
                textView.setCompoundDrawables(drawable, null, null, null);
                textView.setCompoundDrawablePadding(5);
                textView.setPadding(10, 10, 10, 10);
            } catch (IOException e) {
                e.printStackTrace();
            }

            textView.setText(String.format(Locale.getDefault(), "%,d", value.getAmount()));

            // add view to row
            if(currentRow != null) {

                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                currentRow.addView(textView, layoutParams);
            }
            i++;
        }
    }

    /**
     * Adds one extra row with a plus icon and the bonus as a whole percentage, only when the info
     * has a bonus.
     */
    private void showAvailableBonus() {
        if (addVillageInfo.hasBonus()) {
            //resources
            TableLayout tableLayout = (TableLayout) getView().findViewById(R.id.foundResources);
            TableRow currentRow = new TableRow(getActivity());
            tableLayout.addView(currentRow);

            TextView textView = new TextView(getActivity());
            textView.setShadowLayer(2, 1, 1, Color.BLACK);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.plus);
            drawable.setBounds(0, 0, (int) (30 * Engine.density),
                    (int) (30 * Engine.density));
            textView.setCompoundDrawables(drawable, null, null, null);
            textView.setCompoundDrawablePadding(5);
            textView.setPadding(10, 10, 10, 10);

            // The bonus is a fraction: 0.15 becomes "15%", and 0.125 gives 12.5 which %.0f rounds
            // half up to "13%".
            textView.setText(String.format("%.0f%%", (addVillageInfo.getBonusValue() * 100)));
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            currentRow.addView(textView, layoutParams);

        }
    }

    /**
     * Maps each listed warning to its localization id; any other value hides the panel and leaves
     * the found button as enableFoundButtonIfEnoughCommandoPoints set it.
     */
    private void setWarnings() {

        AddVillageInfo.Warning warning = addVillageInfo.getWarning();

        switch (warning) {
            case BLOCKED:
                showWarningWithId("blocked");
                break;
            case DURATION:
                showWarningWithId("duration");
                break;
            case FOOD:
                showWarningWithId("food");
                break;
            case STONE:
                showWarningWithId("stone");
                break;
            case FOOD_AND_STONE:
                showWarningWithId("foodAndStone");
                break;
            default:
                hideWarning();
                break;
        }

    }

    /**
     * Builds the key "map.found.warning.<id>", for example "map.found.warning.food", shows its
     * text and disables the found button whenever a warning is shown.
     */
    private void showWarningWithId(String id) {
        String warningKey = "map.found.warning." + id;
        String warningText = Localization.localizedStringForId(warningKey);
        TextView warningTextView =
                (TextView) getView().findViewById(R.id.warningsTextView);
        warningTextView.setText(warningText);

        //disable found button
        ImageButton foundButton = (ImageButton) getView().findViewById(R.id.foundButton);
        setButtonEnabled(foundButton, false);

        //show warningpanel
        setAlertVisibility(true);
    }

    private void hideWarning() {
        setAlertVisibility(false);
    }

    /**
     * INVISIBLE rather than GONE, so the hidden panel keeps its layout space.
     */
    private void setAlertVisibility(boolean visible) {

        int visibility = View.VISIBLE;

        if(!visible) {
            visibility = View.INVISIBLE;
        }

        getView().findViewById(R.id.panelAlertTop).setVisibility(visibility);
        getView().findViewById(R.id.panelAlertMiddle).setVisibility(visibility);
        getView().findViewById(R.id.panelAlertBottom).setVisibility(visibility);

        getView().findViewById(R.id.warningsTextView).setVisibility(visibility);
    }

    /**
     * Shows the costs followed by the available points in parentheses: costs 3 with 2 points gives
     * "3 (2)" in red, while 3 or more points keep the text white.
     */
    private void showCommandoCosts() {
        //commando costs
        TextView commandoCostsTextView = (TextView) getView().findViewById(R.id.commandoCosts);
        String commandoCostsText = String.valueOf(addVillageInfo.getCommandoCosts()) + " ("+
                Engine.resourcesInfo.getCommandoPoints()+")";
        commandoCostsTextView.setText(commandoCostsText);

        // color text red if not enough available
        if(Engine.resourcesInfo.getCommandoPoints() < addVillageInfo.getCommandoCosts()) {
            commandoCostsTextView.setTextColor(0xFFFF0000);
        } else {
            commandoCostsTextView.setTextColor(0xFFFFFFFF);
        }
    }

    private void showDuration() {
        // duration
        TextView timeCostsTextView = (TextView) getView().findViewById(R.id.timeCosts);
        // The duration from the info is passed to TimeFormatter as a number of seconds.
        String durationText = TimeFormatter.humanReadableForSeconds(addVillageInfo.getDuration());
        timeCostsTextView.setText(durationText);
    }

    /**
     * Places one image per tile inside menuViewInner, positioned relative to corePositionPoint,
     * the point returned when the menu was centred.
     */
    private void showImageViewForTiles(ArrayList<Tile> tiles, PointF corePositionPoint) {

        float scale = 1.0f;

        // Retina artwork is drawn at double resolution, so its measured size is halved to get the
        // logical size.
        if(Engine.useRetinaGraphics) {
            scale = 2.0f;
        }

        for (Tile tile : tiles) {
            //create image view
            ImageView imageView = new ImageView(getActivity());

            setTileImage(tile, imageView);
            // Centre of the tile in UI coordinates, which the offset below shifts by half the
            // image size.
            PointF tilePosition = UITilePositionForMapPosition(tile.getMapPosition(), 0.5f);

            imageView.measure(0, 0);

            // Example: a retina image measuring 256 pixels with Engine.scale 1.0 counts as 128
            // wide, so a tile centred at x 500 with the core at x 400 gets a left margin of 500 -
            // 400 - 64 = 36.
            float measuredWidth = Engine.scale * imageView.getMeasuredWidth() / scale;
            float measuredHeight = Engine.scale * imageView.getMeasuredHeight() / scale;

            PointF imageViewPosition = new PointF(tilePosition.x - corePositionPoint.x - measuredWidth / 2,
                    tilePosition.y - corePositionPoint.y - measuredHeight / 2);

            FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            viewLayoutParams.leftMargin = (int) imageViewPosition.x;
            viewLayoutParams.topMargin = (int) imageViewPosition.y;
            // The final size is a fixed 128 units times Engine.scale, independent of the measured
            // size used for the offset above.
            viewLayoutParams.width = (int) (128 * Engine.scale);
            viewLayoutParams.height = (int) (128 * Engine.scale);
            viewLayoutParams.gravity = android.view.Gravity.TOP
                    | android.view.Gravity.LEFT;
            imageView.setLayoutParams(viewLayoutParams);

            //add to menu
            FrameLayout menuInnerViewGroup = (FrameLayout) getView()
                    .findViewById(R.id.menuViewInner);
            // Index 1 inserts the image just above the first child of menuViewInner rather than on
            // top of all children.
            menuInnerViewGroup.addView(imageView, 1);
            //keep reference
            tileImageViews.add(imageView);
        }
    }

    /**
     * Caches the layout's size once, then always scales from that cached size, so repeated calls
     * do not compound: a 200-wide grid with Engine.scale 1.5 becomes 300 on every call, not 450 on
     * the second.
     */
    private void setGridImageScale() {

        ImageView gridImage = (ImageView) getView().findViewById(R.id.gridImageView);

        if(gridImageWidth == 0 || gridImageHeight == 0) {
            FrameLayout.LayoutParams gridParams = (FrameLayout.LayoutParams) gridImage.getLayoutParams();
            gridImageWidth = gridParams.width;
            gridImageHeight = gridParams.height;
        }

        FrameLayout.LayoutParams gridParams = (FrameLayout.LayoutParams) gridImage.getLayoutParams();

        gridParams.width = (int) (gridImageWidth * Engine.scale);
        gridParams.height = (int) (gridImageHeight * Engine.scale);
    }

    /**
     * Only ever enables the button; the disabled state comes from clearData or showWarningWithId.
     */
    private void enableFoundButtonIfEnoughCommandoPoints() {
        if(Engine.resourcesInfo.getCommandoPoints() >= addVillageInfo.getCommandoCosts()) {
            ImageButton foundButton =
                    (ImageButton) getView().findViewById(R.id.foundButton);
            setButtonEnabled(foundButton, true);
        }
    }

    /**
     * Measures the menu view with unspecified constraints and gives the background its centre as
     * margin plus half the size, so a left margin of 100 and a width of 240 give x 220.
     */
    private void setGridHighlightPosition() {
        View view = getView().findViewById(R.id.menuView);
        float measuredWidth, measuredHeight;
        view.measure(0, 0);
        measuredWidth = view.getMeasuredWidth();
        measuredHeight = view.getMeasuredHeight();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();

        PointF highlightingCenter = new PointF(layoutParams.leftMargin + measuredWidth / 2,
                layoutParams.topMargin + measuredHeight / 2);

        GridHighlightBackgroundView backgroundView =
                (GridHighlightBackgroundView) getView().findViewById(R.id.backgroundView);
        backgroundView.setHighlightingCenter(highlightingCenter);
    }

    /**
     * Each label's current text is used as the localization key and replaced by the looked-up
     * string.
     */
    private void setLocalizedLabelTexts() {
        //resource title
        TextView resourcesTextView =
                (TextView) getView().findViewById(R.id.resourcesTitle);
        String id = resourcesTextView.getText().toString();
        resourcesTextView.setText(Localization.localizedStringForId(id));

        //costs title
        TextView costsTextView =
                (TextView) getView().findViewById(R.id.costsTitle);
        id = costsTextView.getText().toString();
        costsTextView.setText(Localization.localizedStringForId(id));

        // found label
        TextView foundLabel = (TextView) getView().findViewById(R.id.foundLabel);
        id = foundLabel.getText().toString();
        foundLabel.setText(Localization.localizedStringForId(id));

        // relocate label
        TextView relocateLabel = (TextView) getView().findViewById(R.id.relocateLabel);
        id = relocateLabel.getText().toString();
        relocateLabel.setText(Localization.localizedStringForId(id));

    }

    /**
     * Reflects the latest info object; before its request completes, the answer comes from the
     * freshly created, unfilled instance.
     */
    public boolean isCurrentPositionBlocked() {
        return addVillageInfo.getWarning() == AddVillageInfo.Warning.BLOCKED;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.context_menu_default;
    }
}
