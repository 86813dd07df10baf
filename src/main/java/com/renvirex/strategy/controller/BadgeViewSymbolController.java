/*
 * A badge that shows a fixed icon instead of a number; the count only decides whether the badge is
 * visible.
 */
package com.renvirex.strategy.controller;

import android.view.View;
import android.widget.ImageView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;

public class BadgeViewSymbolController extends BadgeViewController {

    private final int imageForBadgeValue;

    public BadgeViewSymbolController(MainActivity activity, int resourceId, int imageForBadgeValue) {

        super(activity, resourceId);
        this.imageForBadgeValue = imageForBadgeValue;
    }

    /**
     * Stores the count first because showIfBadgeHasValue reads it. The icon is set on every call,
     * whatever the count.
     */
    @Override
    public void setCount(int count) {

        super.setCount(count);

        // Uses the same lookup order as the base class: the activity, then the toolbar.
        View parentView = mainActivity.findViewById(resourceId);

        if (parentView == null) {
            parentView = Engine.toolbar.findViewById(resourceId);
        }
        ImageView badgeImageView = parentView.findViewById(R.id.badgeImageView);
        badgeImageView.setImageResource(this.imageForBadgeValue);
        showIfBadgeHasValue();
    }
}
