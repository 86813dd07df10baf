/*
 * Represents a settlement tile on the world map, either a player town or village or a non-player
 * camp. From its server type string it derives a numeric village type that drives classification,
 * colour, flag and the Tile offset. Player entries use the constructor with avatar and alliance
 * ids, and camps use the one with a cooldown flag. Each constructor stores its inputs before
 * determineVillageType runs, since that method reads them. Ownership and alliance checks compare
 * against Engine's current avatar and alliance ids, and buildings are kept lazily in a sparse
 * array keyed by slot type.
 */
package com.renvirex.strategy.model.worldmap;

import android.graphics.Color;
import android.util.SparseArray;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.model.building.Building;

import java.util.Date;

public class Village extends Tile {

    /**
     * The numbers form ranges that isPlayer (0 to 7), isVillage (4 to 7) and isNonPlayer (8 to 14)
     * test directly, and getOffset returns them, so any new value must fit those ranges.
     */
    public static class VillageType {
        public static final int TOWN_OWN = 0;
        static final int TOWN_ALLIED = 1;
        static final int TOWN_ENEMY = 2;
        public static final int VILLAGE_OWN = 4;
        static final int VILLAGE_ALLIED = 5;
        static final int VILLAGE_ENEMY = 6;
        public static final int VILLAGE_INPROGRESS = 7;

        static final int NPC_SMALL = 8;
        static final int NPC_MEDIUM = 9;
        static final int NPC_LARGE = 10;

        static final int BURNING_NPC_SMALL = 12;
        static final int BURNING_NPC_MEDIUM = 13;
        static final int BURNING_NPC_LARGE = 14;
    }

    private final int villageId;
    private String name;
    private final String json;
    private int avatarId;
    private String avatarName;
    private String allianceName;
    private String allianceTag;
    private int allianceId;
    private SparseArray<Building> buildings;
    private boolean inProgress;
    /**
     * Set together with progressLeft so readers can subtract the time elapsed since the countdown
     * value arrived.
     */
    private Date progressLeftReferencingDate;
    private int progressLeft;
    private int villageType;
    private int morale;
    private boolean attackable;
    private boolean idle;
    private Date enemyAttackArrival;
    private int garrisonCount;
    private final boolean isAllianceBookmarked;
    private final boolean isAvatarBookmarked;
    private final boolean isLeader;
    private boolean hasExtractBonus;
    private boolean hasCooldown;
    private Integer icon = null;

    public Village(
            String type,
            String name,
            int villageId,
            String json,
            MapPosition mapPosition,
            int avatarId,
            int allianceId,
            boolean inProgress,
            boolean hasExtractBonus,
            boolean isAllianceBookmarked,
            boolean isAvatarBookmarked,
            boolean isLeader
    ) {

        super("genobjects");
        this.name = name;
        this.villageId = villageId;
        this.json = json;
        this.isAllianceBookmarked = isAllianceBookmarked;
        this.isAvatarBookmarked = isAvatarBookmarked;
        this.isLeader = isLeader;
        super.setMapPosition(mapPosition);
        this.avatarId = avatarId;
        this.allianceId = allianceId;
        this.inProgress = inProgress;
        this.hasExtractBonus = hasExtractBonus;
        // Runs last because it reads name, inProgress, avatarId and allianceId, which are set
        // above.
        this.determineVillageType(type);

    }

    public Village(
            String type,
            String name,
            int villageId,
            String json,
            MapPosition mapPosition,
            boolean hasCooldown,
            boolean isAllianceBookmarked,
            boolean isAvatarBookmarked,
            boolean isLeader
    ) {

        super("genobjects");
        this.name = name;
        this.villageId = villageId;
        this.json = json;
        this.isAllianceBookmarked = isAllianceBookmarked;
        this.isAvatarBookmarked = isAvatarBookmarked;
        this.isLeader = isLeader;
        super.setMapPosition(mapPosition);
        this.hasCooldown = hasCooldown;
        // Here avatarId and allianceId stay 0 and inProgress stays false, so for camps only
        // hasCooldown and name shape the result.
        this.determineVillageType(type);
    }

    public String getJson() {
        return json;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        // Player entries show the stored name as is; all other entries treat it as a camp size and
        // localize it.
        if (isPlayer()) {
            return this.name;
        } else {
            // For example, "small" becomes the key map.target.campsmall, and when no localized
            // text exists the key itself is returned.
            String localizationId = "map.target.camp" + this.name;
            String localizedName = Localization.localizedStringForId(localizationId);
            return localizedName != null ? localizedName : localizationId;
        }
    }

    public void setAllianceName(String allianceName) {
        this.allianceName = allianceName;
    }

    public String getAllianceName() {
        return allianceName;
    }

    public String getAllianceTag() {
        return allianceTag;
    }

    public void setAllianceTag(String allianceTag) {
        // A null tag is ignored, keeping any tag stored earlier.
        if (allianceTag != null) {
            this.allianceTag = allianceTag;
        }
    }

