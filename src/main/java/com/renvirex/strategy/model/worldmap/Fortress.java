package com.renvirex.strategy.model.worldmap;

import android.graphics.Color;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.MapPosition;

import java.util.Locale;

/**
 * A fortress on the world map. Only plain fields are stored, so Gson can write and read it back
 * (the siege-started broadcast carries it that way); everything derived is computed on demand.
 */
public class Fortress {

    /**
     * What the fortress gives its owning alliance, from the server's bonus_identifier.
     */
    public enum FortressBonusType {
        NONE(""),
        RESOURCE_TAX("resource_tax"),
        RESOURCE_EXTRACT("resource_extract");

        private final String identifier;

        FortressBonusType(String identifier) {
            this.identifier = identifier;
        }

        public String getIdentifier() {
            return identifier;
        }
    }

    private final String identifier;
    private final String name;
    private final int id;
    private final MapPosition mapPosition;
    private final int siegeAmount;
    private final boolean underSiege;
    private final boolean canStartSiege;
    private final int bonusLevel;
    private final float bonusValue;
    private final String bonusIdentifier;
    private final int bonusDistance;
    private final int allianceId;
    private final String allianceName;
    private final String allianceTag;
    private final String json;
    private final Integer icon;
    private final boolean isAllianceBookmarked;
    private final boolean isAvatarBookmarked;

    public Fortress(
            String identifier,
            String name,
            int id,
            MapPosition mapPosition,
            int siegeAmount,
            boolean underSiege,
            boolean canStartSiege,
            int bonusLevel,
            float bonusValue,
            String bonusIdentifier,
            int bonusDistance,
            int allianceId,
            String allianceName,
            String allianceTag,
            String json,
            Integer icon,
            boolean isAllianceBookmarked,
            boolean isAvatarBookmarked
    ) {
        this.identifier = identifier;
        this.name = name;
        this.id = id;
        this.mapPosition = mapPosition;
        this.siegeAmount = siegeAmount;
        this.underSiege = underSiege;
        this.canStartSiege = canStartSiege;
        this.bonusLevel = bonusLevel;
        this.bonusValue = bonusValue;
        this.bonusIdentifier = bonusIdentifier;
        this.bonusDistance = bonusDistance;
        this.allianceId = allianceId;
        this.allianceName = allianceName;
        this.allianceTag = allianceTag;
        this.json = json;
        this.icon = icon;
        this.isAllianceBookmarked = isAllianceBookmarked;
        this.isAvatarBookmarked = isAvatarBookmarked;
    }

    /**
     * May be null.
     */
    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public MapPosition getMapPosition() {
        return mapPosition;
    }

    /**
     * The raw fortress JSON from the server, handed on to the web app.
     */
    public String getJson() {
        return json;
    }

    /**
     * Sprite number: 1-2 large and king (3x3 tiles), 3-4 medium (2x2), 5-6 small (1 tile); the
     * odd number is a fortress of the player's alliance, the even one any other. An unknown
     * identifier gives 0, which the map leaves untappable.
     */
    public int getType() {
        int type;
        switch (identifier) {
            case "kingfortress", "largefortress" -> type = 1;
            case "mediumfortress" -> type = 3;
            case "smallfortress" -> type = 5;
            default -> {
                return 0;
            }
        }
        return isAllianceFortress() ? type : type + 1;
    }

    public int getSiegeAmount() {
        return siegeAmount;
    }

    public boolean isUnderSiege() {
        return underSiege;
    }

    public boolean canStartSiege() {
        return canStartSiege;
    }

    public int getBonusLevel() {
        return bonusLevel;
    }

    /**
     * A fraction, e.g. 0.25 for 25%.
     */
    public float getBonusValue() {
        return bonusValue;
    }

    /**
     * NONE for a missing or unknown identifier.
     */
    public FortressBonusType getBonusType() {
        for (FortressBonusType type : FortressBonusType.values()) {
            if (type.getIdentifier().equals(bonusIdentifier)) {
                return type;
            }
        }
        return FortressBonusType.NONE;
    }

    /**
     * E.g. "Resource tax +25%".
     */
    public String getBonusTypeAndValueText() {
        return getBonusTypeText(getBonusType()) + " +" + getBonusValueText(bonusValue);
    }

    /**
     * Localized name of the bonus, key "fortress.bonus." plus the identifier ("fortress.bonus.none"
     * for NONE).
     */
    public static String getBonusTypeText(FortressBonusType type) {
        String key = type == FortressBonusType.NONE ? "none" : type.getIdentifier();
        return Localization.localizedStringForId("fortress.bonus." + key);
    }

    /**
     * A fraction as a whole percentage, e.g. 0.25 gives "25%".
     */
    public static String getBonusValueText(float value) {
        return String.format(Locale.getDefault(), "%.0f%%", value * 100);
    }

    /**
     * Tiles from the fortress to the edge of its region.
     */
    public int getBonusDistance() {
        return bonusDistance;
    }

    /**
     * Only a fortress held by an alliance has a region.
     */
    public boolean getHasRegion() {
        return allianceId > 0;
    }

    public String getAllianceName() {
        return allianceName;
    }

    public String getAllianceTag() {
        return allianceTag;
    }

    /**
     * True when the player's own alliance holds it. A player without an alliance (id 0) has none.
     */
    public boolean isAllianceFortress() {
        return allianceId > 0 && allianceId == Engine.allianceId;
    }

    /**
     * Label colour: green for the own alliance, red for another alliance, white when no alliance
     * holds it.
     */
    public int getColor() {
        if (isAllianceFortress()) {
            return Color.rgb(5, 222, 59);
        } else if (allianceId > 0) {
            return Color.rgb(207, 10, 8);
        }
        return Color.WHITE;
    }

    /**
     * Bookmark icon number shown on the map, or null for none.
     */
    public Integer getIcon() {
        return icon;
    }

    public boolean isAllianceBookmarked() {
        return isAllianceBookmarked;
    }

    public boolean isAvatarBookmarked() {
        return isAvatarBookmarked;
    }
}
