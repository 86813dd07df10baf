package com.renvirex.strategy.model;

/**
 * A resource purchase: what to buy, the premium price the player was shown, and whether the
 * server accepted it.
 */
public class BuyResources {
    private final BuyResource buyResource;
    private final int expectedCost;
    private boolean success;

    public BuyResources(BuyResource buyResource, int expectedCost) {
        this.buyResource = buyResource;
        this.expectedCost = expectedCost;
    }

    public BuyResource getBuyResource() {
        return buyResource;
    }

    /**
     * Premium the player was shown; it is sent so the server can check it against its own price.
     */
    public int getExpectedCost() {
        return expectedCost;
    }

    /**
     * False until the server's answer was parsed.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
