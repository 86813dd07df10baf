package com.renvirex.strategy.model;

/**
 * Outcome of a cancel-donation request. Stays false when no answer was parsed.
 */
public class CancelDonationResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
