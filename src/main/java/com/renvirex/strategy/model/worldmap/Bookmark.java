package com.renvirex.strategy.model.worldmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;

/**
 * A bookmark of the player or the alliance. Avatars and alliances carry score and rank; fortresses
 * and villages carry position, identifier and owner.
 */
public class Bookmark {

    public enum Type {
        Avatar,
        Alliance,
        Fortress,
        Village
    }

    /**
     * Icons are the drawables bookmark_icon_0 .. bookmark_icon_7; the icon number is the index.
     */
    private static final int ICON_COUNT = 8;
    private static final String ICON_NAME_PREFIX = "bookmark_icon_";
    private static Bitmap[] icons = new Bitmap[0];

    private final int id;
    private final Type type;
    private final int target;
    private final String name;
    private int icon;
    private int score;
    private int rank;
    private MapPosition position;
    private String owner;
    private String identifier;
    private long created;
    private boolean canAdd;

    public Bookmark(int id, Type type, int target, String name, int icon) {
        this.id = id;
        this.type = type;
        this.target = target;
        this.name = name;
        this.icon = icon;
    }

    /**
     * Decodes all icons once; later calls replace them.
     */
    public static void loadIcons() {
        Resources resources = Engine.application.getResources();
        Bitmap[] loaded = new Bitmap[ICON_COUNT];
        for (int i = 0; i < ICON_COUNT; i++) {
            int resourceId = resources.getIdentifier(ICON_NAME_PREFIX + i, "drawable", Engine.application.getPackageName());
            loaded[i] = BitmapFactory.decodeResource(resources, resourceId);
        }
        icons = loaded;
    }

    /**
     * Empty until loadIcons ran.
     */
    public static Bitmap[] getIcons() {
        return icons;
    }

    /**
     * Icon numbers run from 0 to 7.
     */
    public static Bitmap getIcon(int icon) {
        return icons[icon];
    }

    public int getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    /**
     * Id of the bookmarked avatar, alliance, fortress or village.
     */
    public int getTarget() {
        return target;
    }

    public String getName() {
        return name;
    }

    public Bitmap getIcon() {
        return getIcon(icon);
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public MapPosition getPosition() {
        return position;
    }

    public void setPosition(MapPosition position) {
        this.position = position;
    }

    /**
     * Null for a fortress no one holds.
     */
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * For a fortress "smallfortress" .. "kingfortress".
     */
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Creation time as the server sends it; lists are sorted newest first by it.
     */
    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    /**
     * Whether an alliance leader may add this avatar bookmark to the alliance's bookmarks.
     */
    public boolean canAdd() {
        return canAdd;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }
}
