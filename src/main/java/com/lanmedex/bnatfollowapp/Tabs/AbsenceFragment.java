/*
 * Shows a list of absence messages for the signed-in session in a RecyclerView. It prefers a POST
 * to the server and falls back to the absence table in std_mng.db. A successful response clears
 * the table, builds ALBTEMV items for the adapter, sends a seen request for each row and refills
 * the table in the background. A false status, bad JSON or a network error loads the cached rows
 * instead. The same load runs on each view creation and on pull-to-refresh, choosing the network
 * or the cache by connectivity, and a single database field is opened and closed around each use.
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
import com.android.volley.Request;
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
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLAbsence;
import com.lanmedex.bnatfollowapp.model.ALBTEMV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Lists absence records, loaded from the server or from the local SQL cache. */


public class AbsenceFragment extends Fragment {

    View absenceView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    CardAdapter cardAdapter;
    ScaleInAnimatorAdapter animatorAdapter;
    ConnectionDetector connectionDetector;
    SessionManagement sessionManagement;
    /**
     * Built from SQLAbsence just before each use.
     */
    String queryAbsenceSelect, queryAbsenceInsert, queryAbsenceDelete;
    SwipeRefreshLayout swipe_refresh_layout;
    DotsProgressDialog pDialog;
    Snackbar snackbar;
    ALBTEMV ALBTEMV;
    ArrayList<ALBTEMV> ALBTEMVArrayList;
    /**
     * Shared handle opened in onCreate and closed after each load; openSQL reopens it before the
     * next use.
     */
    SQLiteDatabase database;
    Cursor rows;
    ImageView imgBG;
    /**
     * id is sent as Req_ID on the list request, and sId as IntentID on each seen request.
     */
    static final String DB_NAME = "std_mng.db", id = "1", sId = "1";
    Context context;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so fields such as database and
        // sessionManagement outlive the views rebuilt in onCreateView.
        setRetainInstance(true);
        activity = getActivity();
        // The application context is used for the layout manager, connectivity checks, the session
        // and reopening the database.
        context = getActivity().getApplicationContext();
        connectionDetector = new ConnectionDetector(context);
        sessionManagement = new SessionManagement(context);
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_absence, container, false);
        // Made with each view: this fragment is retained, and the dialog must belong to the
        // activity that shows it now.
        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        pDialog.setCancelable(false);
        this.imgBG = (ImageView) view.findViewById(R.id.imgBG);

        this.absenceView = view.findViewById(R.id.AbsenceFragment);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        this.swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);
        try {
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // An offline refresh shows a toast and redisplays the cache, which also stops
                    // the spinner.
                    if (connectionDetector.isConnectingToInternet()) {
                        getDataFromInternet();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        getDataFromSQL();
                    }


                }
            });
        } catch (final Exception ignore) {

        }
        // The initial load runs on every view creation, including after the retained fragment's
        // views are rebuilt.
        if (connectionDetector.isConnectingToInternet()) {
            getDataFromInternet();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            getDataFromSQL();
        }

        return view;
    }

    private void getDataFromInternet() {
        // The dialog is shown only for loads not started by a swipe; during a pull-to-refresh the
        // swipe spinner is the indicator.
        if (swipe_refresh_layout.isRefreshing()) {
            hideDialog();
        } else {
            showDialog();
        }

        // POSTs to the session's section base URL plus GET_REQ under the tag absence; Volley
        // delivers both callbacks on the main thread.
        final StringRequest absenceReq = new StringRequest(Request.Method.POST, sessionManagement.getSECTION() + RequestURL.GET_REQ, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                swipe_refresh_layout.setRefreshing(false);
                try {
                    final JSONObject AbsenceObj = new JSONObject(response);
                    boolean status = AbsenceObj.getBoolean("status");
                    // Only a true status replaces the cache; the delete runs first, so once
                    // setDataToSQL finishes the table holds just this response's rows.
                    if (status) {
                        queryAbsenceDelete = SQLAbsence.onTableDelete();
                        openSQL();
                        database.execSQL(queryAbsenceDelete);
                        final String arr = AbsenceObj.getString("data");
                        final JSONArray jsonArray = new JSONArray(arr);
                        ALBTEMVArrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject absenceData = jsonArray.getJSONObject(i);
                            ALBTEMV = new ALBTEMV();
                            ALBTEMV.setTitle(absenceData.getString("MSG"));
                            ALBTEMV.setDate(absenceData.getString("Date"));
                            // One seen request per row ID, sent while the items are built.
                            sendSeen(absenceData.getString("ID"));
                            ALBTEMVArrayList.add(ALBTEMV);
                        }
                        // The list is shown from the parsed items at once; the table is refilled
                        // afterwards in the background.
                        createView(ALBTEMVArrayList);
                        setDataToSQL(jsonArray);
                    } else {
                        // A false status or a missing field (JSONException) falls back to the
                        // cache, which closes the shared database itself.
                        getDataFromSQL();
                    }
                } catch (final JSONException e) {
                    getDataFromSQL();
                }
                // Closes the shared handle after every branch; the background insert opens its own
                // handle, so it keeps running.
                closeSQL();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The cached rows are shown before the dialog is hidden; connectivity errors give
                // the no_net snackbar and every other error gives error.
                getDataFromSQL();
                hideDialog();
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    snackbar = Snackbar.make(absenceView, R.string.no_net, Snackbar.LENGTH_SHORT);

                } else if (error instanceof ServerError || error instanceof AuthFailureError || error instanceof ParseError) {
                    snackbar = Snackbar.make(absenceView, R.string.error, Snackbar.LENGTH_SHORT);

                } else {
                    snackbar = Snackbar.make(absenceView, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // GUID identifies the session; Req_ID is the fixed id constant.
                params.put("GUID", sessionManagement.getGUID());
                params.put("Req_ID", id);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(absenceReq, "absence");
    }

    private void createView(List<ALBTEMV> ALBTEMVArrayList) {
        // Each load builds a new adapter wrapped in the scale-in animator; the background image is
        // hidden once the list has at least one item, and an empty list leaves it as it is.
        cardAdapter = new CardAdapter(getActivity(), ALBTEMVArrayList);
        animatorAdapter = new ScaleInAnimatorAdapter<>(cardAdapter, recyclerView);
        recyclerView.setAdapter(animatorAdapter);
        if (cardAdapter.getItemCount() != 0) {
            this.imgBG.setVisibility(View.INVISIBLE);
        }

    }

    private void setDataToSQL(final JSONArray jsonArray) {
        try {
            // The inserts run on AsyncTask's background thread with one statement per row; a row
            // missing MSG or Date is skipped and the rest still go in.
            final AsyncTask<Void, Void, Void> setData = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Its own handle: the main thread closes the shared one while this runs.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            final JSONObject absenceData = jsonArray.getJSONObject(i);
                            queryAbsenceInsert = SQLAbsence.onTableInsert(absenceData.getString("MSG"), absenceData.getString("Date"));
                            database.execSQL(queryAbsenceInsert);
                        } catch (final Exception ignore) {
                        }
                    }
                    database.close();
                    return null;
                }
            };
            setData.execute();
        } catch (final Exception ignore) {

        }
    }

    private void sendSeen(final String rowID) {
        // Each call starts a thread only to queue a Volley request; the response and any error are
        // ignored.
        Thread t = new Thread() {

            @Override
            public void run() {
                super.run();

                final StringRequest absenceReq = new StringRequest(com.android.volley.Request.Method.POST, sessionManagement
                        .getSECTION() + RequestURL.SEEN, new Response.Listener<String>() {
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
                AppController.getInstance().addToRequestQueue(absenceReq);
            }
        };
        t.start();
    }

    private void openSQL() {
        // Reopens only when closed, so each load can use the field after an earlier closeSQL.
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
     * Reads the whole absence table, taking column 1 as the title and column 2 as the date; an
     * empty table shows an empty list, and any error, such as a missing table, is swallowed and
     * leaves the view unchanged.
     */
    private void getDataFromSQL() {
        try {
            queryAbsenceSelect = SQLAbsence.onTableSelect();
            openSQL();
            rows = database.rawQuery(queryAbsenceSelect, null);
            ALBTEMVArrayList = new ArrayList<>();
            if (rows.moveToFirst()) {
                do {
                    ALBTEMV = new ALBTEMV();
                    ALBTEMV.setTitle(rows.getString(1));
                    ALBTEMV.setDate(rows.getString(2));
                    ALBTEMVArrayList.add(ALBTEMV);
                } while (rows.moveToNext());
            }
            // Stops the swipe spinner for the refresh, fallback and error paths that end here.
            swipe_refresh_layout.setRefreshing(false);
            rows.close();
            closeSQL();
            createView(ALBTEMVArrayList);
        } catch (final Exception ignore) {

        }
    }


    private void showDialog() {
        // The guard keeps repeated calls from showing the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // The guard makes the call do nothing when the dialog is not showing, as on the swipe
        // path.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
