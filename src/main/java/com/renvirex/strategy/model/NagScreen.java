/*
 * Immutable description of a nag screen: identifier, title, text, image URL, one link with its
 * text, URL and type, and an integer delay, all fixed at construction and read through getters.
 * The constructor turns the textual link type into the nested enum, so callers compare enum values
 * rather than strings.
 */
package com.renvirex.strategy.model;

public class NagScreen {

    public enum NagScreenLinkType{
        INTERNAL,
        EXTERNAL
    }

    private final String identifier;
    private final String title;
    private final String text;
    private final String imageUrl;

    private final String linkText;
    private final String linkUrl;
    private final NagScreenLinkType linkType;

    private final int delay;

    public NagScreen(String identifier, String title, String text, String imageUrl, String linkText, String linkType, String linkUrl, int delay) {
        this.identifier = identifier;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.linkText = linkText;
        this.linkUrl = linkUrl;

        // Only the exact lowercase "internal" yields INTERNAL; any other text, such as "Internal"
        // or "external", falls to EXTERNAL, and a null linkType throws NullPointerException here.
        if(linkType.equals("internal")){
            this.linkType = NagScreenLinkType.INTERNAL;
        }else{
            this.linkType = NagScreenLinkType.EXTERNAL;
        }

        this.delay = delay;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public NagScreenLinkType getLinkType() {
        return linkType;
    }

    public int getDelay() {
        return delay;
    }
}
