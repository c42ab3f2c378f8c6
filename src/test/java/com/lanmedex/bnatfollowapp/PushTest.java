/*
 * Checks the push path with two accounts signed in: pushes for the first account's GUID are stored
 * per section in the Room notification table and raised as a system notification. Opening that
 * notification goes through WelcomeActivity to a StartActivity that shows the pushed section for
 * that account and clears only that section's unread count.
 */
package com.lanmedex.bnatfollowapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.design.widget.NavigationView;

import com.lanmedex.bnatfollowapp.Activity.StartActivity;
import com.lanmedex.bnatfollowapp.Activity.WelcomeActivity;
import com.lanmedex.bnatfollowapp.Fragment.AdviceFragment;
import com.lanmedex.bnatfollowapp.adapter.AppDatabase;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.adapter.UserNotificationDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void install() throws Exception {
        Phone.install();
    }

    @Test
    public void pushIsStoredNotifiedAndOpensItsSectionForItsAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Phone.addAccount(Phone.signIn("omar", "omar123"), "sara", "sara123");
        // Codes 0 and 1 give a news row and an advice row for the same account, as the two counts
        // below show.
        Phone.push(0, "G-1001", "Football team selected");
        Phone.push(1, "G-1001", "Read every day");

        UserNotificationDao notifications = AppDatabase.Companion.getAppDatabase(app).userNotificationDao();
        assertEquals(1, notifications.selectCountNotifyNews("G-1001"));
        assertEquals(1, notifications.selectCountNotifyAdvice("G-1001"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The title is built from string resources around the count, so the check follows the
        // app's locale.
        assertEquals(app.getString(R.string.you_have) + " 1 " + app.getString(R.string.new_notification),
                notification.extras.getString(Notification.EXTRA_TITLE));

        // The notification's PendingIntent is opened by hand; the first openNext takes the screen
        // WelcomeActivity starts, the second the StartActivity after it.
        WelcomeActivity welcome = Phone.open(shadowOf(notification.contentIntent).getSavedIntent());
        Phone.openNext();
        StartActivity start = Phone.openNext();
        assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof AdviceFragment);
        // Opening the notification makes its account current even though the other account signed
        // in last.
        assertEquals("G-1001", new SessionManagement(app).getGUID());
        // Opening advice clears its unread count while the news count stays, which the drawer's
        // home title shows as ( 1 ).
        assertEquals(0, notifications.selectCountNotifyAdvice("G-1001"));
        NavigationView drawer = start.findViewById(R.id.nav_view);
        assertEquals(app.getString(R.string.nav_item_home) + " ( 1 )",
                drawer.getMenu().findItem(R.id.navigation_item_home).getTitle().toString());
    }
}