    public int getAvatarId() {
        return avatarId;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public int getVillageId() {
        return this.villageId;
    }

    public int getVillageType() {
        return this.villageType;
    }

    public int getProgressLeft() { return this.progressLeft; }

    public void setProgressLeft(int progressLeft) {
        this.progressLeft = progressLeft;
        this.progressLeftReferencingDate = new Date();
    }

    public boolean isLeader() {
        return isLeader;
    }

    public Date getProgressLeftReferencingDate() { return this.progressLeftReferencingDate; }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean isAllianceBookmarked() {
        return isAllianceBookmarked;
    }

    public boolean isAvatarBookmarked() {
        return isAvatarBookmarked;
    }

    /**
     * A type string or camp size not matched here leaves villageType at its default 0, the
     * TOWN_OWN value.
     */
    private void determineVillageType(String type) {
        switch (type) {
            case "npcvillage" -> {
                // for NPC camps the name holds the camp size
                String villagePropertyName = this.name;

                if (villagePropertyName.equals("small")) {
                    // hasCooldown picks the burning variant, which sits 4 above the plain NPC
                    // value.
                    villageType = hasCooldown ? VillageType.BURNING_NPC_SMALL : VillageType.NPC_SMALL;
                } else if (villagePropertyName.equals("medium")) {
                    villageType = hasCooldown ? VillageType.BURNING_NPC_MEDIUM : VillageType.NPC_MEDIUM;
                } else if (villagePropertyName.equals("large")) {
                    villageType = hasCooldown ? VillageType.BURNING_NPC_LARGE : VillageType.NPC_LARGE;
                }
            }
            case "town" -> {
                if (this.isFromCurrentUser()) {
                    this.villageType = VillageType.TOWN_OWN;
                } else {
                    this.villageType = this.isAllied() ? VillageType.TOWN_ALLIED : VillageType.TOWN_ENEMY;
                }
            }
            case "village" -> {
                // The in-progress check comes before ownership, so such a village never becomes
                // VILLAGE_OWN, ALLIED or ENEMY.
                if (this.inProgress) {
                    this.villageType = VillageType.VILLAGE_INPROGRESS;
                } else if (this.isFromCurrentUser()) {
                    this.villageType = VillageType.VILLAGE_OWN;
                } else {
                    this.villageType = this.isAllied() ? VillageType.VILLAGE_ALLIED : VillageType.VILLAGE_ENEMY;
                }
            }
        }
    }

    public boolean isPlayer() {
        return this.villageType >= 0 && this.villageType <= 7;
    }

    public boolean isNonPlayer() {
        return this.villageType >= 8 && this.villageType <= 14;
    }

    public boolean isVillage() {
        return this.villageType >= 4 && this.villageType <= 7;
    }

    public boolean isFromCurrentUser() {
        // Compares against the avatar id held statically by Engine, so the answer follows later
        // changes to that id while villageType, computed once, does not.
        return this.avatarId == Engine.avatarId;
    }

    public boolean isAllied() {
        // Requires a positive alliance id, so two entries without an alliance, both 0, are not
        // treated as allies.
        return this.allianceId > 0 && this.allianceId == Engine.allianceId;
    }

    public String getFlagName() {
        if (this.isPlayer()) {
            if (this.isFromCurrentUser()) {
                return "flag";
            } else if (this.isAllied()){
                return "flag_ally";
            }
            return "flag_enemy";
        }
        // Every non-player entry gets the bandit flag.
        return "flag_bandits";
    }

    public int getColor() {
        if (this.isPlayer()) {
            if (this.isFromCurrentUser()) {
                return Color.rgb(5, 230, 232);
            } else {
                if (this.isAllied()) {
                    return Color.rgb(5, 222, 59);
                } else {
                    // Only enemy villages marked not attackable are grey; enemy towns stay red
                    // whatever attackable holds.
                    if (this.isVillage() && !this.attackable) {
                        return Color.rgb(128, 128, 128);
                    } else {
                        return Color.rgb(207, 10, 8);
                    }
                }
            }
        } else {
            return Color.WHITE;
        }
    }

    public String getDescription() {
        if (this.isPlayer()) {
            return this.avatarName;
        } else {
            String npcClass = this.name;
            String descriptionLocalizationCode = "map.target.camp" + npcClass + ".short";
            // Same key scheme as getName plus a .short suffix, but with no fallback to the key.
            return Localization.localizedStringForId(descriptionLocalizationCode);
        }
    }

    @Override
    public int getOffset() {
        // The village type doubles as the offset, tying the VillageType numbering to whatever Tile
        // uses the offset for.
        return this.villageType;
    }

    public int getBuildingCount() {
        // buildings is created only by setBuilding, so before that the count is 0, lookups return
        // null, and clear and remove do nothing.
        return this.buildings == null ? 0 : this.buildings.size();
    }

    public Building getBuilding(int slotTypeId) {
        return this.buildings != null ? buildings.get(slotTypeId) : null;
    }

    public void clearBuildings() {
        if (this.buildings != null) {
            this.buildings.clear();
        }
    }

    public void setBuilding(int key, Building building) {
        if (this.buildings == null) {
            this.buildings = new SparseArray<>();
        }

        // put replaces any building already stored under the same key.
        this.buildings.put(key, building);
    }

    public void removeBuilding(int key) {
        if (this.buildings != null) {
            this.buildings.remove(key);
        }
    }

    public boolean isAttackable() {
        return this.attackable;
    }

    public void setAttackable(boolean attackable) {
        this.attackable = attackable;
    }

    public boolean getHasExtractBonus() {
        return this.hasExtractBonus;
    }

    public int getMorale() {
        return this.morale;
    }

    public void setMorale(int morale) {
        this.morale = morale;
    }

    public boolean isIdle() {
        return this.idle;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    public Date getEnemyAttackArrival() {
        return enemyAttackArrival;
    }

    public void setEnemyAttackArrival(Date enemyAttackArrival) {
        this.enemyAttackArrival = enemyAttackArrival;
    }

    public int getGarrisonCount() {
        return this.garrisonCount;
    }

    public void setGarrisonCount(int garrisonCount) {
        this.garrisonCount = garrisonCount;
    }

    public Integer getIcon() {
        return this.icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public boolean isTown() {
        // Matches values 0 to 2 only, so in-progress villages and camps are never towns.
        return this.villageType == VillageType.TOWN_ENEMY || this.villageType == VillageType.TOWN_ALLIED || this.villageType == VillageType.TOWN_OWN;
    }
}
