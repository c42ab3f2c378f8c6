/*
 * Shows a pull-to-refresh list of questions from the server, opens the answers screen for a tapped
 * question, and keeps a local SQLite copy of questions and answers for offline use. With a
 * connection, onCreateView and each swipe refresh send two POST requests to the same endpoint, one
 * for questions and one for answers, told apart only by the Req_ID parameter. With no connection,
 * or when the question request fails, the list is rebuilt from the local table instead. Each
 * successful response clears its table on the main thread and refills it on a worker thread that
 * uses its own database handle. The shared handle is reopened and closed around each access
 * through openSQL and closeSQL.
 */
package com.lanmedex.bnatfollowapp.Fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmedex.bnatfollowapp.Activity.AnswerActivity;
import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.UI.Animation.ScaleInAnimatorAdapter;
import com.lanmedex.bnatfollowapp.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.bnatfollowapp.adapter.AppController;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.CardQuestionAdapter;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.CardViewTouchListener;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.ClickListener;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.DividerItemDecoration;
import com.lanmedex.bnatfollowapp.adapter.ConnectionDetector;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.adapter.RequestURL;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLAnswer;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLQuestion;
import com.lanmedex.bnatfollowapp.model.An;
import com.lanmedex.bnatfollowapp.model.Qu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be an AppCompatActivity with a support action bar, because onCreateView
 * casts to it and sets the bar's elevation.
 */
public class VotingFragment extends Fragment {
    /**
     * One non-cancelable dialog serves both requests, so whichever response arrives first
     * dismisses it while the other may still be pending.
     */
    DotsProgressDialog pDialog;
    static final String idQ = "9"; //Req_ID sent to the server to get questions
    static final String idA = "10"; //Req_ID sent to the server to get answers
    /**
     * Reassigned by each error listener just before it is shown.
     */
    Snackbar snackbar;
    /**
     * Supplies the base URL section and the GUID sent with every request.
     */
    SessionManagement session;
    ConnectionDetector connectionDetector;
    //define layout (fragment_voting.xml) design views object
    View rootView, votingFragmentLayout;
    /**
     * Background image that stays visible until createView displays a non-empty list.
     */
    ImageView imgBG;

    /**
     * Application context set in onCreate; the worker threads and openSQL open the database
     * through it.
     */
    Context context;


    //-------------------------------- DATABASE -------------------//
    static final String DB_NAME = "std_mng.db";
    /**
     * SQL strings built by the SQLQuestion and SQLAnswer helpers; the insert strings are also
     * written from the worker threads.
     */
    String queryQuestionInsert,queryQuestionDelete, queryQuestionSelect;
    String queryAnswerInsert, queryAnswerDelete;
    /**
     * Shared handle, opened in onCreate and closed after each use, so every user calls openSQL
     * before touching it.
     */
    SQLiteDatabase database;
    /**
     * Current question list; the click listener indexes into it by adapter position, so it must be
     * the same list that was handed to the adapter.
     */
    ArrayList<Qu> quArrayList;
    Qu qu;
    /**
     * Parsed answers; they are only written to SQL and are not displayed by this fragment.
     */
    ArrayList<An> anArrayList;
    An an;
    /**
     * Cursor used only in getQuestionsFromSQL, which closes it after reading.
     */
    Cursor rows;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();

        session = new SessionManagement(context);

        /*
        Network Connection Checking class - checks for user Network connection
         */
        connectionDetector = new ConnectionDetector(context);

        // Built with the activity rather than the application context, because a dialog needs an
        // activity window to show in.
        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        pDialog.setCancelable(false);

