/*
 * Building subclass whose only behaviour is returning the village_smallhouse drawable.
 */
package com.renvirex.strategy.model.building;

import com.renvirex.strategy.R;

public class SmallHouse extends Building {
    @Override
    public int getDrawableId() {
        return R.drawable.village_smallhouse;
    }
}
