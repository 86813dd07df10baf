package com.renvirex.strategy.model;

/**
 * Server verdict on a purchase: status 0 is success, 2 is cancelled, anything else failed.
 */
public class CheckPaymentResult {
    /**
     * -1 until an answer is parsed, so a request that got no answer counts as failed rather than
     * as success.
     */
    private int status = -1;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
