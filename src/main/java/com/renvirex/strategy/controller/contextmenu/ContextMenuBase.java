/*
 * Common base for the map's context menus: it inflates a subclass's layout once, adds it to the
 * activity's R.id.surfaceOverlay frame with a fade-in on show, and removes it on dismiss.
 * Subclasses place panels over a map tile by converting the tile's map position to GL draw
 * coordinates and then to UI pixels. They fill the menus with tile images, glow effects, enabled
 * or disabled button drawables and a copyable coordinate label, while AddBookmarkTask sends a
 * bookmark request off the UI thread.
 */
package com.renvirex.strategy.controller.contextmenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.R;
import com.renvirex.strategy.controller.BookmarksActivity;
import com.renvirex.strategy.controller.MainActivity;
import com.renvirex.strategy.model.worldmap.Tile;
import com.renvirex.strategy.model.worldmap.Tileset;
import com.renvirex.strategy.model.worldmap.Worldmap;
import com.renvirex.strategy.webservice.request.AddBookmark;

abstract class ContextMenuBase {
    private final MainActivity activity;
    private View view;

    /**
     * createView runs here, inside the superclass constructor, so a subclass's getLayoutId is
     * called before that subclass's own fields are initialized and must not depend on them.
     */
    ContextMenuBase(MainActivity activity) {
        this.activity = activity;
        createView();
    }

    protected abstract int getLayoutId();

    View getView() {
        return view;
    }

    MainActivity getActivity() {
        return activity;
    }

