package com.renvirex.strategy.model;

/**
 * Outcome of a premium donation. Stays false when no answer was parsed.
 */
public class DonatePremiumResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
