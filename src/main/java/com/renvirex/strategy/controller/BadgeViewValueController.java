/*
 * A badge that shows its count as text and hides itself at zero or below.
 */
package com.renvirex.strategy.controller;

import android.view.View;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;

public class BadgeViewValueController extends BadgeViewController {

    public BadgeViewValueController(MainActivity activity, int resourceId) {

        super(activity, resourceId);
    }

    /**
     * Counts of 100 or more are capped in the text, so 150 shows "99+" while the stored count
     * stays 150. A negative count is written as text but the badge stays hidden.
     */
    @Override
    public void setCount(int count) {

        super.setCount(count);

        View parentView = mainActivity.findViewById(resourceId);
        if (parentView == null) {
            parentView = Engine.toolbar.findViewById(resourceId);
        }

        TextView badgeTextView = parentView.findViewById(R.id.badgeTextView);
        if (count < 100) {
            badgeTextView.setText(Integer.toString(count));
        } else {
            badgeTextView.setText("99+");
        }
        showIfBadgeHasValue();
    }
}
