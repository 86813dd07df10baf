/*
 * Building drawn with town_headquarter that shows town_headquarter_construct instead of the shared
 * image while in progress.
 */
package com.renvirex.strategy.model.building;

import com.renvirex.strategy.R;

public class Headquarter extends Building {
    @Override
    public int getDrawableId() {
        return R.drawable.town_headquarter;
    }

    @Override
    public int getDrawableIdForInProgress() {
        return R.drawable.town_headquarter_construct;
    }
}
