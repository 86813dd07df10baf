package com.renvirex.strategy.model.worldmap;

import android.graphics.Color;

import com.renvirex.strategy.MapPosition;

import java.util.Locale;

/**
 * A resource field on the map, drawn from the "ressources" sheet (4 columns by 6 rows). Each
 * resource type has its own row; the sixth row is for an unknown type.
 */
public class Resource extends Tile {
    private static final String[] TYPES = {"food", "wood", "stone", "iron", "sulphur"};
    private static final int[] COLORS = {
            Color.rgb(232, 140, 48),
            Color.rgb(126, 196, 72),
            Color.rgb(186, 186, 186),
            Color.rgb(112, 160, 214),
            Color.rgb(236, 224, 64)
    };
    private static final int SPRITES_PER_ROW = 4;

    private final String identifier;
    private final int value;

    public Resource(String identifier, MapPosition mapPosition, int value) {
        super("ressources");
        this.identifier = identifier;
        this.value = value;
        setMapPosition(mapPosition);
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * The identifier in lower case, as drawable names (r_<name>) must be.
     */
    public String getName() {
        return identifier == null ? null : identifier.toLowerCase(Locale.ROOT);
    }

    public int getAmount() {
        return value;
    }

    /**
     * The amount shortened for the overlay label: 950, 12.3k, 1.5M.
     */
    public String getRoundedValue() {
        if (value >= 1000000) {
            return String.format(Locale.ROOT, "%.1fM", value / 1000000f);
        } else if (value >= 1000) {
            return String.format(Locale.ROOT, "%.1fk", value / 1000f);
        }
        return Integer.toString(value);
    }

    public int getColor() {
        int type = typeIndex();
        return type < TYPES.length ? COLORS[type] : Color.WHITE;
    }

    @Override
    public int getOffset() {
        return typeIndex() * SPRITES_PER_ROW;
    }

    /**
     * Index in TYPES, or TYPES.length for an unknown identifier.
     */
    private int typeIndex() {
        String name = getName();
        int i = 0;
        while (i < TYPES.length && !TYPES[i].equals(name)) {
            i++;
        }
        return i;
    }
}