        //-------------Create database to store questions & answers ------------------//
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_voting, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10);

        imgBG = (ImageView) rootView.findViewById(R.id.imgBG);

        votingFragmentLayout = (View) rootView.findViewById(R.id.VotingFragment);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        // Item changes do not resize the RecyclerView itself, which lets it skip a full layout
        // pass.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        swipe_refresh_layout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Colours the refresh spinner cycles through while it is active.
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);

        // Any exception thrown while attaching the listener is swallowed, and the initial load
        // below still runs.
        try{
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh repeats the initial load: online it fetches both lists; offline it
                    // reloads the cached questions, which also stops the spinner.
                    if(connectionDetector.isConnectingToInternet()) {
                        getQuestions();
                        getAnswers();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        getQuestionsFromSQL();
                    }
                }
            });
        }catch (Exception e){}

        // Questions are requested before answers, but the two responses can arrive in either
        // order.
        if (connectionDetector.isConnectingToInternet()) {
            getQuestions();
            getAnswers();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            getQuestionsFromSQL();
        }

        return rootView;
    }

    /**
     * These are declared here but assigned in onCreateView and createView, before any callback
     * reads them.
     */
    SwipeRefreshLayout swipe_refresh_layout;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    CardQuestionAdapter cardQuestionAdapter;
    ScaleInAnimatorAdapter animatorAdapter;
    CardViewTouchListener touchListener;


    /**
     * Builds a new adapter on each call instead of updating the old one, so every load replaces
     * the whole list, wrapped in ScaleInAnimatorAdapter.
     */
    private void createView(List<Qu> quList){
        cardQuestionAdapter = new CardQuestionAdapter(getActivity(), quList);
        animatorAdapter = new ScaleInAnimatorAdapter(cardQuestionAdapter, recyclerView);
        recyclerView.setAdapter(animatorAdapter);

        // One listener per list: the one an earlier load added goes first.
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener = new CardViewTouchListener(context,
                recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // open the answers screen for the selected question
                Qu qu = quArrayList.get(position);
                // Passes the question's title and ID under the keys question and quesID.
                Intent intent = new Intent(getContext(), AnswerActivity.class);
                intent.putExtra("question", qu.getTitle());
                intent.putExtra("quesID", qu.getID());
                startActivity(intent);
                // The slide transition must follow startActivity to apply to that launch.
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // The image is only ever hidden here; with zero items its visibility is left as it was.
        if (cardQuestionAdapter.getItemCount() != 0)
            imgBG.setVisibility(View.INVISIBLE);
    }


    // Get questions from server url
    private void getQuestions() {
        // Showing progress dialog before making http request
        if (swipe_refresh_layout.isRefreshing())
            hideDialog();
        else
            showDialog();

        // POSTs to the session's section plus GET_REQ; getParams adds the GUID and Req_ID 9, while
        // the same URL with Req_ID 10 returns answers. The dialog was hidden just above during a
        // swipe, since the spinner already shows progress.
        StringRequest getReq = new StringRequest(Request.Method.POST,
                session.getSECTION() + RequestURL.GET_REQ,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Both progress indicators stop on any response, whatever its content.
                        hideDialog();
                        swipe_refresh_layout.setRefreshing(false);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // A status other than true, or any exception below, makes the screen
                            // fall back to the cached questions.
                            if (jsonObject.getBoolean("status") == true) {
                                queryQuestionDelete = SQLQuestion.onTableDelete();
                                // openSQL comes first because an earlier callback may have closed
                                // the shared handle; the table is emptied so that
                                // setQuestionsToSQL can insert the fresh rows.
                                openSQL();database.execSQL(queryQuestionDelete);

                                // Each element of data is an object with Content, Date and ID
                                // fields.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                                quArrayList = new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject data = jsonArray.getJSONObject(i);

                                    qu = new Qu();
                                    qu.setTitle(data.getString("Content"));
                                    qu.setDate(data.getString("Date"));
                                    qu.setID(data.getString("ID"));
                                    quArrayList.add(qu);
                                }
                                // The list is shown at once; writing it to the database happens
                                // afterwards on a worker thread.
                                createView(quArrayList);

                                setQuestionsToSQL(jsonArray);

                            } else {
                                getQuestionsFromSQL();
                            }
                        } catch (Exception e) {
                            getQuestionsFromSQL();

                        }
                        // closeSQL checks isOpen, so a handle already closed by
                        // getQuestionsFromSQL is left as it is.
                        closeSQL();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The cached questions are shown on any failure, and this call also stops the
                // swipe spinner.
                getQuestionsFromSQL();
                hideDialog();

                // Network, no-connection and timeout failures show the no_net text; server, auth,
                // parse and other failures show the generic error text.
                if (error instanceof NetworkError) {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ServerError) {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.error, Snackbar.LENGTH_SHORT);
                } else if (error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.error, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ParseError) {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.error, Snackbar.LENGTH_SHORT);
                } else if (error instanceof NoConnectionError) {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof TimeoutError) {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();



            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form parameters of the POST body.
                Map<String, String> map = new HashMap<String, String>();
                map.put("GUID", session.getGUID());
                map.put("Req_ID", idQ);

                return map;
            }
        };

        // Queued on the app-wide Volley queue under the tag vote.
        AppController.getInstance().addToRequestQueue(getReq, "vote");
    }



    /**
     * Mirrors getQuestions with Req_ID 10, but nothing is shown on success and there is no
     * fallback: a false status or an exception only leaves the handle to be closed.
     */
    private void getAnswers(){

        // Showing progress dialog before making http request
        if (swipe_refresh_layout.isRefreshing())
            hideDialog();
        else
            showDialog();

        StringRequest getAnsReq = new StringRequest(Request.Method.POST,
                session.getSECTION() + RequestURL.GET_REQ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        hideDialog();

                        swipe_refresh_layout.setRefreshing(false);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("status") == true) {
                                queryAnswerDelete = SQLAnswer.onTableDelete();
                                // The answer table is emptied on the main thread before the worker
                                // thread refills it.
                                openSQL();database.execSQL(queryAnswerDelete);

                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                                anArrayList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    an = new An();
                                    an.setContent(data.getString("Content"));
                                    an.setQuestions_ID(data.getString("Questions_ID"));
                                    an.setID(data.getString("ID"));
                                    // Every answer starts unchecked, matching the "0" stored by
                                    // setAnswersToSQL.
                                    an.setChecked(false);
                                    anArrayList.add(an);
                                }
                                setAnswersToSQL(jsonArray);
                            }

                        }catch (Exception e){

                        }
                        closeSQL();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only the dialog is hidden here; the swipe spinner is not stopped by this
                // listener.
                hideDialog();

                if (error instanceof NetworkError) {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ServerError) {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.error, Snackbar.LENGTH_SHORT);
                } else if (error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.error, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ParseError) {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.error, Snackbar.LENGTH_SHORT);
                } else if (error instanceof NoConnectionError) {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof TimeoutError) {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(votingFragmentLayout, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();


            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("GUID", session.getGUID());
                map.put("Req_ID", idA);

                return map;
            }
        };

        // Queued on the shared queue under the tag answers.
        AppController.getInstance().addToRequestQueue(getAnsReq, "answers");
    }

    private void getQuestionsFromSQL(){
        try {
            queryQuestionSelect = SQLQuestion.onTableSelect();
            openSQL();
            // Rows are read by position: column 1 is the ID, 2 the title and 3 the date, so this
            // depends on the table layout defined in SQLQuestion.
            rows = database.rawQuery(queryQuestionSelect, null);
            quArrayList = new ArrayList<Qu>();

            // On an empty table moveToFirst is false, so an empty list is shown and the background
            // image stays visible.
            if (rows.moveToFirst()) {
                do {
                    qu = new Qu();
                    qu.setTitle(rows.getString(2));
                    qu.setDate(rows.getString(3));
                    qu.setID(rows.getString(1));
                    quArrayList.add(qu);
                } while (rows.moveToNext());
            }
            // The spinner is stopped here because this method is the offline and error path, where
            // no response callback stops it.
            swipe_refresh_layout.setRefreshing(false);
            rows.close();
            closeSQL();

            // The database is closed before createView, since building the view does not need it.
            createView(quArrayList);

        }catch (Exception e){

        }

    }

    /**
     * Inserts run on a new thread so that large lists do not block the UI; each row has its own
     * try, so one bad row is skipped and the rest are still stored.
     */
    private void setQuestionsToSQL(final JSONArray jsonArray){
        try{

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Its own handle: the main thread closes the shared one while this runs.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        try {
                            JSONObject data = jsonArray.getJSONObject(i);
                            queryQuestionInsert = SQLQuestion.onTableInsert(data.getString("ID"), data.getString("Content"),
                                    data.getString("Date"));
                            database.execSQL(queryQuestionInsert);
                        }catch (Exception e){

                        }
                    }
                    // Only this thread's own handle is closed; the shared database field is not
                    // touched.
                    database.close();
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }catch (Exception e){

        }
    }
    /**
     * Same pattern as setQuestionsToSQL, storing each answer with "0" as its checked value.
     */
    private void setAnswersToSQL(final JSONArray jsonArray){
        try{

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Its own handle: the main thread closes the shared one while this runs.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        try {
                            JSONObject data = jsonArray.getJSONObject(i);
                            // Arguments are passed in the order Content, Questions_ID, ID and
                            // checked flag, as SQLAnswer.onTableInsert expects them.
                            queryAnswerInsert = SQLAnswer.onTableInsert(data.getString("Content"),
                                    data.getString("Questions_ID"), data.getString("ID"), "0");
                            database.execSQL(queryAnswerInsert);
                        }catch (Exception e){

                        }
                    }

                    database.close();
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }catch (Exception e){

        }
    }

    /*
     @openSQL opens the database where the data is stored
     @closeSQL closes the database
     */
    private void openSQL(){
        // Reopens only when closed, so repeated calls before a closeSQL reuse the same handle.
        if (!database.isOpen())
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }
    private void closeSQL(){
        // The isOpen guard makes a second close, such as after getQuestionsFromSQL, do nothing.
        if (database.isOpen())
            database.close();
    }

    /*
     * Methods for showing Progress Dialog
     * showDialog() ->shows dialog
     * hideDialog() -> hides dialog
     * */
    private void showDialog() {
        // Both requests call this, and the guard keeps the second call from showing the dialog
        // twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // The first response to arrive dismisses the dialog, and later calls find it already
        // hidden and do nothing.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
