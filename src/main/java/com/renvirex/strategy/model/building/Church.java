/*
 * Building subclass whose only behaviour is returning the town_church drawable.
 */
package com.renvirex.strategy.model.building;

import com.renvirex.strategy.R;

public class Church extends Building {
    @Override
    public int getDrawableId() {
        return R.drawable.town_church;
    }
}
