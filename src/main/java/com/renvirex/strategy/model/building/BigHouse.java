/*
 * Building drawn with town_bighouse; buildingWithId also falls back to it.
 */
package com.renvirex.strategy.model.building;

import com.renvirex.strategy.R;

public class BigHouse extends Building {
    @Override
    public int getDrawableId() {
        return R.drawable.town_bighouse;
    }
}
