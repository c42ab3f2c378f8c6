/*
 * Tests the app's storage rules under Robolectric: the SQL builder classes run against a real
 * SQLite file, the session defaults, the Room DAOs for users and notification counts, and the
 * ProcessFiles picture store. Each builder test runs a create statement, then inserts, then reads
 * rows back through the builder's own select statements. The DAO tests insert rows and compare the
 * counts and the chosen user they return. The file test writes pictures into a folder, then
 * deletes them by passing a select statement to ProcessFiles.
 */
package com.lanmedex.bnatfollowapp.adapter;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmedex.bnatfollowapp.Phone;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLAdvice;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLAnswer;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLChat;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLExam;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLLate;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLMark;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLMassage;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLNews;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLNote;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLQuestion;
import com.lanmedex.bnatfollowapp.model.NEN;
import com.lanmedex.bnatfollowapp.model.User;
import com.lanmedex.bnatfollowapp.model.UserNotification;
import com.lanmedex.bnatfollowapp.model.UserNotifyCount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    Context app;
    SQLiteDatabase db;

    @Before
    public void install() throws Exception {
        Phone.install();
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE, and a null factory gives the default cursor.
        db = app.openOrCreateDatabase("std_mng.db", 0, null);
    }

    /**
     * Reads every column with getString, so integer columns come back as their text ("1") and SQL
     * NULL comes back as null.
     */
    List<String[]> select(String sql) {
        List<String[]> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /**
     * Returns only the first row, so it depends on the table holding only the row just inserted.
     * If the select finds nothing, get(0) throws IndexOutOfBoundsException.
     */
    String[] stored(String create, String insert, String select) {
        db.execSQL(create);
        db.execSQL(insert);
        return select(select).get(0);
    }

    /** Each builder keeps quoted text whole and puts each value in the column the screens read it from. */
    @Test
    public void buildersEscapeQuotesAndKeepTheColumnsTheScreensRead() {
        // The builders do not store arguments in the order they are passed. Traced for news, the
        // insert ("7", title, "2026-11-02", "It's on", "a.png") reads back as 1, 7, title, "It's
        // on", "2026-11-02", "a.png", with a leading 1 not passed in, so the third and fourth
        // arguments swap places.
        assertArrayEquals(new String[]{"1", "7", "Parents' day", "It's on", "2026-11-02", "a.png"}, stored(SQLNews.onTableCreate(),
                SQLNews.onTableInsert("7", "Parents' day", "2026-11-02", "It's on", "a.png"), SQLNews.onTableSelect()));
        assertArrayEquals(new String[]{"1", "7", "Don't", "c", "d", "null"}, stored(SQLAdvice.onTableCreate(),
                SQLAdvice.onTableInsert("7", "Don't", "d", "c", "null"), SQLAdvice.onTableSelect()));
        // An empty string is stored as "" and not as NULL.
        assertArrayEquals(new String[]{"1", "7", "O'Neil", "", "d", "null"}, stored(SQLMassage.onTableCreate(),
                SQLMassage.onTableInsert("7", "O'Neil", "d", "", "null"), SQLMassage.onTableSelect()));
        assertArrayEquals(new String[]{"1", "7", "t'", "d", "i"}, stored(SQLNote.onTableCreate(),
                SQLNote.onTableInsert("7", "t'", "d", "i"), SQLNote.onTableSelect()));
        assertArrayEquals(new String[]{"1", "Late'", "d"}, stored(SQLLate.onTableCreate(),
                SQLLate.onTableInsert("Late'", "d"), SQLLate.onTableSelect()));
        assertArrayEquals(new String[]{"1", "3", "Exam'", ""}, stored(SQLExam.onTableCreate(),
                SQLExam.onTableInsert("3", "Exam'", ""), SQLExam.onTableSelect()));
        assertArrayEquals(new String[]{"1", "2", "Which'", "d"}, stored(SQLQuestion.onTableCreate(),
                SQLQuestion.onTableInsert("2", "Which'", "d"), SQLQuestion.onTableSelect()));
        // For answers, the second and third insert arguments swap: ("Yes'", "2", "5", "0") reads
        // back as 1, Yes', 5, 2, 0. The select key "2" matches the second argument.
        assertArrayEquals(new String[]{"1", "Yes'", "5", "2", "0"}, stored(SQLAnswer.onTableCreate(),
                SQLAnswer.onTableInsert("Yes'", "2", "5", "0"), SQLAnswer.onTableSelect("2")));
        assertArrayEquals(new String[]{"1", "1", "Maths'", "50", "42", "1"}, stored(SQLMark.onTableCreate(),
                SQLMark.onTableInsert("1", "Maths'", "50", "42", "1"), SQLMark.onTableSelect("1")));
        assertArrayEquals(new String[]{"1", "Hi'", "d", "1"}, stored(SQLChat.onTableCreate(),
                SQLChat.onTableInsert("Hi'", "d", "1"), SQLChat.onTableSelect()));
    }

    /** The picture query skips rows stored with the text 'null'; the keyed queries and updates touch their key only. */
    @Test
    public void pictureFilterAndKeyedQueriesTouchTheirRowsOnly() {
        db.execSQL(SQLNews.onTableCreate());
        db.execSQL(SQLNews.onTableInsert("1", "a", "d1", "c", "a.png"));
        db.execSQL(SQLNews.onTableInsert("2", "b", "d2", "c", "null"));
        // The row stored with the four-letter text "null" as its picture is filtered out, and the
        // one row left is the one with id "1".
        assertEquals(1, select(SQLNews.onTableSelectPhoto()).size());
        assertEquals("1", select(SQLNews.onTableSelectPhoto()).get(0)[1]);

        db.execSQL(SQLAnswer.onTableCreate());
        db.execSQL(SQLAnswer.onTableInsert("Mon", "1", "1", "0"));
        db.execSQL(SQLAnswer.onTableInsert("Tue", "1", "2", "0"));
        db.execSQL(SQLAnswer.onTableInsert("Art", "2", "4", "0"));
        // Traced: the update key "2" matches Tue through its third insert argument and sets its
        // last column to "1". Mon keeps "0", and Art stays the only row for question "2". Keying
        // by question instead would have changed Art and left both values "0".
        db.execSQL(SQLAnswer.onTableUpdate("2"));
        // Reads row 0 as Mon and row 1 as Tue, so it relies on the select returning them in insert
        // order.
        assertEquals(Arrays.asList("0", "1"), Arrays.asList(select(SQLAnswer.onTableSelect("1")).get(0)[4], select(SQLAnswer.onTableSelect("1")).get(1)[4]));
        assertEquals(1, select(SQLAnswer.onTableSelect("2")).size());

        db.execSQL(SQLMark.onTableCreate());
        db.execSQL(SQLMark.onTableInsert("1", "Maths", "50", "42", "1"));
        db.execSQL(SQLMark.onTableInsert("2", "Maths", "50", "35", "2"));
        // select("2") matches only the row inserted with "2", so column 4 holds that row's "35".
        assertEquals("35", select(SQLMark.onTableSelect("2")).get(0)[4]);
        assertEquals(1, select(SQLMark.onTableSelect("2")).size());
    }

    @Test
    public void sessionDefaultsAndALoginWithoutSectionLeaveTheServerAddressesWhole() {
        SessionManagement session = new SessionManagement(app);
        assertEquals("ar", session.getResLang());
        assertEquals("guid", session.getGUID());
        assertEquals("0", session.getKeyRegId());
        assertEquals("0", session.getPrefChat());
        assertEquals("0", session.getPrefGender());
        assertFalse(session.getPrefFirstLogin());
        assertTrue(session.isFirstTimeLaunch());

        // A User built with null in the first and fifth places leaves SECTION as "" rather than
        // null. The GUID is taken from the third argument.
        session.createLoginSession(new User(null, "Omar Haddad", "G-1001", "1", null, true));
        assertEquals("", session.getSECTION());
        assertEquals("G-1001", session.getGUID());
    }

    @Test
    public void notificationCountsFollowThePushTypesPerAccount() {
        UserNotificationDao dao = AppDatabase.Companion.getAppDatabase(app).userNotificationDao();
        // Inserts type+1 rows for each type 0 to 9: 55 rows in all for G-1001. Each counter for
        // types 0 to 8 should then read 1 to 9, and the ten type-9 rows fall under none of these
        // counters.
        for (int type = 0; type <= 9; type++) {
            for (int i = 0; i <= type; i++) {
                dao.insert(new UserNotification(0, "G-1001", type));
            }
        }
        // A type-0 row for another account, so the news count of 1 for G-1001 shows that the
        // counts are filtered by account.
        dao.insert(new UserNotification(0, "G-1002", 0));
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, new int[]{dao.selectCountNotifyNews("G-1001"),
                dao.selectCountNotifyAdvice("G-1001"), dao.selectCountNotifyLate("G-1001"), dao.selectCountNotifyAbsence("G-1001"),
                dao.selectCountNotifyExam("G-1001"), dao.selectCountNotifyTest("G-1001"), dao.selectCountNotifyNote("G-1001"),
                dao.selectCountNotifyMassage("G-1001"), dao.selectCountNotifyVote("G-1001")});

        // Takes the GUID first and the type as a string, and removes only this account's type-0
        // rows.
        dao.deleteByTypeAndUser("G-1001", "0");
        assertEquals(0, dao.selectCountNotifyNews("G-1001"));
        assertEquals(1, dao.selectCountNotifyNews("G-1002"));
    }

    @Test
    public void onlyTheSignedInAccountCountsAsLoggedInAndEachAccountCarriesItsUnreadCount() {
        AppDatabase database = AppDatabase.Companion.getAppDatabase(app);
        UserDao users = database.userDao();
        // The last constructor argument marks who is signed in, so only Sara counts toward
        // isLoggedIn, and selectUser returns her.
        users.insert(new User(null, "Omar Haddad", "G-1001", "1", null, false), new User(null, "Sara Nasser", "G-1002", "0", null, true));
        // Two notifications for Omar, none for Sara, so the counts list below should show 2 and 0.
        database.userNotificationDao().insert(new UserNotification(0, "G-1001", 1), new UserNotification(0, "G-1001", 2));
        assertEquals(1, users.isLoggedIn());
        assertEquals("G-1002", users.selectUser().getGuid());

        users.updateToLogOutAll();
        assertEquals(0, users.isLoggedIn());
        users.updateCurrentUserSession("G-1001");
        assertEquals("G-1001", users.selectUser().getGuid());

        LiveData<List<UserNotifyCount>> counts = users.getAllUserWithNotificationCount();
        List<List<UserNotifyCount>> seen = new ArrayList<>();
        // Room fills the LiveData in the background and then notifies the observer, hence the
        // wait. observeForever needs the main thread, which Robolectric runs the test on.
        counts.observeForever(seen::add);
        Phone.waitFor(() -> !seen.isEmpty());
        // Assumes Omar's entry comes first. Sara still appears, with 0, although she has no
        // notification rows.
        assertEquals(Integer.valueOf(2), seen.get(0).get(0).getNotifyCount());
        assertEquals(Integer.valueOf(0), seen.get(0).get(1).getNotifyCount());
    }

    @Test
    public void picturesAreSavedAsDateAndIdUnderTheirFolderAndDeletedByTheRowsThatNameThem() {
        ProcessFiles files = new ProcessFiles(app);
        // Creates the picture folders; the last assertion checks that "news" exists as well as
        // "advice".
        files.createDir();
        File advice = new File(app.getFilesDir(), "advice");
        // Mode 2 writes into the "advice" folder. The row whose picture is "null" writes nothing.
        // The other is saved as date_id.jpg, here "2026-11-01_1.jpg", built from the third and
        // first arguments, even though its picture name ends in .png.
        files.writeFile(Arrays.asList(new NEN("2", "t", "2026-11-03", "null", "c"),
                new NEN("1", "t", "2026-11-01", "reading.png", "c")), 2);
        // The file appears some time after writeFile returns, so the test waits for it.
        Phone.waitFor(() -> new File(advice, "2026-11-01_1.jpg").exists());
        assertEquals(1, advice.list().length);

        db.execSQL(SQLAdvice.onTableCreate());
        db.execSQL(SQLAdvice.onTableInsert("1", "t", "2026-11-01", "c", "reading.png"));
        // Takes a select statement and mode 2, and deletes the advice pictures named by the rows
        // that the select returns.
        files.deleteFile(SQLAdvice.onTableSelectPhoto(), 2);
        Phone.waitFor(() -> advice.list().length == 0);
        assertTrue(new File(app.getFilesDir(), "news").isDirectory());
    }
}
