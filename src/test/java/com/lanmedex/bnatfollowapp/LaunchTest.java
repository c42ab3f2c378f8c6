package com.lanmedex.bnatfollowapp;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmedex.bnatfollowapp.Activity.MainActivity;
import com.lanmedex.bnatfollowapp.Activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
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
        Activity main = Phone.openNext();

        assertTrue(main instanceof MainActivity);
        assertTrue(welcome.isFinishing());
        assertTrue(Phone.screen(main).contains(main.getString(R.string.sign_in)));

        List<String> tables = new ArrayList<>();
        Phone.waitFor(() -> {
            tables.clear();
            SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("std_mng.db", 0, null);
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
            c.close();
            return tables.size() > 12;
        });
        assertTrue(tables.containsAll(java.util.Arrays.asList("absence", "advice", "answer", "chat", "test", "late",
                "mark", "massage", "news", "note", "question", "quiz")));
    }
}
