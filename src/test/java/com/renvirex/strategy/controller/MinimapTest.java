/*
 * Checks the path from the world map to the minimap and back, driven through a MapDriver and the
 * activity that TestApp reports as started next. Pinching in at minimum zoom is expected to open
 * MinimapActivity only on the second pinch. The test then keys the minimap's marker views by
 * drawable resource or label text and compares their left margins. Finally it computes a screen
 * point for tile 100:200 with the same Worldmap conversions the map uses, taps there, and expects
 * the minimap to close and the map to centre on that tile.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;
import com.renvirex.strategy.model.worldmap.Worldmap;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MinimapTest extends AppTestCase {

    @Test
    public void pinchingAtMinimumZoomOpensTheMinimapWithMarkersAndRegionsAndATapJumpsBack() {
        MapDriver map = new MapDriver().openMap();
        map.pinchIn();
        // Settling after the first pinch lets any pending transition run, so the null check below
        // shows that a single pinch starts no activity.
        map.settle();
        assertNull(shadowOf(map.main).peekNextStartedActivity());
        map.pinchIn();
        Activity minimap = TestApp.next(map.main);
        assertTrue(minimap instanceof MinimapActivity);

        RelativeLayout layout = minimap.findViewById(R.id.minimapRelativeLayout);
        TestSupport.waitFor(() -> TestApp.visibleTexts(minimap).containsAll(List.of("IW", "RR", "KNG")));
        Map<Object, View> markers = new HashMap<>();
        // The loop starts at index 4 and so skips the first four children. Each later child is
        // keyed by the drawable resource it was created from if it is an ImageView, and by its
        // text otherwise; any other view type would fail the cast.
        for (int i = 4; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            markers.put(child instanceof ImageView ? shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId()
                    : ((TextView) child).getText().toString(), child);
        }
        assertTrue(markers.keySet().containsAll(List.of(R.drawable.minimap_marker_city, R.drawable.minimap_marker_village,
                R.drawable.minimap_viewport)));
        // the own alliance's region label lies at the own town
        int height = layout.getLayoutParams().height;
        // The tolerance is a tenth of the layout height. With a height of 400, the labels must lie
        // within 40 pixels of the city marker's left margin, or further away than that.
        assertTrue(Math.abs(left(markers.get("IW")) - left(markers.get(R.drawable.minimap_marker_city))) < height / 10);
        assertTrue(Math.abs(left(markers.get("KNG")) - left(markers.get(R.drawable.minimap_marker_city))) > height / 10);

        // a tap on tile 100:200 closes the minimap and centres the map there
        float zoom = height * 2f / 38400f;
        // The zoom is derived from the layout height, so the tap point scales with the minimap.
        // For a height of 384 the zoom is 384 * 2 / 38400 = 0.02.
        PointF tile = Worldmap.calculateDrawPositionForTilePosition(new MapPosition(100, 200));
        // Offsets the tile's draw position by (0.5, 0.25) before the conversion, and the centring
        // check below expects the tap to still resolve to tile 100:200.
        tile.offset(0.5f, 0.25f);
        PointF at = Worldmap.UIPointForGLPoint(tile, zoom, 0, 0);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 20 ms apart, form a tap that the layout receives
        // directly.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, at.x, at.y, 0));
        assertTrue(minimap.isFinishing());
        map.settle();
        assertTrue(MapDriver.centredOn(100, 200));
        // Besides the centring, the jump is expected to leave the map scale at exactly half the
        // screen density.
        assertEquals(0.5f * Engine.density, Engine.scale, 0);
    }

    private static int left(View view) {
        // Markers are placed by RelativeLayout margins, so leftMargin is their x position; the
        // cast fails for views with other layout params.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
    }
}
