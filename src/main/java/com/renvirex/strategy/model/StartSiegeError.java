package com.renvirex.strategy.model;

/**
 * Filled by the start-siege parser. No error text means the siege was started.
 */
public class StartSiegeError {
    private String error;

    public boolean hasError() {
        return error != null;
    }

    /**
     * The server's error text, e.g. a key that Localization.localizedServerError translates.
     */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
