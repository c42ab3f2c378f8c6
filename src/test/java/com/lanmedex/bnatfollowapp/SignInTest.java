package com.lanmedex.bnatfollowapp;

import com.lanmedex.bnatfollowapp.Activity.MainActivity;
import com.lanmedex.bnatfollowapp.Activity.StartActivity;
import com.lanmedex.bnatfollowapp.Fragment.NewsFragment;
import com.lanmedex.bnatfollowapp.adapter.AppDatabase;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        assertEquals(main.getString(R.string.fill_data), ShadowToast.getTextOfLatestToast());

        Phone.type(main, "omar", "wrong");
        Phone.waitFor(() -> main.getString(R.string.err_name_pass).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Phone.nextStarted());
        assertEquals(0, AppDatabase.Companion.getAppDatabase(main).userDao().isThereUsers());
    }
}
