package com.renvirex.strategy.model;

/**
 * A promotion code with its title and text. Invalid until the server sent one.
 */
public class CrossPromotion {
    private boolean valid;
    private String title;
    private String code;
    private String text;

    public CrossPromotion() {
    }

    /**
     * A promotion built from received data is valid.
     */
    public CrossPromotion(String title, String code, String text) {
        this.valid = true;
        this.title = title;
        this.code = code;
        this.text = text;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
