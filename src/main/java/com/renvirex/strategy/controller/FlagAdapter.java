/*
 * Grid adapter that shows one square image for each entry of Engine.flags, read from PNG assets.
 * The constructor allocates an empty bitmap slot per flag and starts a background task. That task
 * decodes the images one by one, stores each at its flag's index and asks the grid to redraw on
 * the UI thread. Cells whose image is not loaded yet show no bitmap.
 */
package com.renvirex.strategy.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvirex.strategy.Engine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class FlagAdapter extends BaseAdapter {
    private static final String FLAG_DIR = "style/img/flags";
    private final FlagSelectActivity activity;
    /**
     * Indexed like flags; an entry stays null until it is decoded, or for good if its asset cannot
     * be opened.
     */
    protected final Bitmap[] images;
    /**
     * The same array object as Engine.flags, not a copy, so grid positions match the index
     * FlagSelectActivity looks up on a click.
     */
    protected final String[] flags;
    /**
     * Width and height of each cell, in pixels.
     */
    private final int size;

    FlagAdapter(final FlagSelectActivity activity, final int size) {
        Log.d("FlagAdapter", "Start");

        this.activity = activity;
        flags = Engine.flags;
        images = new Bitmap[flags.length];
        new LoadImagesTask(this).execute();

        this.size = size;
    }

    //BackgroundTask to Load Images
    private static class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * The weak reference lets the adapter be garbage-collected while decoding runs; the loop
         * stops as soon as it is gone.
         */
        private final WeakReference<FlagAdapter> adapter;
        private LoadImagesTask(FlagAdapter adapter) {
            this.adapter = new WeakReference<>(adapter);
        }

        // Number of flags, or 0 once the adapter has been collected
        private int flagCount() {
            FlagAdapter imageAdapter = adapter.get();
            return imageAdapter == null ? 0 : imageAdapter.flags.length;
        }

        @Override
        protected Void doInBackground(Void... param) {
            // flagCount is read again on every pass, so the loop condition fails with 0 once the
            // adapter has been collected.
            for (int i = 0; i < flagCount(); i++) {
                FlagAdapter imageAdapter = adapter.get();
                if (imageAdapter == null) return null;//imageAdapter not possible any more

                String flag = imageAdapter.flags[i];
                Bitmap bitmap;
                try (InputStream istr = imageAdapter.activity.getAssets().open(FLAG_DIR +
                            File.separator + flag + ".png")) {
                    bitmap = BitmapFactory.decodeStream(istr);
                    imageAdapter.images[i] = bitmap;
                    // notifyDataSetChanged must run on the UI thread; it is called once for each
                    // decoded image.
                    imageAdapter.activity.runOnUiThread(imageAdapter::notifyDataSetChanged);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final ImageView view;
        if (convertView == null) {
            view = new ImageView(activity);
            // Layout params are set only on new views; recycled views keep the size they were
            // given here.
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        else {
            view = (ImageView) convertView;
        }

        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // images[position] may still be null, which leaves the cell empty until a later redraw.
        view.setImageBitmap(images[position]);
        return view;
    }

    /* Default stuff */
    @Override
    public int getCount() {
        return flags.length;
    }

    @Override
    public Object getItem(final int position) {
        // No item objects or ids are provided; callers work from the position instead.
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int pos) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
