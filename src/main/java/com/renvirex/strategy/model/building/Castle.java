/*
 * Castle building: getJson ignores setJson and returns JsonBuildingBuilder's text for castle,
 * drawn with town_castle.
 */
package com.renvirex.strategy.model.building;

import com.renvirex.strategy.JsonBuildingBuilder;
import com.renvirex.strategy.R;

public class Castle extends Building {
    @Override
    public String getJson() {
        return JsonBuildingBuilder.buildingForIdentifier("castle");
    }

    @Override
    public int getDrawableId() {
        return R.drawable.town_castle;
    }
}
