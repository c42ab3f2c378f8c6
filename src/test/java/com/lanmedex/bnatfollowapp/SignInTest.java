/*
 * Covers signing in and account handling. A right password stores the user in Room and the session
 * and lands on news; an empty field or wrong password shows a toast and starts nothing. Several
 * accounts list their unread counts and switch on a tap, signing out removes one account and the
 * last sign-out clears the session, and the language dialog switches both the stored language and
 * the app's locale.
 */
package com.lanmedex.bnatfollowapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanmedex.bnatfollowapp.Activity.MainActivity;
import com.lanmedex.bnatfollowapp.Activity.StartActivity;
import com.lanmedex.bnatfollowapp.Fragment.AccountFragment;
import com.lanmedex.bnatfollowapp.Fragment.NewsFragment;
import com.lanmedex.bnatfollowapp.adapter.AppDatabase;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.model.User;
import com.lanmedex.bnatfollowapp.model.UserNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void install() throws Exception {
        Phone.install();
    }

    @Test
    public void rightPasswordStoresTheAccountAndOpensNews() throws Exception {
        StartActivity start = Phone.signIn("omar", "omar123");

        User user = AppDatabase.Companion.getAppDatabase(start).userDao().selectUser();
        assertEquals("G-1001", user.getGuid());
        assertEquals("G-1001", new SessionManagement(start).getGUID());
        assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof NewsFragment);
        assertTrue(Phone.rows(start).contains("School trip on Thursday"));
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Phone.type(main, "omar", "");
        // The toast is read without waiting, so the empty-field check happens before any request.
        assertEquals(main.getString(R.string.fill_data), ShadowToast.getTextOfLatestToast());

        Phone.type(main, "omar", "wrong");
        // The wrong password needs the server's answer, hence the wait; afterwards no activity is
        // started and no user row is stored.
        Phone.waitFor(() -> main.getString(R.string.err_name_pass).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Phone.nextStarted());
        assertEquals(0, AppDatabase.Companion.getAppDatabase(main).userDao().isThereUsers());
    }

    /** The account list of StartActivity's menu, once it shows count rows. */
    static RecyclerView accounts(StartActivity start, int count) {
        // Opens the account list from the menu and waits until exactly count rows are laid out, so
        // callers see a fully bound list.
        shadowOf(start).clickMenuItem(R.id.action_account);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = start.findViewById(R.id.recyclerView);
        Phone.waitFor(() -> list.getChildCount() == count);
        return list;
    }

    /**
     * Returns the first laid-out row containing that text; rows not attached to the list are not
     * searched.
     */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Phone.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void accountsAreListedWithUnreadCountsAndATapMakesOneCurrent() throws Exception {
        StartActivity omar = Phone.signIn("omar", "omar123");
        StartActivity sara = Phone.addAccount(omar, "sara", "sara123");
        // Two unread rows for the first account's GUID give its row the count of 2 checked below;
        // the second account has none.
        AppDatabase.Companion.getAppDatabase(sara).userNotificationDao().insert(
                new UserNotification(0, "G-1001", 0), new UserNotification(0, "G-1001", 6));

        RecyclerView list = accounts(sara, 2);
        assertEquals(Arrays.asList("Omar Haddad", sara.getString(R.string.new_notification_count, "2")), Phone.texts(row(list, "Omar Haddad")));
        assertEquals(Arrays.asList("Sara Nasser", sara.getString(R.string.no_new_notification)), Phone.texts(row(list, "Sara Nasser")));
        // A row recycled from the signed-in account to another one loses the highlight.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, list.getChildAdapterPosition(row(list, "Sara Nasser")));
        list.getAdapter().bindViewHolder(holder, list.getChildAdapterPosition(row(list, "Omar Haddad")));
        // A null background means no highlight drawable is left on the title view after the
        // rebind.
        assertNull(holder.itemView.findViewById(R.id.textViewFeed).getBackground());

        // Tapping the other account restarts StartActivity and makes its GUID current in both the
        // session and the Room user table.
        row(list, "Omar Haddad").performClick();
        Phone.openNext();
        assertEquals("G-1001", new SessionManagement(sara).getGUID());
        assertEquals("G-1001", AppDatabase.Companion.getAppDatabase(sara).userDao().selectUser().getGuid());
    }

    @Test
    public void signOutKeepsTheOtherAccountAndTheLastOneClearsTheSession() throws Exception {
        StartActivity sara = Phone.addAccount(Phone.signIn("omar", "omar123"), "sara", "sara123");

        // action_signup signs the current account out; with another account left, the account list
        // fragment is shown rather than the sign-in screen.
        shadowOf(sara).clickMenuItem(R.id.action_signup);
        Phone.waitFor(() -> sara.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof AccountFragment);
        RecyclerView list = sara.findViewById(R.id.recyclerView);
        Phone.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Omar Haddad", Phone.texts(list).get(0));
        // The signed-out account's row is gone from Room while the other account is still listed.
        assertNull(AppDatabase.Companion.getAppDatabase(sara).userDao().selectUser("G-1002"));

        // Switching to the remaining account and signing it out too leaves no users, so
        // MainActivity opens and the session's GUID reads the literal guid.
        row(list, "Omar Haddad").performClick();
        StartActivity omar = Phone.openNext();
        shadowOf(omar).clickMenuItem(R.id.action_signup);
        Activity main = Phone.openNext();
        assertTrue(main instanceof MainActivity);
        assertEquals("guid", new SessionManagement(omar).getGUID());
        assertEquals(0, AppDatabase.Companion.getAppDatabase(omar).userDao().isThereUsers());
    }

    @Test
    public void languageDialogSwitchesTheStoredLanguageAndTheAppsLocale() throws Exception {
        StartActivity start = Phone.signIn("omar", "omar123");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(start).clickMenuItem(R.id.action_settings);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // English is stored in the session and applied to the application's resources, so the
        // drawer title reads News through the application context.
        dialog.findViewById(R.id.en).performClick();
        assertEquals("en", new SessionManagement(app).getResLang());
        assertEquals("News", app.getString(R.string.nav_item_home));

        // The same dialog's Arabic button sets the locale of the application's configuration, so
        // that string no longer reads News.
        dialog.findViewById(R.id.ar).performClick();
        assertEquals("ar", new SessionManagement(app).getResLang());
        assertEquals("ar", app.getResources().getConfiguration().locale.getLanguage());
        assertNotEquals("News", app.getString(R.string.nav_item_home));
    }
}
