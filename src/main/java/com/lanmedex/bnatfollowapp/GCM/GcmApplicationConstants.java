/*
 * Shared keys; MSG_KEY names the intent extra that holds the push payload JSON.
 */
package com.lanmedex.bnatfollowapp.GCM;

public interface GcmApplicationConstants {
    String GOOGLE_PROJ_ID = "YOUR_GCM_SENDER_ID";
    String MSG_KEY = "m";
}
