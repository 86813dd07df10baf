/*
 * Plain settings object with every module switched off by default; GfLibActivity and GfPayment
 * read it through GfLibConfigHolder.
 */
package com.renvirex.gflib;

/**
 * Configuration and Settings for modules
 */
public class GfLibConfig {
    public boolean UsePushNotifications = false;
    public String PushNotificationSenderId = "";
    public Class<?> PushStartActivity = null;
    public String PushNotificationTrackingUrl = "";
    public boolean UsePayment = false;
    /**
     * Sent with the purchase flow and matched again when the result returns, so both sides always
     * use the same value.
     */
    public int PaymentRequestCode  = 1001;
    public boolean UseConnectionCheck = false;
    protected boolean UseMobileAppTracking = false;
    protected String MobileAppTrackingAdvertiserID = "";
    protected String MobileAppTrackingConversionKey = "";
}
