package com.lanmedex.bnatfollowapp;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lanmedex.bnatfollowapp.Activity.AnswerActivity;
import com.lanmedex.bnatfollowapp.Activity.StartActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VotingChatTest {

    @Before
    public void install() throws Exception {
        // Runs before every test, so each test starts from whatever state Phone.install sets up.
        Phone.install();
    }

    /**
     * Finds the answer row with the given label in the rvAns list. It waits first because the list
     * fills after the screen opens. Every child is cast to RadioButton, so any other kind of row
     * would throw ClassCastException. getChildCount counts only the views attached to the
     * RecyclerView, not every adapter item, so an answer scrolled out of view would not be found.
     * When no label matches, it throws an AssertionError carrying the missing text.
     */
    static RadioButton answer(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.rvAns);
        Phone.waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            RadioButton radio = (RadioButton) list.getChildAt(i);
            if (radio.getText().toString().equals(text)) {
                return radio;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void votingSendsTheChosenAnswerAndAnAnsweredQuestionComesBackLocked() throws Exception {
        StartActivity start = Phone.signIn("sara", "sara123");
        Phone.drawer(start, R.id.nav_item_vote);
        // The expected rows give each question followed by its date, in screen order.
        assertEquals(Arrays.asList("Which day suits you for the parents' meeting?", "2026-11-04",
                "Which club should your daughter join?", "2026-11-06"), Phone.rows(start));
        // Waits until Phone.count gives 5 for "answer" and 2 for "question", so the offline reload
        // below has both questions and all five answers to work from.
        Phone.waitFor(() -> Phone.count("answer") == 5 && Phone.count("question") == 2);
        Phone.reloadOffline(start.findViewById(R.id.VotingFragment));

        AnswerActivity vote = Phone.tapOpens(start.findViewById(R.id.VotingFragment), "Which club should your daughter join?");
        View button = vote.findViewById(R.id.btn_vote);
        // The vote button only becomes enabled once the question has loaded, so clicking earlier
        // would do nothing.
        Phone.waitFor(button::isEnabled);
        answer(vote, "Robotics club").performClick();
        button.performClick();
        // The button turning disabled is the sign that the vote has been handled.
        Phone.waitFor(() -> !button.isEnabled());
        JSONArray given = Phone.post("Voting.php", "GUID=G-1002&Req_ID=3&Question_ID=2&Answer_ID=0").getJSONArray("data");
        assertEquals("5", given.getJSONObject(0).getString("Answer_ID"));

        Phone.tap(start.findViewById(R.id.VotingFragment), "Which club should your daughter join?");
        AnswerActivity again = Phone.openNext();
        // On reopening, the saved answer has to come back checked before the locked state is
        // checked.
        Phone.waitFor(() -> answer(again, "Robotics club").isChecked());
        assertFalse(again.findViewById(R.id.btn_vote).isEnabled());
        assertFalse(answer(again, "Art club").isEnabled());
    }

    @Test
    public void chatLoadsTheConversationSendsAMessageAndTakesAChatPush() throws Exception {
        StartActivity start = Phone.signIn("omar", "omar123");
        // A one-element array because a lambda can only capture effectively final locals, and the
        // list is assigned inside the slowNetwork block.
        RecyclerView[] list = new RecyclerView[1];
        // A message sent before the conversation has come shows at once.
        Phone.slowNetwork(() -> {
            Phone.drawer(start, R.id.nav_item_chat);
            list[0] = start.findViewById(R.id.rv);
            ((EditText) start.findViewById(R.id.editTextMsg)).setText("Can I pick him up at 13:00?");
            start.findViewById(R.id.send).performClick();
            // Runs the tasks queued on the main looper, so the adapter update for the sent message
            // is applied before its text is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Phone.texts(list[0]).contains("Can I pick him up at 13:00?"));
        });
        Phone.waitFor(() -> Phone.texts(list[0]).containsAll(Arrays.asList("Welcome to the school chat.", "Is the trip on Thursday?",
                "Yes, buses leave at 8:00.")));
        Phone.waitFor(() -> {
            try {
                JSONArray chat = Phone.post("GetRequest.php", "GUID=G-1001&Req_ID=12").getJSONArray("data");
                return chat.getJSONObject(chat.length() - 1).getString("ChatText").equals("Can I pick him up at 13:00?");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Push type 9. The nine counters in RulesTest stop at type 8, so this type is not one of
        // the counted notification kinds.
        Phone.push(9, "G-1001", "Yes, at the gate.");
        Phone.waitFor(() -> Phone.texts(list[0]).contains("Yes, at the gate."));
    }
}
