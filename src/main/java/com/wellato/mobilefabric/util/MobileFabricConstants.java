package com.wellato.mobilefabric.util;

/**
 * Constants used for Mobile Fabric
 * 
 * 
 */
public final class MobileFabricConstants {

    /**
     * The cookie key that HttpUtil.getAuthToken falls back to when neither authorization header
     * gives a token.
     */
    public static final String CLAIMS_TOKEN = "claims_token";

    // log message types
    public static final String AUDIT_EVENTS = "AUDIT_EVENTS";

    private MobileFabricConstants() {
        // private constructor to prevent instantiation
    }
}
