/*
 * Handles each incoming push intent in two steps. First it redirects the intent to
 * GcmNotificationIntentService under a wake lock, so the notification is posted even if later
 * parsing fails. Then, when the JSON payload's Intent field is 9, it builds a Msg stamped with the
 * current date and time and inserts it into the chat table of std_mng.db. If the app is in the
 * foreground and ChatFragment.STATUS is set, the message is also appended to ChatFragment's static
 * adapter and the list scrolls to it; otherwise the insert runs on a new thread. Any failure,
 * including a missing or non-JSON extra, is swallowed.
 */
package com.lanmedex.bnatfollowapp.GCM;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lanmedex.bnatfollowapp.Fragment.ChatFragment;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLChat;
import com.lanmedex.bnatfollowapp.model.Msg;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/* Starts the notification service; chat messages are also added to the open chat or saved to SQL. */

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String DB_NAME = "std_mng.db";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // setComponent changes the received intent itself, so the service gets the same
            // extras; startWakefulService holds a wake lock until the service calls
            // completeWakefulIntent.
            ComponentName comp = new ComponentName(context.getPackageName(), GcmNotificationIntentService.class.getName());
            startWakefulService(context, (intent.setComponent(comp)));
            setResultCode(Activity.RESULT_OK);

            final JSONObject msg_chat = new JSONObject(intent.getStringExtra(GcmApplicationConstants.MSG_KEY));
            if (msg_chat.getInt("Intent") == 9) {
                final Date date = new Date();
                // The year comes from Calendar and the rest from Date getters, where the month is
                // zero-based, hence the +1; there is no zero padding, so the fifth day of the
                // third month at 14:07 becomes year/3/5 - 14:7.
                final int year = Calendar.getInstance().get(Calendar.YEAR);
                final int month = date.getMonth() + 1;
                final int day = date.getDate();
                final int hour = date.getHours();
                final int minute = date.getMinutes();
                final SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                // onReceive runs on the main thread, so the adapter and RecyclerView calls in this
                // branch happen there, together with the insert and close.
                if (!GcmNotificationIntentService.isAppIsInBackground(context)&&ChatFragment.STATUS) {
                    // Incoming messages are built with user 0, which is stored as the string "0".
                    final Msg msg = new Msg(msg_chat.getString("msg"), year+ "/" + (month) + "/" + day + " - " + hour + ":" + minute, 0);
                    ChatFragment.messageCardAdapter.addMsg(msg);
                    ChatFragment.messageCardAdapter.notifyDataSetChanged();
                    // Scrolls to the last index only when there are at least two items.
                    if (ChatFragment.messageCardAdapter.getItemCount() > 1) {
                        ChatFragment.recyclerView.getLayoutManager().smoothScrollToPosition(ChatFragment.recyclerView, null, ChatFragment.messageCardAdapter.getItemCount() - 1);
                    }
                    database.execSQL(SQLChat.onTableInsert(msg.getMsgText(), msg.getMsgDate(), Integer.toString(msg.getUser())));
                    database.close();
                } else {
                    // In this branch only the insert is done; this thread uses and closes the
                    // database opened above, and its errors are dropped.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                final Msg msg = new Msg(msg_chat.getString("msg"), year+ "/" + (month) + "/" + day + " - " + hour + ":" + minute, 0);
                                database.execSQL(SQLChat.onTableInsert(msg.getMsgText(), msg.getMsgDate(), Integer.toString(msg.getUser())));
                                database.close();
                            } catch (final Exception ignore) {

                            }
                        }
                    }.start();
                }
            }

        } catch (final Exception ignore) {
        }
    }
}