    private void createView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(getLayoutId(), null);
    }

    /**
     * Only a view without a parent is added, so calling show twice neither adds it twice nor
     * replays the fade-in.
     */
    public void show() {
        if (view != null) {
            FrameLayout parent = (FrameLayout) activity.findViewById(R.id.surfaceOverlay);

            if (view.getParent() == null) {
                parent.addView(view);

                Animation a = AnimationUtils.loadAnimation(activity, R.anim.fadein_fast);
                view.startAnimation(a);
            }
        }
    }

    public void dismiss() {
        if (view != null) {
            FrameLayout parent = (FrameLayout) activity.findViewById(R.id.surfaceOverlay);

            Animation a = AnimationUtils.loadAnimation(activity, R.anim.fadeout_fast);

            view.startAnimation(a);

            parent.removeView(view);
        }
    }

    void setMenuViewPosition(int resID, Tile tile) {
        centerViewOnMapPosition(resID, tile.getMapPosition());
    }

    /**
     * Measures the panel with no size limit to get its natural size, then places it so its center
     * lands on the tile's UI point. Example: a 200 by 100 panel over the point (500, 300) gets
     * left and top margins of 400 and 250, which is also the returned top-left corner.
     */
    PointF centerViewOnMapPosition(int resID, MapPosition index) {
        View uiView = view.findViewById(resID);
        uiView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float w = uiView.getMeasuredWidth();
        float h = uiView.getMeasuredHeight();

        PointF point = UITilePositionForMapPosition(index, offsetForTile());

        /* center view on map position */
        float x = point.x - (w / 2.0f);
        float y = point.y - (h / 2.0f);

        ViewGroup.LayoutParams params = uiView.getLayoutParams();
        // Keeps the width and height the panel already asked for, or WRAP_CONTENT if it has no
        // layout params, because the new FrameLayout params replace the old ones.
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (null != params) {
            width = params.width;
            height = params.height;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        // Top-left gravity makes the margins act as offsets from the overlay's corner; the float
        // coordinates are truncated to whole pixels.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.leftMargin = (int) x;
        layoutParams.topMargin = (int) y;
        uiView.setLayoutParams(layoutParams);

        return new PointF(x, y);
    }

    /**
     * Adds 0.5 to x and the given offset to y in GL draw coordinates, then converts the point to
     * UI pixels; with offsetForTile's default the y shift is 0.25.
     */
    PointF UITilePositionForMapPosition(MapPosition index, float offset) {
        PointF glPoint = Worldmap.calculateDrawPositionForTilePosition(index);

        glPoint.x = (float) (glPoint.x + 0.5);
        glPoint.y += offset;

        return Worldmap.UIPointForGLPoint(glPoint);
    }

    void setTileImage(Tile tile, int imageViewID) {
        ImageView imageView = view.findViewById(imageViewID);

        this.setTileImage(tile, imageView);
    }

    /**
     * Only tiles from the RESOURCES or GEN_OBJECTS tileset get a bitmap, looked up by the tile's
     * offset; for any other tileset, or when no bitmap is found, the image view keeps what it
     * showed before.
     */
    void setTileImage(Tile tile, ImageView imageView) {
        Bitmap bitmap = null;

        if (tile.getTileset() == Tileset.TilesetIdentifier.RESOURCES) {
            bitmap = Engine.resourceImages.bitmapForOffset(tile.getOffset());
        } else if (tile.getTileset() == Tileset.TilesetIdentifier.GEN_OBJECTS) {
            bitmap = Engine.genObjectImages.bitmapForOffset(tile.getOffset());
        }

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Makes the image 128 density-independent pixels square, for example 256 by 256 pixels at a
     * density of 2.0; its layout params must already be FrameLayout params or the cast fails.
     */
    void setTileImageViewScale(int imageViewID) {
        ImageView imageView = view.findViewById(imageViewID);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = (int) (128 * Engine.density);
        lp.height = (int) (128 * Engine.density);
        imageView.setLayoutParams(lp);
    }

    /**
     * Y offset in GL units that centerViewOnMapPosition passes to UITilePositionForMapPosition; a
     * subclass can override it to move its panels.
     */
    float offsetForTile() {
        return 0.25f;
    }

    /**
     * Draws a blurred copy of the image's alpha mask, spreading 5 pixels outside the opaque shape
     * in the paint color, onto a mutable ARGB_8888 copy, so the original bitmap is left as it was.
     * The view's drawable must be a BitmapDrawable or the cast fails.
     */
    void letImageViewGlow(int imageViewID) {
        ImageView imageView = view.findViewById(imageViewID);
        Bitmap original = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        if (original == null) {
            return;
        }

        Bitmap newbmp = original.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap alpha = original.extractAlpha();
        BlurMaskFilter blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);

        Paint paint = new Paint();
        paint.setMaskFilter(blurFilter);
        paint.setColor(0xff6eb2b2);

        Canvas canvas = new Canvas(newbmp);
        canvas.drawBitmap(alpha, 0.0f, 0.0f, paint);

        imageView.setImageBitmap(newbmp);
    }

    /**
     * The button's tag holds a drawable resource name, and a disabled button uses that name plus
     * "_inactive", so a tag of "attack" selects "attack_inactive". getIdentifier returns 0 when no
     * such drawable exists, and then only the enabled state changes.
     */
    void setButtonEnabled(ImageButton button, boolean enabled) {
        String id = (String) button.getTag();
        String resourceId = id;

        if (!enabled) {
            resourceId += "_inactive";
        }

        int resID = Engine.application.getResources().getIdentifier(resourceId, "drawable", Engine.application.getPackageName());

        if (resID > 0) {
            button.setImageDrawable(Engine.application.getResources().getDrawable(resID));
        }

        button.setEnabled(enabled);
    }

    /**
     * Shows the position as "x:y"; the text is not clickable and the click handler sits on the
     * R.id.coordinates view around it.
     */
    void setCoords(final MapPosition position) {
        TextView coordsView = getView().findViewById(R.id.coordinatesText);
        coordsView.setText(position.getX() + ":" + position.getY());
        coordsView.setClickable(false);

        View coordsTouchView = getView().findViewById(R.id.coordinates);
        coordsTouchView.setClickable(true);
        coordsTouchView.setOnClickListener(v -> {
            // Copy the coordinates
            ClipboardManager clipboard = (ClipboardManager) Engine.mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Position (12, 34) is copied as "[[12:34]]".
            ClipData clip = ClipData.newPlainText("coords", "[[" + position.getX() + ":" + position.getY() + "]]");
            clipboard.setPrimaryClip(clip);

            // show the info bar
            String message = Localization.localizedStringForId("map.coordinates.copied");
            Engine.mainActivity.getInfoBar().showInfo(message);
        });
    }

    /**
     * Closes every open context menu through the controller before starting the bookmarks screen.
     */
    protected void openBookmarks() {
        Engine.mainActivity.getContextMenu().dismissContextMenuIfExists();

        Intent i = new Intent(Engine.mainActivity, BookmarksActivity.class);
        Engine.mainActivity.startActivity(i);
    }

    /**
     * Runs an AddBookmark request on a background thread; nothing is reported back to the UI when
     * it finishes.
     */
    protected static class AddBookmarkTask extends AsyncTask<Void, Void, Void> {
        private final int targetId;
        private final String targetType;
        private final String sourceType;

        public AddBookmarkTask(int targetId, String targetType, String sourceType) {
            this.targetId = targetId;
            this.targetType = targetType;
            this.sourceType = sourceType;
        }

        @Override
        protected Void doInBackground(Void... params) {
            AddBookmark request = new AddBookmark(targetId, targetType, sourceType);
            request.execute();

            return null;
        }
    }
}
