/*
 * Shows the list of quiz notices using the same fetch, cache and seen-report flow as LateFragment,
 * with its own table queries, request ids and a blocking progress dialog. On create, a connection
 * check picks either a Volley POST or a read of the local table. A successful reply clears the
 * table, renders the rows, sends a seen report per row and stores the rows again in the
 * background. Failures of any kind redraw from the table. The dialog is shown only for loads not
 * started by a pull gesture, and every response path dismisses it.
 */
package com.lanmedex.bnatfollowapp.Tabs;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.UI.Animation.ScaleInAnimatorAdapter;
import com.lanmedex.bnatfollowapp.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.bnatfollowapp.adapter.AppController;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.CardAdapter;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.DividerItemDecoration;
import com.lanmedex.bnatfollowapp.adapter.ConnectionDetector;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.adapter.RequestURL;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLQuiz;
import com.lanmedex.bnatfollowapp.model.ALBTEMV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizFragment extends Fragment {


    @SuppressWarnings("FieldCanBeLocal")
    RecyclerView.LayoutManager layoutManager;
    @SuppressWarnings("FieldCanBeLocal")
    ScaleInAnimatorAdapter animatorAdapter;
    @SuppressWarnings("FieldCanBeLocal")
    CardAdapter cardAdapter;
    @SuppressWarnings("FieldCanBeLocal")
    String queryQuizSelect, queryQuizDelete, queryQuizInsert;
    /**
     * Shared handle opened in onCreate, reopened by openSQL and released by closeSQL.
     */
    SQLiteDatabase database;
    Cursor rows;
    SessionManagement sessionManagement;
    ArrayList<ALBTEMV> ALBTEMVArrayList;

    View quizFragmentView;
    Snackbar snackbar;

    Activity activity;
    /**
     * Non-cancelable, so the user cannot dismiss it while a non-pull fetch is pending.
     */
    DotsProgressDialog pDialog;
    Context context;
    ALBTEMV ALBTEMV;
    ConnectionDetector connectionDetector;
    ImageView imgBG;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipe_refresh_layout;
    /**
     * sId is sent as IntentID with each seen report, and id as Req_ID with the fetch. Both differ
     * from the values LateFragment uses.
     */
    static final String DB_NAME = "std_mng.db", sId = "3", id = "4";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        context = activity.getApplicationContext();
        connectionDetector = new ConnectionDetector(context);
        sessionManagement = new SessionManagement(context);
        // Built with the activity rather than the application context, because a dialog needs a
        // window to attach to.
        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        pDialog.setCancelable(false);
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);
        activity = getActivity();
        imgBG = (ImageView) view.findViewById(R.id.imgBG);
        quizFragmentView = view.findViewById(R.id.QuizFragment);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);

        // A pull repeats the connectivity choice. When offline, it shows the toast and reloads
        // from the table without the dialog.
        try {
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (connectionDetector.isConnectingToInternet()) {
                        getDataFromInternet();

                    } else {
                        Toast.makeText(QuizFragment.this.getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        getDataFromSQL();
                    }
                }
            });
        } catch (Exception e) {
        }
        // Runs on every view creation, so returning to this tab fetches again or rereads the
        // cache.
        if (connectionDetector.isConnectingToInternet()) {
            getDataFromInternet();
        } else {
            Toast.makeText(QuizFragment.this.getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            getDataFromSQL();
        }

        return view;
    }


    /**
     * Enqueues one request per call from a new thread. Both callbacks are empty, so a failed
     * report is dropped silently.
     */
    private void sendSeen(final String rowID) {
        Thread thread = new Thread() {

            public void run() {
                super.run();
                StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST
                        , sessionManagement.getSECTION() + RequestURL.SEEN, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("UID", sessionManagement.getGUID());
                        params.put("IntentID", sId);
                        params.put("RID", rowID);


                        return params;
                    }
                };
                // Adding request to volley request queue
                AppController.getInstance().addToRequestQueue(strReq);
            }
        };
        thread.start();

    }

    /**
     * A pull already shows the refresh spinner, so the dialog is shown only for the initial load.
     * The request itself is queued, and all result handling runs later on the main thread.
     */
    private void getDataFromInternet() {
        if (swipe_refresh_layout.isRefreshing()) {
            hideDialog();
        } else {
            showDialog();
        }
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST
                , sessionManagement.getSECTION() + RequestURL.GET_REQ, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Dismissing the dialog and stopping the spinner before parsing clears both even
                // when the JSON handling below fails.
                hideDialog();
                swipe_refresh_layout.setRefreshing(false);
                try {

                    JSONObject jObj = new JSONObject(response);
                    // Status false uses the cached rows.
                    if (jObj.getBoolean("status")) {
                        queryQuizDelete = SQLQuiz.onTableDelete();

                        // The handle may have been closed by a previous load, so it is reopened
                        // before the delete.
                        openSQL();
                        // The delete runs before parsing. A parse failure further down then reads
                        // back whatever the table still holds.
                        database.execSQL(queryQuizDelete);
                        String data = jObj.getString("data");
                        // "data" is JSON text inside the reply and is parsed again into the array.
                        // Each element needs MSG, Date and ID, or the loop aborts with a
                        // JSONException.
                        JSONArray jsonArray = new JSONArray(data);
                        ALBTEMVArrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ALBTEMV = new ALBTEMV();

                            ALBTEMV.setTitle(jsonObject.getString("MSG"));

                            ALBTEMV.setDate(jsonObject.getString("Date"));

                            // One thread and one request per row, sent before the list is drawn.
                            sendSeen(jsonObject.getString("ID"));


                            ALBTEMVArrayList.add(ALBTEMV);
                        }
                        createView(ALBTEMVArrayList);

                        // Unlike LateFragment, the shared handle is still open here. The
                        // background insert opens its own handle, and the closeSQL call below then
                        // releases the shared one.
                        setDataToSQL(jsonArray);

                    } else {
                        getDataFromSQL();
                    }
                } catch (JSONException ex) {
                    getDataFromSQL();
                }
                // Does nothing if getDataFromSQL already closed the handle, because closeSQL
                // checks isOpen first.
                closeSQL();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Draws the cache, then dismisses the dialog. Network-type errors get no_net, and
                // the other branches both show the generic error message.
                getDataFromSQL();
                hideDialog();
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    snackbar = Snackbar.make(quizFragmentView, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ParseError || error instanceof ServerError || error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(quizFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(quizFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("GUID", sessionManagement.getGUID());
                params.put("Req_ID", id);

                return params;
            }
        };
        // Tagged "quiz" in the shared request queue.
        AppController.getInstance().addToRequestQueue(strReq, "quiz");
    }


    /**
     * The animator wraps the card adapter and takes its place on the RecyclerView. The background
     * image is hidden only when there is at least one card and is never shown again here.
     */
    private void createView(List<ALBTEMV> list) {
        cardAdapter = new CardAdapter(getActivity(), list);
        recyclerView.setAdapter(cardAdapter);

        animatorAdapter = new ScaleInAnimatorAdapter<>(cardAdapter, recyclerView);
        recyclerView.setAdapter(animatorAdapter);

        if (cardAdapter.getItemCount() != 0) {
            imgBG.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the fetched rows one element at a time on a background thread. An element that throws
     * is skipped and the rest are still inserted.
     */
    private void setDataToSQL(final JSONArray jsonArray) {
        try {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Its own handle: the main thread closes the shared one while this runs.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            // queryQuizInsert is a field, so it is written from the background
                            // thread.
                            queryQuizInsert = SQLQuiz.onTableInsert(jsonObj.getString("MSG"),
                                    jsonObj.getString("Date"));
                            database.execSQL(queryQuizInsert);
                        } catch (Exception e) {
                        }
                    }
                    database.close();
                    return null;
                }
            };
            task.execute();
        } catch (Exception e) {
        }
    }


    /**
     * Rebuilds the list from the table. Column 1 becomes the title and column 2 the date. Any
     * exception is swallowed, which leaves the spinner and the old list in place.
     */
    private void getDataFromSQL() {
        try {
            queryQuizSelect = SQLQuiz.onTableSelect();
            openSQL();
            rows = database.rawQuery(queryQuizSelect, null);
            ALBTEMVArrayList = new ArrayList<>();

            // With no rows the loop is skipped, and an empty list is still passed to createView.
            if (rows.moveToFirst()) {
                do {
                    ALBTEMV = new ALBTEMV();
                    ALBTEMV.setTitle(rows.getString(1));
                    ALBTEMV.setDate(rows.getString(2));

                    ALBTEMVArrayList.add(ALBTEMV);
                } while (rows.moveToNext());
            }

            swipe_refresh_layout.setRefreshing(false);
            rows.close();
            // The cursor is closed before the handle it reads through, and the handle is closed
            // before the view is rebuilt.
            closeSQL();
            createView(ALBTEMVArrayList);
        } catch (Exception e) {
        }
    }

    /**
     * Assigns a fresh handle to the shared field only when the current one is closed.
     */
    private void openSQL() {
        if (!database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    private void closeSQL() {
        if (database.isOpen()) {
            database.close();

        }
    }


    /**
     * The isShowing check makes repeated calls harmless.
     */
    private void showDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * Safe to call on every response path even when the dialog was never shown, as during a pull
     * refresh.
     */
    private void hideDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
