/*
 * Base for toolbar badges: it keeps a count and shows the badge view only while the count is above
 * zero. Subclasses draw their content in setCount and then call showIfBadgeHasValue.
 */
package com.renvirex.strategy.controller;

import android.view.View;

import com.renvirex.strategy.Engine;

abstract class BadgeViewController {

    final MainActivity mainActivity;
    final int resourceId;
    private int count;

    BadgeViewController(MainActivity mainActivity, int resourceId) {

        this.mainActivity = mainActivity;
        this.resourceId = resourceId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    void showIfBadgeHasValue() {

        // The badge is looked up in the activity first, then in the toolbar.
        View currentView = mainActivity.findViewById(resourceId);

        if (currentView == null) {
            currentView = Engine.toolbar.findViewById(resourceId);
	    }
        // INVISIBLE keeps the badge's space in the layout, so hiding it at zero does not shift
        // neighbouring views.
        if (count > 0) {
            currentView.setVisibility(View.VISIBLE);
        } else {
            currentView.setVisibility(View.INVISIBLE);
        }
    }
}
