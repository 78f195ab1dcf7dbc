package com.velvomex.hisabkitab.utility;

/**
 * Event names used for analytics logging.
 */
public class AppAnalytics {
    /**
     * Event names passed to AppUtil.logFirebaseEvent.
     */
    public static final String EVENT_INWARD = "INWARD";
    public static final String EVENT_OUTWARD = "OUTWARD";
    public static final String EVENT_RECORD_UPDATE = "RECORD_UPDATE";
}
