/*
 * Shows a list of note items in a RecyclerView, loaded from the server when a connection is
 * present and otherwise from a local SQLite table. A successful server reply clears the local
 * table and the cached photo files, rebuilds the list, reports each item as seen, then writes the
 * rows and files back in the background. An error reply, a false status or malformed JSON instead
 * falls back to reading the local table. The shared database handle is opened in onCreate and
 * reopened or closed by openSQL and closeSQL around each use. NENArrayList is the list that click
 * handling indexes into, so it is reassigned every time a new list is shown.
 */
package com.lanmedex.bnatfollowapp.Fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.lanmedex.bnatfollowapp.Activity.ContentTextActivity;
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
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLNote;
import com.lanmedex.bnatfollowapp.model.NEN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteFragment extends Fragment {

    Context context;
    ImageView imgBG;
    View noteView;
    ScaleInAnimatorAdapter animatorAdapter;
    CardViewTouchListener touchListener;
    CardViewAdapter cardViewAdapter;
    SwipeRefreshLayout swipe_refresh_layout;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    SessionManagement session;
    ProcessFiles files;
    ConnectionDetector connectionDetector;
    Snackbar snackbar;
    DotsProgressDialog pDialog;
    /**
     * The list most recently passed to createView; the click handler reads items from it by
     * adapter position.
     */
    ArrayList<NEN> NENArrayList;
    /**
     * Scratch item reassigned for each row while a list is being built.
     */
    NEN NEN;

    /**
     * Shared handle that closeSQL may leave closed between loads, so every use goes through
     * openSQL first.
     */
    SQLiteDatabase database;
    Cursor rows;
    String queryNoteSelect, queryNoteInsert, queryNoteDelete;

    /**
     * The same file is opened by the background insert task through its own handle.
     */
    static final String DB_NAME = "std_mng.db";
    /**
     * Sent as Req_ID in the list request.
     */
    static final String id = "7";
    /**
     * Sent as IntentID in each seen report.
     */
    static final String sId = "5";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept rather than the activity, and it backs the session,
        // connection check, file helper and reopened database handles.
        context = getActivity().getApplicationContext();
        session = new SessionManagement(context);
        connectionDetector = new ConnectionDetector(context);
        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        // Not cancelable, so the dialog stays up until hideDialog runs from a reply or error
        // callback.
        pDialog.setCancelable(false);
        files = new ProcessFiles(context);
        // Opened once here; later loads reopen it through openSQL if an earlier step closed it.
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note, container, false);
        //toolbar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10);

        imgBG = (ImageView) view.findViewById(R.id.imgBG);
        noteView = view.findViewById(R.id.NoteFragment);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        // Item size changes don't alter the RecyclerView's own size, so layout can skip
        // re-measuring it.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);
        try {
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull to refresh makes the same network-or-cache choice as the first load
                    // below.
                    if (connectionDetector.isConnectingToInternet()) {
                        getDataFromInternet();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        getDataFromSQL();
                    }
                }
            });
        } catch (Exception ignored) {
        }
        //check connection
        if (connectionDetector.isConnectingToInternet()) {
            // The first load starts as soon as the view is built, so the swipe layout and
            // RecyclerView fields must already be set above.
            getDataFromInternet();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            getDataFromSQL();
        }

        return view;
    }


    /**
     * Sends one POST for the note list and handles the reply on the main thread. During a pull to
     * refresh the swipe spinner already shows progress, so the dialog is hidden instead of shown.
     */
    private void getDataFromInternet() {
        if (swipe_refresh_layout.isRefreshing()) {
            hideDialog();
        } else {
            showDialog();
        }

        // The URL is the session's section base plus GET_REQ; the form body comes from getParams
        // below.
        StringRequest request = new StringRequest(Request.Method.POST, session.getSECTION() + RequestURL.GET_REQ, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Both progress indicators are cleared first, whatever the reply holds.
                hideDialog();
                swipe_refresh_layout.setRefreshing(false);
                try {
                    JSONObject obj = new JSONObject(s);

                    // A false status falls back to the local copy rather than clearing it.
                    if (obj.getBoolean("status")) {
                        //delete old Data
                        queryNoteDelete = SQLNote.onTableDelete();
                        // Cached photo files are removed on a worker thread so the reply handler
                        // isn't blocked by file work.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                files.deleteFile(SQLNote.onTableSelectPhoto(), 1);
                            }
                        }.start();
                        // The handle may have been closed by an earlier load, so it is reopened
                        // before the delete.
                        openSQL();
                        database.execSQL(queryNoteDelete);

                        // The data field holds the array as a string, so it is parsed in a second
                        // step.
                        String dataString = obj.getString("data");
                        JSONArray dataArray = new JSONArray(dataString);
                        NENArrayList = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonObject = dataArray.getJSONObject(i);
                            NEN = new NEN();
                            NEN.setId(jsonObject.getString("ID"));
                            NEN.setTitle(jsonObject.getString("MSG"));
                            NEN.setDate(jsonObject.getString("Date"));
                            NEN.setImg(jsonObject.getString("IMG"));
                            //check seen
                            sendSeen(jsonObject.getString("ID"));
                            NENArrayList.add(NEN);
                        }

                        //create View
                        createView(NENArrayList);

                        //set data to SQL db
                        setDataToSQL(dataArray);

                        //Save files
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // Files are written from NENArrayList on a worker thread after the
                                // view is built.
                                files.writeFile(NENArrayList, 4);
                            }
                        }.start();


                    } else {
                        getDataFromSQL();
                    }


                } catch (JSONException e) {
                    // Malformed JSON shows the cached list, which may still be the full one if the
                    // delete above had not yet run.
                    getDataFromSQL();
                }
                // If getDataFromSQL already closed the handle, the isOpen check in closeSQL makes
                // this a no-op.
                closeSQL();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The cached list is shown first, then a short snackbar: a timeout or connection
                // failure shows no_net, every other error shows the generic error text.
                getDataFromSQL();
                hideDialog();
                if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError
                        || volleyError instanceof NetworkError) {
                    snackbar = Snackbar.make(noteView, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (volleyError instanceof ParseError || volleyError instanceof ServerError
                        || volleyError instanceof AuthFailureError) {
                    snackbar = Snackbar.make(noteView, R.string.error, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(noteView, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The request carries the session GUID and the fixed request id.
                Map<String, String> params = new HashMap<String, String>();
                params.put("GUID", session.getGUID());
                params.put("Req_ID", id);

                return params;
            }
        };
        // Tagged note in the shared request queue.
        AppController.getInstance().addToRequestQueue(request, "note");
    }

    /**
     * Wraps a fresh card adapter in a scale-in animator adapter, swaps the item touch listener and
     * hides the empty-state image when there are items. Both callers pass NENArrayList, which
     * keeps the click lookup below in step with what is shown.
     */
    private void createView(List<NEN> list) {
        cardViewAdapter = new CardViewAdapter(getActivity(), list);
        animatorAdapter = new ScaleInAnimatorAdapter<>(cardViewAdapter, recyclerView);
        recyclerView.setAdapter(animatorAdapter);
        // One listener per list: the one an earlier load added goes first.
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener = new CardViewTouchListener(context, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Uses the field, not the list parameter, so a click reads whichever list was
                // loaded last.
                final NEN n = NENArrayList.get(position);
                // An image value of the text null marks a text-only note, which opens
                // ContentTextActivity instead of the image screen.
                if (!n.getImg().equals("null")) {
                    Intent intent = new Intent(getContext(), ContentImageActivity.class);
                    // For example, an item with image a.jpg loads section + PHOTO_IMG_NOTE +
                    // a.jpg, and the bare name is passed alongside it with type 4.
                    intent.putExtra("img_url", session.getSECTION()
                            + RequestURL.PHOTO_IMG_NOTE + n.getImg());
                    intent.putExtra("img_name", n.getImg());
                    intent.putExtra("date", n.getDate());
                    intent.putExtra("title", n.getTitle());
                    intent.putExtra("id", n.getId());
                    intent.putExtra("type", 4);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                } else {
                    Intent intent = new Intent(getContext(), ContentTextActivity.class);
                    intent.putExtra("date", n.getDate());
                    intent.putExtra("title", n.getTitle());
                    intent.putExtra("id", n.getId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // The background image is only ever hidden here; an empty list leaves its visibility
        // unchanged.
        if (cardViewAdapter.getItemCount() != 0) {
            imgBG.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inserts every item of the reply into the note table on an AsyncTask, one statement per row.
     */
    private void setDataToSQL(final JSONArray jsonArray) {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Its own handle: the main thread closes the shared one while this runs.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    // A row that lacks a field or fails to insert is skipped, and the loop goes on
                    // with the rest.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        try {
                            JSONObject _jsonObject = jsonArray.getJSONObject(j);
                            queryNoteInsert = SQLNote.onTableInsert(_jsonObject.getString("ID"),
                                    _jsonObject.getString("MSG"), _jsonObject.getString("Date"), _jsonObject.getString("IMG"));
                            database.execSQL(queryNoteInsert);
                        } catch (Exception ignore) {
                        }
                    }
                    // Only this task's own handle is closed here; the shared field is untouched.
                    database.close();
                    return null;
                }
            }.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds NENArrayList from the local note table and shows it. Columns 1 to 4 map to id,
     * title, date and image; column 0 is not read. Any exception is swallowed, which leaves the
     * earlier list on screen.
     */
    private void getDataFromSQL() {
        try {
            queryNoteSelect = SQLNote.onTableSelect();
            openSQL();
            rows = database.rawQuery(queryNoteSelect, null);
            NENArrayList = new ArrayList<>();
            if (rows.moveToFirst()) {
                do {
                    NEN = new NEN();
                    NEN.setId(rows.getString(1));
                    NEN.setTitle(rows.getString(2));
                    NEN.setDate(rows.getString(3));
                    NEN.setImg(rows.getString(4));
                    NENArrayList.add(NEN);
                } while (rows.moveToNext());
            }
            // Clears the swipe spinner on the cache path, which the network reply handler would
            // otherwise do.
            swipe_refresh_layout.setRefreshing(false);
            rows.close();
            closeSQL();

            createView(NENArrayList);

        } catch (Exception ignore) {
        }

    }

    /**
     * Fires one POST marking a row as seen, carrying UID, IntentID and RID; its reply and any
     * error are ignored.
     */
    private void sendSeen(final String rowID) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                StringRequest request = new StringRequest(Request.Method.POST, session.getSECTION() + RequestURL.SEEN, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("UID", session.getGUID());
                        params.put("IntentID", sId);
                        params.put("RID", rowID);
                        return params;
                    }
                };
                AppController.getInstance().addToRequestQueue(request);
            }
        }.start();

    }

    /*----------------------------------------------------------*/
    private void openSQL() {
        // Reopens the file only when the shared handle is closed, so repeated calls don't leak
        // handles.
        if (!database.isOpen())
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    /**
     * The isOpen guard makes repeated calls safe, as happens when a fallback load runs inside the
     * reply handler.
     */
    private void closeSQL() {
        if (database.isOpen())
            database.close();
    }

    /*----------------------------------------------------------*/
    private void showDialog() {
        // The guards keep show and dismiss from being repeated on a dialog already in that state.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


}
