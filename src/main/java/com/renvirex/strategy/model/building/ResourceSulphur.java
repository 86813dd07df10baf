/*
 * Building subclass whose only behaviour is returning the village_resource_sulphur drawable.
 */
package com.renvirex.strategy.model.building;

import com.renvirex.strategy.R;

public class ResourceSulphur extends Building {
    @Override
    public int getDrawableId() {
        return R.drawable.village_resource_sulphur;
    }
}
