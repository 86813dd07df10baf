/*
 * Locked building place drawn with village_locked_buildingplace that reports no level flag,
 * overriding the base true.
 */
package com.renvirex.strategy.model.building;

import com.renvirex.strategy.R;

public class RubbishDump extends Building {
    @Override
    public int getDrawableId() {
        return R.drawable.village_locked_buildingplace;
    }

    @Override
    public boolean hasLevelFlag() {
        return false;
    }
}
