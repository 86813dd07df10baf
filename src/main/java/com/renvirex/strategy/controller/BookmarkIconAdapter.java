/*
 * Supplies the icon grid for BookmarkIconActivity, with one square ImageView per bitmap from
 * Bookmark.getIcons(). The bitmaps are fetched once, when the adapter is built.
 */
package com.renvirex.strategy.controller;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvirex.strategy.model.worldmap.Bookmark;

public class BookmarkIconAdapter extends BaseAdapter {

    private final BookmarkIconActivity activity;
    protected final Bitmap[] images;
    private final int size;

    BookmarkIconAdapter(BookmarkIconActivity activity, int size) {
        this.activity = activity;
        this.images = Bookmark.getIcons();
        this.size = size;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    /**
     * Items and ids are not used, because the grid's click handler works from the position alone.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ImageView imageView;

        // New cells get the square pixel size passed by the activity. Recycled cells keep their
        // size and only get the new bitmap.
        if (convertView == null) {
            imageView = new ImageView(activity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(images[position]);

        return imageView;
    }
}
