/*
 * Drives the app's list screens through Phone against the local school server: news, advice,
 * notes, messages and the attendance and test tabs are filled from server answers, copied into
 * std_mng.db tables and, with the phone offline, filled again from that copy. Most tests sign in,
 * choose a drawer item, read the RecyclerView rows, wait until the table holds the expected row
 * count, then pull to refresh offline and tap a row to open its screen. Other tests cover tabs
 * chosen by a push, a rotation during a wait dialog, and lists destroyed while a refresh is still
 * pending.
 */
package com.lanmedex.bnatfollowapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.lanmedex.bnatfollowapp.Activity.ExamActivity;
import com.lanmedex.bnatfollowapp.Activity.StartActivity;
import com.lanmedex.bnatfollowapp.Tabs.AbsenceFragment;
import com.lanmedex.bnatfollowapp.Tabs.ExamFragment;
import com.lanmedex.bnatfollowapp.Tabs.LateFragment;
import com.lanmedex.bnatfollowapp.Tabs.QuizFragment;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void install() throws Exception {
        Phone.install();
    }

    @Test
    public void newsListsTheStudentsNewsSavesItsPicturesAndFallsBackOffline() throws Exception {
        StartActivity start = Phone.signIn("omar", "omar123");
        // Rows alternate title and date, because Phone.rows collects every visible text of the
        // list in layout order.
        assertEquals(Arrays.asList("School trip on Thursday", "2026-11-02", "Parents' meeting next week", "2026-11-04",
                "Football team selected", "2026-11-05"), Phone.rows(start));

        File news = new File(start.getFilesDir(), "news");
        // The wait ends on the row count and the third item's picture, so the first picture is
        // then checked without a further wait.
        Phone.waitFor(() -> Phone.count("news") == 3 && new File(news, "2026-11-05_3.jpg").exists());
        assertTrue(new File(news, "2026-11-02_1.jpg").exists());
        // Only the first and third items' pictures are in the folder.
        assertEquals(2, news.list().length);

        // With no active network the new StartActivity cannot reach the server, so its rows must
        // come from the news table.
        Phone.online(false);
        StartActivity offline = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(Phone.rows(offline).containsAll(Arrays.asList("Parents' meeting next week", "Football team selected")));
    }

    @Test
    public void newsFallsBackToItsCopyWhenTheServerRefusesTheAccount() throws Exception {
        StartActivity start = Phone.signIn("omar", "omar123");
        Phone.rows(start);
        Phone.waitFor(() -> Phone.count("news") == 3);
        // Storing an account the server does not know makes the next request refused; the list
        // must still show the saved copy.
        new SessionManagement(start).createLoginSession(new User(null, "Gone", "G-9999", "1", null, true));
        assertTrue(Phone.rows(Robolectric.buildActivity(StartActivity.class).setup().get()).contains("Football team selected"));
    }

    @Test
    public void adviceListsSharedAndOwnAdviceAndKeepsItsCopy() throws Exception {
        StartActivity start = Phone.signIn("sara", "sara123");
        // The family item opens the advice list, and the news trip row is checked to be absent so
        // the rows are known to be advice.
        Phone.drawer(start, R.id.nav_item_family);
        List<String> rows = Phone.rows(start);
        assertTrue(rows.containsAll(Arrays.asList("Read every day", "Get enough sleep", "Healthy lunch box")));
        assertFalse(rows.contains("School trip on Thursday"));
        Phone.waitFor(() -> Phone.count("advice") == 3);
        // Refreshing offline rebuilds the list from the advice table before a row is tapped.
        Phone.reloadOffline(start.findViewById(R.id.container_body));
        // tapOpens also asserts that the tap started only one activity.
        assertTrue(Phone.screen(Phone.tapOpens(start.findViewById(R.id.container_body), "Get enough sleep")).contains("Get enough sleep"));
    }

    @Test
    public void attendanceTabsListAbsenceThenLatenessEachTimeTheyAreOpened() throws Exception {
        StartActivity start = Phone.signIn("omar", "omar123");
        // Opening attendance, leaving to news and opening it again checks that the tabs fill on
        // every opening, not only the first.
        for (int item : new int[]{R.id.nav_item_attendee, R.id.navigation_item_home, R.id.nav_item_attendee}) {
            Phone.drawer(start, item);
        }
        // screenOf looks through child fragment managers too and takes only a shown view, so the
        // absence tab's own rows are read.
        assertEquals(Arrays.asList("Class absent for the museum visit (excused)", "2026-10-20",
                "Absent without a note", "2026-11-02"), Phone.rows(Phone.screenOf(start, AbsenceFragment.class)));
        assertTrue(Phone.rows(Phone.screenOf(start, LateFragment.class)).contains("Arrived 15 minutes late"));

        Phone.drawer(start, R.id.nav_item_quiz);
        assertTrue(Phone.rows(Phone.screenOf(start, QuizFragment.class)).contains("Science quiz re-sit"));
        assertTrue(Phone.rows(Phone.screenOf(start, ExamFragment.class)).contains("Make-up exam"));
    }

    @Test
    public void testTabsListQuizzesAndExamsAndAnExamShowsItsMarks() throws Exception {
        StartActivity start = Phone.signIn("sara", "sara123");
        Phone.drawer(start, R.id.nav_item_quiz);
        assertTrue(Phone.rows(Phone.screenOf(start, QuizFragment.class)).contains("English spelling quiz"));
        View exams = Phone.screenOf(start, ExamFragment.class);
        assertEquals(Arrays.asList("First term exams", "Midterm exams"), Phone.rows(exams));

        // Six marks and two exams must be copied first, so the offline reload and the exam screen
        // below run on the copy.
        Phone.waitFor(() -> Phone.count("mark") == 6 && Phone.count("test") == 2);
        Phone.reloadOffline(exams);
        Activity exam = Phone.tapOpens(exams, "Midterm exams");
        assertTrue(exam instanceof ExamActivity);
        assertEquals("Midterm exams", exam.getTitle().toString());
        // Each subject gives its name, the top mark and the student's mark, built from string
        // resources so the check follows the app's locale.
        assertEquals(Arrays.asList("Physical Education", exam.getString(R.string.high_mark, "20"), exam.getString(R.string.mark, "20"),
                "Maths", exam.getString(R.string.high_mark, "50"), exam.getString(R.string.mark, "46"),
                "English", exam.getString(R.string.high_mark, "50"), exam.getString(R.string.mark, "41")), Phone.rows(exam));
    }

    @Test
    public void notesListSharedAndOwnNotes() throws Exception {
        StartActivity start = Phone.signIn("omar", "omar123");
        Phone.drawer(start, R.id.nav_item_note);
        assertEquals(Arrays.asList("Bring a set of coloured pencils on Monday", "2026-11-08",
                "Please sign the homework diary", "2026-11-09"), Phone.rows(start));
        // Waits for the first note's picture in files/note and for both rows of the note table.
        Phone.waitFor(() -> new File(start.getFilesDir(), "note/2026-11-08_1.jpg").exists() && Phone.count("note") == 2);
        Phone.reloadOffline(start.findViewById(R.id.container_body));
        assertTrue(Phone.screen(Phone.tapOpens(start.findViewById(R.id.container_body), "Please sign the homework diary"))
                .contains("Please sign the homework diary"));
    }

    @Test
    public void privateMessagesListTheStudentsMessages() throws Exception {
        StartActivity start = Phone.signIn("sara", "sara123");
        Phone.drawer(start, R.id.nav_item_massage);
        assertEquals(Arrays.asList("Please check your phone number with the office", "2026-11-01",
                "Sara forgot her lunch box today", "2026-11-11"), Phone.rows(start));
        Phone.waitFor(() -> Phone.count("massage") == 2);
        Phone.reloadOffline(start.findViewById(R.id.container_body));
        assertTrue(Phone.screen(Phone.tapOpens(start.findViewById(R.id.container_body), "Sara forgot her lunch box today"))
                .contains("Sara forgot her lunch box today"));
    }

    @Test
    public void aPushOpensItsTabThenTheTabsSwitchOnATapAndTheNextOpeningStartsOnTheFirst() throws Exception {
        Phone.signIn("omar", "omar123");
        // Each pair is a push Intent code and the drawer item of the tabbed section it leads to:
        // code 2 for attendance, code 4 for tests.
        for (int[] push : new int[][]{{2, R.id.nav_item_attendee}, {4, R.id.nav_item_quiz}}) {
            Phone.push(push[0], "G-1001", "A new row");
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            ViewPager pager = start.findViewById(R.id.viewPager);
            // A push opens its section on the second tab, index 1.
            assertEquals(1, pager.getCurrentItem());
            ((TabLayout) start.findViewById(R.id.tabs)).getTabAt(0).select();
            // Selecting tab 0 moves the pager, so tabs and pager are linked.
            assertEquals(0, pager.getCurrentItem());
            Phone.drawer(start, push[1]);
            // Choosing the section from the drawer afterwards must start on the first tab, not the
            // one the push chose.
            assertEquals(0, ((ViewPager) start.findViewById(R.id.viewPager)).getCurrentItem());
        }
    }

    @Test
    public void theAbsenceTabKeptOverARotationShowsItsWaitOnTheNewScreen() throws Exception {
        Phone.signIn("omar", "omar123");
        // After this push the new StartActivity shows an AbsenceFragment, whose rows are read
        // below.
        Phone.push(3, "G-1001", "Absent today");
        ActivityController<StartActivity> phone = Robolectric.buildActivity(StartActivity.class).setup();
        Phone.rows(Phone.screenOf(phone.get(), AbsenceFragment.class));
        // Dialogs shown so far are counted so that only those shown after the rotation are
        // checked.
        int shown = ShadowDialog.getShownDialogs().size();
        phone.recreate();
        List<Dialog> after = ShadowDialog.getShownDialogs();
        // The rotation must show at least one new dialog, and each must belong to the new
        // activity, not the destroyed one; getBaseContext unwraps the dialog's themed context.
        assertTrue(after.size() > shown);
        for (Dialog dialog : after.subList(shown, after.size())) {
            assertSame(phone.get(), ((ContextWrapper) dialog.getContext()).getBaseContext());
        }
    }

    @Test
    public void listsLeftWhileReloadingTakeTheLateAnswer() throws Exception {
        Phone.signIn("sara", "sara123");
        // Three lists, news, messages and the quiz tab, each on a fresh StartActivity.
        for (int item : new int[]{R.id.navigation_item_home, R.id.nav_item_massage, R.id.nav_item_quiz}) {
            ActivityController<StartActivity> phone = Robolectric.buildActivity(StartActivity.class).setup();
            Phone.drawer(phone.get(), item);
            View screen = item == R.id.nav_item_quiz ? Phone.screenOf(phone.get(), QuizFragment.class) : phone.get().findViewById(R.id.container_body);
            Phone.rows(screen);
            // A one-element array lets the lambda hand the pulled layout back out.
            SwipeRefreshLayout[] pulled = new SwipeRefreshLayout[1];
            // slowNetwork stops Volley's RequestQueue, so the refresh request stays pending while
            // the activity is destroyed; starting the queue again delivers the answer after the
            // screen is gone.
            Phone.slowNetwork(() -> {
                pulled[0] = Phone.refresh(screen);
                phone.pause().stop().destroy();
            });
            // The pulled layout must stop refreshing once the late answer arrives.
            Phone.waitFor(() -> !pulled[0].isRefreshing());
        }
    }
}
