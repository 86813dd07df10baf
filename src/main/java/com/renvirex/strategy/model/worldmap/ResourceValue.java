package com.renvirex.strategy.model.worldmap;

/**
 * One resource amount, e.g. "wood" with 120. The identifier is a resource name as the server
 * sends it.
 */
public class ResourceValue {
    private final String identifier;
    private final int amount;

    public ResourceValue(String identifier, int amount) {
        this.identifier = identifier;
        this.amount = amount;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getAmount() {
        return amount;
    }
}
