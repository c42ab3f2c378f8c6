/*
 * Checks the first launch: the welcome timer hands over to MainActivity's sign-in screen and the
 * app's twelve SQLite tables get created, and StartActivity with no stored account finishes and
 * gives way to MainActivity.
 */
package com.lanmedex.bnatfollowapp;

import android.app.Activity;

import com.lanmedex.bnatfollowapp.Activity.MainActivity;
import com.lanmedex.bnatfollowapp.Activity.StartActivity;
import com.lanmedex.bnatfollowapp.Activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void install() throws Exception {
        Phone.install();
    }

    @Test
    public void welcomeTimerLeadsToSignInScreenAndMakesTheTables() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // openNext polls until the welcome activity starts another activity, so the timer runs out
        // inside that wait.
        Activity main = Phone.openNext();

        assertTrue(main instanceof MainActivity);
        assertTrue(welcome.isFinishing());
        assertTrue(Phone.screen(main).contains(main.getString(R.string.sign_in)));
        // One query counts all twelve names, so a single missing table keeps the wait going until
        // its 20-second timeout fails the test.
        Phone.waitFor(() -> Phone.count("sqlite_master", "type = 'table' AND name IN ('absence', 'advice', 'answer', "
                + "'chat', 'test', 'late', 'mark', 'massage', 'news', 'note', 'question', 'quiz')") == 12);
    }

    @Test
    public void startWithoutAnAccountGivesWayToTheSignInScreen() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        assertTrue(Phone.openNext() instanceof MainActivity);
    }
}
