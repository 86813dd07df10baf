/*
 * Shows a scrollable minimap of the world in a layout twice as wide as it is tall. It places
 * markers for the own town, the own villages and the current viewport, then labels regions fetched
 * from the server with their alliance tags. Setup waits for the scroll view's first pre-draw pass,
 * when display metrics and layout params can be read. setupViews sizes the layout and sets
 * zoomfactor before any marker is placed, because every position conversion depends on zoomfactor
 * and minimapHeight. A tap on the map converts the touch point back into a tile index, centres the
 * main map on that tile and closes the activity.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.MinimapRegion;
import com.renvirex.strategy.model.MinimapRegions;
import com.renvirex.strategy.model.worldmap.Village;
import com.renvirex.strategy.model.worldmap.Worldmap;
import com.renvirex.strategy.webservice.request.GetMinimapRegions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MinimapActivity extends Activity {

    private float zoomfactor;
    private ScrollView scrollView;
    private HorizontalScrollView hScrollView;
    private GestureDetector gesture;
    private int minimapHeight;

    private int screenHeight;
    private int screenWidth;
    private MinimapRegions regions;

    private ImageView minimapImage1;
    private ImageView minimapImage2;
    private ImageView minimapImage3;
    private ImageView minimapImage4;

    private RelativeLayout minimapRelativeLayout;
    private boolean viewSetupDone;
    private boolean minimapDrawn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minimap);
        // Phones are locked to portrait; tablets keep whatever orientation the system allows.
        if (!Engine.application.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // get the elements
        scrollView = findViewById(R.id.scrollView1);
        hScrollView = findViewById(R.id.horizontalScrollView1);

        minimapImage1 = findViewById(R.id.minimapImage1);
        minimapImage2 = findViewById(R.id.minimapImage2);
        minimapImage3 = findViewById(R.id.minimapImage3);
        minimapImage4 = findViewById(R.id.minimapImage4);
        minimapRelativeLayout = findViewById(R.id.minimapRelativeLayout);

        gesture = new GestureDetector(this, new GestureListener());
        // Every touch on the map layout goes only to the gesture detector, and its return value
        // reports whether the event was consumed.
        minimapRelativeLayout.setOnTouchListener((v, event) -> gesture.onTouchEvent(event));

        // The pre-draw listener stays registered and runs before every frame, so the minimapDrawn
        // flag makes setup and the server fetch happen once. Returning true lets each frame draw.
        scrollView.getViewTreeObserver().addOnPreDrawListener(() -> {
            if (!minimapDrawn) {
                setupViews();
                fetchMinimapRegionsFromServer();
                minimapDrawn = true;
            }
            return true;
        });
    }

    @Override
    protected void onResume() {
        // The activity registers itself as the current activity each time it comes to the
        // foreground.
        Engine.currentActivity = this;
        super.onResume();
    }

    private void setupViews() {
        if (!viewSetupDone) {
            viewSetupDone = true;
            setupDisplayMetrics();

            // set the minimap height and width
            int minimapPhysicalSize = minimapImage1.getLayoutParams().height * 4;
            // The height is the larger of four times the XML height of one image and twice the
            // screen height. For example, a 300 px image gives 1200, a 1920 px screen gives 3840,
            // so minimapHeight is 3840 and the layout is 7680 wide.
            minimapHeight = Math.max(minimapPhysicalSize, 2 * screenHeight);
            minimapRelativeLayout.getLayoutParams().height = minimapHeight;
            minimapRelativeLayout.getLayoutParams().width = 2 * minimapHeight;

            // Each of the four images becomes a 2:1 tile of half the layout's height and half its
            // width, so together they cover its area.
            minimapImage1.getLayoutParams().height = minimapHeight / 2;
            minimapImage1.getLayoutParams().width = minimapHeight;
            minimapImage2.getLayoutParams().height = minimapHeight / 2;
            minimapImage2.getLayoutParams().width = minimapHeight;
            minimapImage3.getLayoutParams().height = minimapHeight / 2;
            minimapImage3.getLayoutParams().width = minimapHeight;
            minimapImage4.getLayoutParams().height = minimapHeight / 2;
            minimapImage4.getLayoutParams().width = minimapHeight;

            // zoomfactor is the layout width divided by 38400. With minimapHeight 3840 that is
            // 7680 / 38400 = 0.2.
            zoomfactor = minimapHeight * 2f / 38400f;
            // This runs after zoomfactor is set, because every marker position is scaled by it.
            showMinimapData();
        }
    }

    private void setupDisplayMetrics() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;
    }

    private void fetchMinimapRegionsFromServer() {
        // A fresh regions object is created before the task starts. The task fills it through
        // getRegions, and drawRegions reads it afterwards.
        regions = new MinimapRegions();

        new FetchMinimapRegionsTask(this).execute();
    }

    private MinimapRegions getRegions() {
        return regions;
    }

    private void drawRegions() {
        // Called from onPostExecute, so labels are added on the UI thread after the fetch ends.
        for (MinimapRegion region : regions.getRegions()) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            TextView regionLabel = new AppCompatTextView(Engine.mainActivity) {
            };

            // The label's top-left corner is moved 40 map units left and 20 up from the region
            // point before it is scaled to pixels.
            int xPosition = region.getPosX() - 40;
            int yPosition = region.getPosY() - 20;
            layoutParams.setMargins(getXPositionInScrollview(xPosition), getYPositionInScrollview(yPosition), 0, 0);

            regionLabel.setText(region.getAllianceTag());
            regionLabel.setTextColor(Color.BLACK);
            regionLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
            regionLabel.setGravity(Gravity.CENTER);
            minimapRelativeLayout.addView(regionLabel, layoutParams);
        }
    }

    /**
     * Scales a map x coordinate to layout pixels across the full layout width. With minimapHeight
     * 3840, x 768 gives 7680 * 0.5 = 3840.
     */
    private int getXPositionInScrollview(int unityXPosition) {
        // 1536 = map width
        //    2 = minimap is twice as wide as high
        return (int) ((2d * minimapHeight) * ((double) unityXPosition / 1536d));
    }

    /**
     * Scales a map y coordinate to layout pixels across the layout height. With minimapHeight
     * 3840, y 384 gives 1920.
     */
    private int getYPositionInScrollview(int unityYPosition) {
        // 768 = map height
        return (int) (((double) minimapHeight) * ((double) unityYPosition / 768d));
    }

    public void closeButtonAction(View button) {
        finish();
    }

    private void showMinimapData() {
        // Without a world map the activity finishes and the process exits, so nothing below runs
        // in that case.
        if (Engine.worldmap == null) {
            Log.d("MinimapActivity", "Worldmap is null... restarting App");
            finish();
            System.exit(0);
        }

        // draw mainTown city
        if (Engine.worldmap != null && Engine.worldmap.getOwnTown() != null) {
            MapPosition mapPos = Engine.worldmap.getOwnTown().getMapPosition();
            PointF uiPoint = getUIPointForMapPosition(mapPos);

            ImageView cityImage = new ImageView(Engine.mainActivity);
            cityImage.setImageDrawable(cityImage.getResources().getDrawable(R.drawable.minimap_marker_city));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The params are changed after addView. The view holds the same object, so the margins
            // take effect on the next layout pass.
            minimapRelativeLayout.addView(cityImage, layoutParams);
            // The marker's top-left corner is moved 25 pixels up and left from the town's point.
            layoutParams.setMargins((int) uiPoint.x - 25, (int) uiPoint.y - 25, 0, 0);
        }

        // draw villages
        ArrayList<Village> villages = new ArrayList<>();

        if (Engine.worldmap != null) {
            villages.addAll(Engine.worldmap.getOwnVillages());
        }

        for (Village village : villages) {
            MapPosition mapPos = village.getMapPosition();
            PointF uiPoint = getUIPointForMapPosition(mapPos);

            ImageView villageImage = new ImageView(Engine.mainActivity);
            villageImage.setImageDrawable(villageImage.getResources().getDrawable(R.drawable.minimap_marker_village));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            minimapRelativeLayout.addView(villageImage, layoutParams);
            // Village markers are moved 16 pixels up and left from the village point.
            layoutParams.setMargins((int) uiPoint.x - 16, (int) uiPoint.y - 16, 0, 0);
        }


        // draw viewport
        ImageView viewportMarker = new ImageView(Engine.mainActivity);
        viewportMarker.setImageDrawable(viewportMarker.getResources().getDrawable(R.drawable.minimap_viewport));
        viewportMarker.setScaleType(ImageView.ScaleType.FIT_XY);

        // Without a viewport, the marker created above is discarded and no scrolling happens.
        if (Engine.worldmap.getViewport() == null) {
            return;
        }

        PointF viewportCenterPoint = new PointF();
        viewportCenterPoint.set(0, 0);
        if (Engine.worldmap != null) {
            viewportCenterPoint = Worldmap.calculateDrawPositionForTilePosition(Engine.worldmap.getCurrentMapPosition());
        }

        PointF uiPoint = Worldmap.UIPointForGLPoint(viewportCenterPoint, zoomfactor, 0f, 0f);

        // The marker covers three screens' worth of the map, scaled by zoomfactor and density. For
        // example, width 1080, zoom 0.2 and density 3 give 216 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) ((3 * screenWidth * zoomfactor) / Engine.density), (int) ((3 * screenHeight * zoomfactor) / Engine.density));
        minimapRelativeLayout.addView(viewportMarker, layoutParams);
        // Half the marker's width and height are subtracted so its centre sits on the viewport
        // point.
        layoutParams.setMargins((int) uiPoint.x - viewportMarker.getLayoutParams().width / 2, (int) uiPoint.y - viewportMarker.getLayoutParams().height / 2, 0, 0);

        // scroll to the viewport
        final int renderScreenCenterX = screenWidth / 2;
        final int renderScreenCenterY = screenHeight / 2;

        // Both scrolls are posted so they run after layout. Each nested scroll view moves one
        // axis, and half the screen is subtracted to centre the viewport point on screen.
        scrollView.post(() -> scrollView.scrollTo(0, (int) uiPoint.y - renderScreenCenterY));

        hScrollView.post(() -> hScrollView.scrollTo((int) uiPoint.x - renderScreenCenterX, 0));
    }

    /**
     * Converts a tile position to a GL draw position, then to minimap pixels with zoomfactor and
     * no offset.
     */
    private PointF getUIPointForMapPosition(MapPosition mapPosition) {
        PointF point = Worldmap.calculateDrawPositionForTilePosition(mapPosition);
        return Worldmap.UIPointForGLPoint(point, zoomfactor, 0f, 0f);
    }

    /**
     * A static class holding a weak reference, so a pending fetch does not keep a closed activity
     * alive. If the activity has been collected, the request is skipped or nothing is drawn.
     */
    private static class FetchMinimapRegionsTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<MinimapActivity> minimapActivityReference;

        FetchMinimapRegionsTask(MinimapActivity minimapActivity) {
            minimapActivityReference = new WeakReference<>(minimapActivity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            MinimapActivity activity = minimapActivityReference.get();
            if (activity != null) {
                // The request is given the activity's regions object, and drawRegions reads that
                // same object in onPostExecute.
                new GetMinimapRegions(activity.getRegions()).execute();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            MinimapActivity activity = minimapActivityReference.get();
            if (activity != null) {
                activity.drawRegions();
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * A non-static class, so it can read zoomfactor and call finish on the activity.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector go on to deliver onSingleTapUp.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_UP) {

                // Touch coordinates are relative to the map layout that owns the listener. They
                // are therefore in the same pixel space that UIPointForGLPoint produces and can be
                // mapped back with the same zoomfactor.
                PointF glPoint = Worldmap.GLPointForUIPoint(new PointF(e.getX(), e.getY()), zoomfactor, 0f, 0f);
                MapPosition tilePos = Worldmap.tileIndexForGLPoint(glPoint);
                Engine.mainActivity.getScrolling().centerTileIndex(tilePos);
                // The main map's objects are invalidated so it redraws around the new centre, and
                // then this activity closes.
                Engine.worldmap.invalidateAllObjects();
                finish();
            }
            return super.onSingleTapUp(e);
        }
    }
}
