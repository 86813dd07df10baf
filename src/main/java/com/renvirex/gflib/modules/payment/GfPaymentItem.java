/*
 * Mutable holder for one shop entry, with plain getters and setters that do no validation.
 * Instances are the values in the map passed to GfPayment.getItemDetails. That map's keys, not
 * these fields, form the queried ID list. The same map returns unchanged in onItemListReceived, so
 * callers can fill these fields from the response.
 */
package com.renvirex.gflib.modules.payment;

import org.json.JSONObject;

public class GfPaymentItem {
    private String baseIdentifier;
    private int displayOrder;
    private String identifier;
    /**
     * Price is kept as text, exactly as set, with no parsing or currency handling here.
     */
    private String price;
    private int premiumAmount;
    private int imageIndex;
    /**
     * The getter returns the stored JSONObject itself, so changes made through it affect this
     * item.
     */
    private JSONObject googleProduct;
    private boolean isEvent;
    private boolean isActive;

    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public JSONObject getGoogleProduct() {
        return googleProduct;
    }

    public void setGoogleProduct(JSONObject googleProduct) {
        this.googleProduct = googleProduct;
    }

    public String getBaseIdentifier() {
        return baseIdentifier;
    }

    public void setBaseIdentifier(String baseIdentifier) {
        this.baseIdentifier = baseIdentifier;
    }

    public boolean isEvent() {
        return isEvent;
    }

    public void setEvent(boolean event) {
        isEvent = event;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getPremiumAmount() {
        return premiumAmount;
    }

    public void setPremiumAmount(int premiumAmount) {
        this.premiumAmount = premiumAmount;
    }
}
