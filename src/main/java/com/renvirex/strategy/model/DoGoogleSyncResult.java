package com.renvirex.strategy.model;

/**
 * True once the server has linked the account to the Google account. Stays false when no answer
 * was parsed.
 */
public class DoGoogleSyncResult {
    private boolean status;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
