/*
 * Shows one poll question and its answers, keeps the student's chosen answer in a local SQLite
 * table and syncs the vote with a server. On start, if online, isAnswered asks the server (Req_ID
 * 3) whether this student already voted; a non-empty result marks those answers locally and locks
 * voting. The vote button sends two POSTs to the same endpoint, Req_ID 2 for the question and
 * Req_ID 1 for the answer, both using AnswerAdapter.aID. Every outcome rebuilds the list from
 * SQLite through getAnswersFromSQL, which closes the database, so openSQL reopens it before each
 * write.
 */
package com.lanmedex.bnatfollowapp.Activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.UI.Animation.SlideInBottomAnimatorAdapter;
import com.lanmedex.bnatfollowapp.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.bnatfollowapp.adapter.AppController;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.AnswerAdapter;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.DividerItemDecoration;
import com.lanmedex.bnatfollowapp.adapter.ConnectionDetector;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.adapter.RequestURL;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLAnswer;
import com.lanmedex.bnatfollowapp.model.An;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerActivity extends AppCompatActivity {
    /**
     * File name passed to openOrCreateDatabase; the answers table is read and updated through SQL
     * strings built by SQLAnswer.
     */
    static final String DB_NAME = "std_mng.db";
    /**
     * Static, so they outlive this instance; onCreate resets quesID from the intent and STU_ID
     * from the session each time.
     */
    public static String quesID, STU_ID;
    public static SessionManagement session;
    SlideInBottomAnimatorAdapter bottomAnimatorAdapter;
    private Toolbar mToolbar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private TextView textViewQuestion;
    private ArrayList<An> anArrayList;
    private Context context;
    private SQLiteDatabase database;
    private String queryAnswerSelect, queryAnswerUpdate;
    /**
     * Reused cursor field; getAnswersFromSQL closes it after each read.
     */
    private Cursor rows;
    private An an;
    private Typeface mTypeface;
    private AnswerAdapter answerAdapter;
    private DotsProgressDialog pDialog;
    private Button btn_vote;
    private ConnectionDetector connectionDetector;

    /**
     * Sends the answer vote (Req_ID 1, Question_ID "0"). On success it marks AnswerAdapter.aID as
     * chosen in SQLite, reloads the list read-only and disables voting. An error only dismisses
     * the dialog, so the button stays enabled and the local row is unchanged.
     */
    private void addAnswers() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, session.getSECTION() + RequestURL.VOTING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                queryAnswerUpdate = SQLAnswer.onTableUpdate(AnswerAdapter.aID);
                // The database must be reopened first because an earlier getAnswersFromSQL call
                // may have closed it.
                openSQL();
                database.execSQL(queryAnswerUpdate);
                closeSQL();
                getAnswersFromSQL(false);
                btn_vote.setEnabled(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so aID is read at send
                // time, not when the request object was created.
                Map<String, String> params = new HashMap<>();
                params.put("GUID", STU_ID);
                params.put("Req_ID", "1");
                params.put("Answer_ID", AnswerAdapter.aID);
                params.put("Question_ID", "0");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "answer");
    }

    /**
     * Sends the question-level vote (Req_ID 2). On success it only reloads the list read-only and
     * disables voting; it writes nothing to SQLite.
     */
    private void addAnswerQuestion(final String qID) {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, session.getSECTION() + RequestURL.VOTING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                getAnswersFromSQL(false);
                btn_vote.setEnabled(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("GUID", STU_ID);
                params.put("Req_ID", "2");
                params.put("Question_ID", qID);
                params.put("Answer_ID", AnswerAdapter.aID);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "question");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setElevation(10);
        if (Build.VERSION.SDK_INT >= 21) {
            mToolbar.setElevation(10);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        context = getApplicationContext();
        connectionDetector = new ConnectionDetector(context);
        session = new SessionManagement(context);
        STU_ID = session.getGUID();
        // The "question" extra serves as both toolbar title and heading text, while "quesID"
        // selects which answers are loaded.
        mToolbar.setTitle(getIntent().getStringExtra("question"));
        mTypeface = Typeface.createFromAsset(getAssets(), "fonts/flat.ttf");
        textViewQuestion = (TextView) findViewById(R.id.textViewQuestion);
        textViewQuestion.setText(getIntent().getStringExtra("question"));
        textViewQuestion.setTypeface(mTypeface);
        quesID = getIntent().getStringExtra("quesID");
        // Opened here so that openSQL and closeSQL have a handle; later code reopens it whenever
        // it has been closed.
        database = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
        btn_vote = (Button) findViewById(R.id.btn_vote);
        btn_vote.setTypeface(mTypeface);
        btn_vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both requests are queued at once without waiting for each other, and each
                // success handler disables the button and reloads the list from SQLite.
                if (connectionDetector.isConnectingToInternet()) {
                    addAnswerQuestion(AnswerActivity.quesID);
                    addAnswers();
                } else {
                    Toast.makeText(AnswerActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
                }
            }
        });
        pDialog = new DotsProgressDialog(this, getString(R.string.please_wait));
        pDialog.setCancelable(false);
        recyclerView = (RecyclerView) findViewById(R.id.rvAns);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        // Offline, the stored answers are shown read-only and voting is disabled.
        if (connectionDetector.isConnectingToInternet()) {
            isAnswered(quesID);
        } else {
            Toast.makeText(AnswerActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
            getAnswersFromSQL(false);
            btn_vote.setEnabled(false);
        }
    }

    /**
     * Builds a new adapter on every call, passes isEnable to AnswerAdapter, and wraps it so rows
     * slide in from the bottom.
     */
    protected void createAnswersList(List<An> answerList, boolean isEnable) {
        answerAdapter = new AnswerAdapter(context, answerList, isEnable);
        bottomAnimatorAdapter = new SlideInBottomAnimatorAdapter<>(answerAdapter, recyclerView);
        recyclerView.setAdapter(bottomAnimatorAdapter);
    }

    /**
     * Expects JSON with a boolean "status" and a "data" string holding an array. For example,
     * status true with [{"Answer_ID":"5"}] marks answer 5 locally and locks the list, while status
     * true with [] enables voting. Status false, unparsable JSON or a network error all fall back
     * to a locked list read from SQLite.
     */
    private void isAnswered(final String qID) {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, session.getSECTION() + RequestURL.VOTING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("status")) {
                        JSONArray array = new JSONArray(object.getString("data"));
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject answerObject = array.getJSONObject(i);
                                // openSQL runs on each pass because the getAnswersFromSQL call at
                                // the end of the previous pass closed the database.
                                queryAnswerUpdate = SQLAnswer.onTableUpdate(answerObject.getString("Answer_ID"));
                                openSQL();
                                database.execSQL(queryAnswerUpdate);
                                btn_vote.setEnabled(false);
                                getAnswersFromSQL(false);
                            }
                        } else {
                            btn_vote.setEnabled(true);
                            getAnswersFromSQL(true);
                        }
                    } else {
                        btn_vote.setEnabled(false);
                        getAnswersFromSQL(false);
                    }
                } catch (Exception e) {
                    btn_vote.setEnabled(false);
                    getAnswersFromSQL(false);
                }
                // Runs after every branch, including the catch; closeSQL does nothing if the
                // database is already closed.
                closeSQL();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                btn_vote.setEnabled(false);
                getAnswersFromSQL(false);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Reads the GUID straight from the session instead of STU_ID, though both come
                // from session.getGUID.
                params.put("GUID", session.getGUID());
                params.put("Question_ID", qID);
                params.put("Answer_ID", "0");
                params.put("Req_ID", "3");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "TAG");
    }

    /**
     * Rebuilds the list from the local table. Column 1 is the answer text, 2 the answer id, 3 the
     * question id, and 4 a flag where only "1" counts as checked. Any exception, including a null
     * flag, is swallowed, so the list on screen stays as it was.
     */
    private void getAnswersFromSQL(boolean enable) {
        try {
            queryAnswerSelect = SQLAnswer.onTableSelect(quesID);
            openSQL();
            rows = database.rawQuery(queryAnswerSelect, null);
            anArrayList = new ArrayList<>();
            // An empty result still creates an adapter, with an empty list.
            if (rows.moveToFirst()) {
                do {
                    an = new An();
                    an.setContent(rows.getString(1));
                    an.setID(rows.getString(2));
                    an.setQuestions_ID(rows.getString(3));
                    if (rows.getString(4).equals("1")) {
                        an.setChecked(true);
                    } else {
                        an.setChecked(false);
                    }
                    anArrayList.add(an);
                } while (rows.moveToNext());
            }
            rows.close();
            closeSQL();
            createAnswersList(anArrayList, enable);
        } catch (Exception ignored) {
        }
    }

    /**
     * Checking isShowing keeps overlapping requests from showing the dialog twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Reassigns the field only when the database is closed, so repeated calls while it is open
     * keep the same handle.
     */
    private void openSQL() {
        if (!database.isOpen()) {
            database = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
        }
    }

    private void closeSQL() {
        if (database.isOpen()) {
            database.close();
        }
    }
}
