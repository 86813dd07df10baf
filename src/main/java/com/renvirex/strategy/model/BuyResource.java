package com.renvirex.strategy.model;

import java.util.Locale;

/**
 * One resource type and the amount of it to buy or donate.
 */
public class BuyResource {

    public enum ResourceType {
        FOOD,
        SULPHUR,
        IRON,
        STONE,
        WOOD
    }

    private final ResourceType type;
    private final int amount;

    public BuyResource(ResourceType type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public String getTypeAsString() {
        return getTypeAsString(type);
    }

    /**
     * The server's and ResourcesInfo's name of the type: the lower-case constant name, e.g.
     * "sulphur".
     */
    public static String getTypeAsString(ResourceType type) {
        return type.name().toLowerCase(Locale.ROOT);
    }

    /**
     * The inverse of getTypeAsString, ignoring case. A name that is no resource gives FOOD, the
     * type the shop falls back to.
     */
    public static ResourceType getResourceTypeByString(String name) {
        for (ResourceType type : ResourceType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return ResourceType.FOOD;
    }
}
