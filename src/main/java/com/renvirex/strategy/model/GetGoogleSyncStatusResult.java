package com.renvirex.strategy.model;

/**
 * Google sync state sent by the server: -1 off, 1 on, 2 ask the user before linking, 0 link at
 * once.
 */
public class GetGoogleSyncStatusResult {
    /**
     * No server value: a request that got no answer turns the sync setting off.
     */
    private static final int STATUS_UNKNOWN = -2;

    private int status = STATUS_UNKNOWN;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
