/*
 * Runs on IntentService's worker thread for each intent forwarded by GcmBroadcastReceiver. It asks
 * GoogleCloudMessaging for the message type and posts a notification for send-error, deleted and
 * normal messages. The payload JSON is parsed to record a UserNotification row, copy the Intent
 * and Account values into StartActivity's static fields, and raise the chat counter in
 * SessionManagement when Intent is 9. Every notification uses the same ID, so each new one
 * replaces the last, while the static notifyIDShow counter drives the title. The receiver's wake
 * lock is released in finally whatever happens.
 */
package com.lanmedex.bnatfollowapp.GCM;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lanmedex.bnatfollowapp.Activity.StartActivity;
import com.lanmedex.bnatfollowapp.Activity.WelcomeActivity;
import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.adapter.AppDatabase;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.model.UserNotification;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GcmNotificationIntentService extends IntentService {

    /**
     * A fixed ID is passed to notify, so at most one notification from this service is shown at a
     * time.
     */
    public static final int notifyID = 0;
    /**
     * Starts at -1 and rises after every sendNotification call; it is static, so it persists
     * across intents for the life of the process.
     */
    public static int notifyIDShow = -1;
    /**
     * Gets the raw payload of each normal message appended.
     */
    public static final ArrayList<String> msgList = new ArrayList<>();

    public GcmNotificationIntentService() {
        super("GcmIntentService");
    }

    /**
     * Returns false when a foreground process lists this package or the top activity belongs to
     * it, and true otherwise.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above API 20 it scans running processes with foreground importance; on older versions it
        // checks the package of the top activity of the most recent task.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (final String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            final ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final Bundle extras = intent.getExtras();
            final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            final String messageType = gcm.getMessageType(intent);

            // Intents without extras post nothing.
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    // For error and deletion types the Bundle's toString is the body; it does not
                    // parse as the expected JSON, so the notification gets the default title and
                    // empty text.
                    sendNotification(extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    sendNotification(extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    sendNotification("" + extras.get(GcmApplicationConstants.MSG_KEY));
                    // This runs after sendNotification; a missing m extra throws here, which skips
                    // the add and is caught below.
                    GcmNotificationIntentService.msgList.add(extras.get(GcmApplicationConstants.MSG_KEY).toString());
                }
            }
        } catch (final Exception ignore) {

        } finally {
            // Runs even after exceptions, completing the wakeful intent started by the receiver.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Parsing and bookkeeping errors are ignored in their own try, so a notification is still
     * built with an empty msg; the counter rises even if posting fails.
     */
    private void sendNotification(String msgBody) {
        try {
            String msg = "";

            try {
                final JSONObject push = new JSONObject(msgBody);
                final int toToken = push.getInt("Intent");
                final String accountId = push.getString("Account");
                final UserNotification userNotification = new UserNotification(0,accountId,toToken);
                // The database insert runs directly on the IntentService worker thread.
                AppDatabase.Companion.getAppDatabase(this).userNotificationDao().insert(userNotification);
                // The latest payload overwrites StartActivity's static fields; they are set before
                // msg is read, so a payload without msg still records them.
                StartActivity.TOKEN_NUM = toToken;
                StartActivity.ACCOUNT_ID = accountId;
                msg = push.getString("msg");

                SessionManagement sessionManagement = new SessionManagement(getApplicationContext());
                if (toToken == 9) {
                    // The counter is stored as a string that is parsed, incremented and saved
                    // back, so "3" becomes "4"; a non-numeric value throws and is ignored.
                    sessionManagement.setPrefChat(Integer.toString(Integer.parseInt(sessionManagement.getPrefChat()) + 1));
                }


            } catch (final Exception ignore) {

            }

            final Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("msg", msgBody);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its msg extra
            // is replaced by the newest payload.
            final PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The title is replaced below, so msg appears only as the content text.
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                    .setLights(0xff1e88e5, 1000, 100)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(msg)
                    .setContentText(msg)
                    .setNumber(notifyIDShow)
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);


            // Values below 1 get the generic title, which covers the first two calls (-1 and 0);
            // from the third call on, the count appears, so 1 gives the you_have string, 1 and the
            // new_notification string.
            if (notifyIDShow < 1) {
                mBuilder.setContentTitle(getString(R.string.have_notification));
            } else {
                mBuilder.setContentTitle(getString(R.string.you_have) + " " + notifyIDShow + " " + getString(R.string.new_notification));
            }
            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(notifyID, mBuilder.build());
        } catch (final Exception ignore) {
        }
        notifyIDShow++;
    }

    private int getNotificationIcon() {
        // From API 21 the ic_launcher_2 drawable is the small icon; older versions use
        // ic_launcher.
        final boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_launcher_2 : R.drawable.ic_launcher;
    }

}
