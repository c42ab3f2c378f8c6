/*
 * Stand-in for Google Cloud Messaging (play-services-gcm), which no registry serves: only the
 * members the app calls. No push service is reached; a registration id is made on this device.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** A registration id made from these sender ids. */
    public String register(String... senderIds) {
        // Never throws, unlike GCM's register, which can throw IOException.
        return "local-" + UUID.nameUUIDFromBytes(String.join(",", senderIds).getBytes());
    }

    /** The intent's "message_type" extra, or MESSAGE_TYPE_MESSAGE when it has none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
