/*
 * Shows a list of advice items fetched from the section's GET_REQ endpoint. It keeps a copy in the
 * local SQLite table built by SQLAdvice, and through ProcessFiles, to fall back on when offline or
 * when a request fails. A load runs each time the view is created, and again on swipe-to-refresh.
 * A network load deletes the cached table and photo files, rebuilds the list, then re-inserts rows
 * and rewrites files on background threads. The shared database field is opened and closed around
 * each load, and NENArrayList holds the list the tap handler reads.
 */
package com.lanmedex.bnatfollowapp.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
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
import com.lanmedex.bnatfollowapp.Activity.ContentImageActivity;
import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.UI.Animation.ScaleInAnimatorAdapter;
import com.lanmedex.bnatfollowapp.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.bnatfollowapp.adapter.AppController;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.CardViewAdapter;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.CardViewTouchListener;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.ClickListener;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.DividerItemDecoration;
import com.lanmedex.bnatfollowapp.adapter.ConnectionDetector;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.adapter.ProcessFiles;
import com.lanmedex.bnatfollowapp.adapter.RequestURL;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLAdvice;
import com.lanmedex.bnatfollowapp.model.NEN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceFragment extends Fragment {

    /**
     * Same database file name that AccountFragment opens.
     */
    static final String DB_NAME = "std_mng.db";
    /**
     * Sent as the Req_ID form value on every advice request.
     */
    static final String id = "5";
    View rootView;
    SQLiteDatabase database;
    Cursor rows;
    String queryDataSelect, queryDataInsert, queryDataDelete;
    ConnectionDetector connectionDetector;
    DotsProgressDialog pDialog;

    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;

    CardViewAdapter cardViewAdapter;
    /**
     * Scratch object reused for each row while a list is being built.
     */
    NEN NEN;
    /**
     * The list currently shown. The tap handler indexes into it by adapter position, so it is
     * replaced together with the adapter on every load.
     */
    ArrayList<NEN> NENArrayList;
    Context context;
    SessionManagement sessionManagement;
    View adviceFragmentView;
    SwipeRefreshLayout swipe_refresh_layout;
    ImageView imgBG;
    ScaleInAnimatorAdapter animatorAdapter;
    CardViewTouchListener touchListener;
    Snackbar snackbar;
    ProcessFiles files;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context, used by openSQL, the background insert task and ProcessFiles.
        context = getActivity().getApplicationContext();

        connectionDetector = new ConnectionDetector(context);
        sessionManagement = new SessionManagement(context);

        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        pDialog.setCancelable(false);

        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        files = new ProcessFiles(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_family, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10);
        imgBG = rootView.findViewById(R.id.imgBG);
        adviceFragmentView = rootView.findViewById(R.id.AdviceFragment);

        recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        swipe_refresh_layout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_bright);

        // The try only covers registering the listener; the load itself runs when the user swipes.
        try {
            // A swipe while online reloads from the server. Offline, it shows a no_net toast and
            // rebuilds the list from the cache.
            swipe_refresh_layout.setOnRefreshListener(() -> {
                if (connectionDetector.isConnectingToInternet()) {
                    getDataFromInternet();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.no_net, Toast.LENGTH_SHORT).show();
                    getDataFromSQL();
                }
            });

        } catch (Exception ignored) {
        }

        // Same choice as on refresh, made once each time the view is created.
        if (connectionDetector.isConnectingToInternet()) {
            getDataFromInternet();
        } else {
            getDataFromSQL();
            Toast.makeText(getActivity().getApplicationContext(), R.string.no_net, Toast.LENGTH_SHORT).show();
        }

        return rootView;

    }

    private void getDataFromInternet() {

        // During a swipe the refresh spinner already shows progress, so the dialog is kept hidden
        // to avoid two indicators.
        if (!swipe_refresh_layout.isRefreshing()) {
            showDialog();
        } else {
            hideDialog();
        }

        // The URL is the stored section prefix plus GET_REQ, so the session's section must already
        // be set.
        StringRequest adviceReq = new StringRequest(Request.Method.POST, sessionManagement.getSECTION() + RequestURL.GET_REQ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both progress indicators are cleared on any reply, before parsing.
                        hideDialog();
                        swipe_refresh_layout.setRefreshing(false);
                        try {
                            JSONObject obj = new JSONObject(response);

                            if (obj.getBoolean("status")) {

                                // With a true status, the cache is cleared before the new rows
                                // arrive. Old photo files are deleted on a separate thread, and
                                // the table is emptied on the main thread.
                                queryDataDelete = SQLAdvice.onTableDelete();

                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        files.deleteFile(SQLAdvice.onTableSelectPhoto(), 2);
                                    }
                                }.start();

                                openSQL();
                                database.execSQL(queryDataDelete);

                                // "data" is a string that holds a JSON array, so it is parsed a
                                // second time. A missing key in any element throws JSONException.
                                // That ends the handler in the empty catch after the table was
                                // cleared but before the view or cache is rebuilt.
                                JSONArray array = new JSONArray(obj.getString("data"));

                                NENArrayList = new ArrayList<>();

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject data = array.getJSONObject(i);
                                    NEN = new NEN();
                                    NEN.setId(data.getString("ID"));
                                    NEN.setTitle(data.getString("Title"));
                                    NEN.setDate(data.getString("Date"));
                                    NEN.setImg(data.getString("IMG"));
                                    NEN.setContent(data.getString("Content"));

                                    NENArrayList.add(NEN);
                                }

                                // The view is built from the parsed list right away. Rows are
                                // re-inserted by an AsyncTask, and files are written on another
                                // thread.
                                createView(NENArrayList);
                                setDataToSQL(array);

                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        files.writeFile(NENArrayList, 2);
                                    }
                                }.start();

                            } else {
                                // A false status shows whatever the cache holds.
                                getDataFromSQL();
                            }
                        } catch (JSONException e) {

                        }
                        // Runs after either branch. The insert task opens its own handle, so
                        // closing this one does not stop it.
                        closeSQL();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request shows the cached list, then a snackbar chosen by error type:
                // no_net for timeout, no-connection and network errors, and error for the rest.
                getDataFromSQL();
                hideDialog();
                if (error instanceof TimeoutError || error instanceof NoConnectionError
                        || error instanceof NetworkError) {
                    snackbar = Snackbar.make(adviceFragmentView, R.string.no_net, Snackbar.LENGTH_SHORT);

                } else if (error instanceof ParseError || error instanceof ServerError
                        || error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(adviceFragmentView, R.string.error, Snackbar.LENGTH_SHORT);

                } else {
                    snackbar = Snackbar.make(adviceFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // The session's GUID and the fixed id make up the whole request body.
                params.put("GUID", sessionManagement.getGUID());
                params.put("Req_ID", id);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(adviceReq, "advice");

    }

    /**
     * Wraps the card adapter in ScaleInAnimatorAdapter and sets the wrapper, so rows are bound
     * through the animation adapter.
     */
    private void createView(List<NEN> list) {

        cardViewAdapter = new CardViewAdapter(getActivity(), list);
        animatorAdapter = new ScaleInAnimatorAdapter<>(cardViewAdapter, recyclerView);

        recyclerView.setAdapter(animatorAdapter);

        // One listener per list: the one an earlier load added goes first.
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener = new CardViewTouchListener(context, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Both callers pass NENArrayList to createView, so the tapped position matches an
                // element of this list.
                NEN cardView = NENArrayList.get(position);

                Intent intent = new Intent(getContext(), ContentImageActivity.class);
                // The image URL is section plus PHOTO_IMG_ADVICE plus the item's image name. The
                // name is also passed by itself, along with the text fields and type 2.
                intent.putExtra("img_url", sessionManagement.getSECTION() + RequestURL.PHOTO_IMG_ADVICE + cardView.getImg());
                intent.putExtra("img_name", cardView.getImg());
                intent.putExtra("news", cardView.getContent());
                intent.putExtra("date", cardView.getDate());
                intent.putExtra("title", cardView.getTitle());
                intent.putExtra("id", cardView.getId());
                intent.putExtra("type", 2);

                startActivity(intent);
                // Must follow startActivity to apply to the transition that call starts.
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // An empty list leaves imgBG as it was.
        if (cardViewAdapter.getItemCount() != 0) {
            imgBG.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inserts one row per array element through SQLAdvice.onTableInsert off the main thread. An
     * element with a missing key is skipped by the inner catch while the remaining elements are
     * still inserted.
     */
    private void setDataToSQL(final JSONArray array) {

        try {
            //using Async Task to store in Background
            @SuppressLint("StaticFieldLeak")
            AsyncTask<Void, Void, Void> backgroundTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    // Its own handle: the main thread closes the shared one while this runs.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

                    for (int i = 0; i < array.length(); i++) {

                        try {
                            JSONObject data = array.getJSONObject(i);

                            queryDataInsert = SQLAdvice.onTableInsert(data.getString("ID"), data.getString("Title"),
                                    data.getString("Date"), data.getString("Content"), data.getString("IMG"));
                            database.execSQL(queryDataInsert);

                        } catch (Exception e) {

                        }
                    }

                    database.close();

                    return null;
                }
            };

            backgroundTask.execute();
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the list from SQLAdvice.onTableSelect, reading columns by position: 1 ID, 2 Title,
     * 3 Content, 4 Date, 5 IMG. Any exception lands in the empty catch and skips the rest,
     * including stopping the refresh spinner.
     */
    private void getDataFromSQL() {

        try {
            queryDataSelect = SQLAdvice.onTableSelect();

            openSQL();
            rows = database.rawQuery(queryDataSelect, null);
            NENArrayList = new ArrayList<>();

            // moveToFirst is false on an empty table, so an empty list still reaches createView.
            if (rows.moveToFirst()) {
                do {

                    NEN = new NEN();
                    NEN.setId(rows.getString(1));
                    NEN.setTitle(rows.getString(2));
                    NEN.setDate(rows.getString(4));
                    NEN.setImg(rows.getString(5));
                    NEN.setContent(rows.getString(3));

                    NENArrayList.add(NEN);

                } while (rows.moveToNext());
            }

            swipe_refresh_layout.setRefreshing(false);
            // The cursor is closed before the database handle it came from.
            rows.close();
            closeSQL();
            createView(NENArrayList);

        } catch (Exception e) {

        }
    }

    /**
     * closeSQL runs after every load, so each load reopens here, replacing the handle opened in
     * onCreate.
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

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Guarded because both the success and error paths call this, sometimes when the dialog was
     * never shown during a swipe.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
