/*
 * Shows the user's exam list as cards, loading it from the server when a connection is detected
 * and from the local SQLite exam table otherwise. A successful server reply clears the exam table,
 * draws the cards from the reply, then refills the table on a background task. Each fetched item's
 * ID is also posted back as seen. A second request, sent alongside the exam list, refreshes the
 * marks table without touching the UI. Loads on the main thread share one database handle through
 * openSQL and closeSQL, while background writes open their own; tapping a card opens ExamActivity
 * for that item.
 */
package com.lanmedex.bnatfollowapp.Tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.lanmedex.bnatfollowapp.Activity.ExamActivity;
import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.UI.Animation.ScaleInAnimatorAdapter;
import com.lanmedex.bnatfollowapp.adapter.AppController;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.CardAdapter;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.CardViewTouchListener;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.ClickListener;
import com.lanmedex.bnatfollowapp.adapter.ConnectionDetector;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.adapter.RequestURL;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLExam;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLMark;
import com.lanmedex.bnatfollowapp.model.ALBTEMV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamFragment extends Fragment
{
//constant
    static final String id="2", rid="11", sId="4";
    /**
     * The same database file is opened by the shared handle and by each background insert task.
     */
    static final String DB_NAME = "std_mng.db";
//SQL queries
    String queryExamSelect, queryExamInsert, queryExamDelete;
    String queryMarkDelete, queryMarkInsert;
//variables
    View examFragmentView;
    Context context;
    SQLiteDatabase database;
    /**
     * Cursor kept as a field but only used inside getDataFromSQL, which closes it before
     * returning.
     */
    Cursor rows;
    /**
     * Replaced on every load; the card click handler reads it by position, so it must be the list
     * last passed to createView.
     */
    ArrayList<ALBTEMV> albtemvArrayList;
    ALBTEMV albtemv;
//support
    ConnectionDetector connectionDetector;
//UI
    Snackbar snackbar;
    ImageView imgBG;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipe_refresh_layout;
    Activity activity;
    ScaleInAnimatorAdapter animatorAdapter;
    CardViewTouchListener touchListener;
    CardAdapter cardAdapter;
    RecyclerView recyclerView;
    SessionManagement sessionManagement;

    public ExamFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity=getActivity();
        // The application context is what openSQL, the background tasks and the touch listener
        // use.
        context=activity.getApplicationContext();
        connectionDetector =new ConnectionDetector(context);
        sessionManagement=new SessionManagement(context);
        // Opened once here; closeSQL may close it later and openSQL reopens it on demand.
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_exam, container, false);
        activity=getActivity();

        imgBG=(ImageView)view.findViewById(R.id.imgBG);
        examFragmentView=view.findViewById(R.id.ExamFragment);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        swipe_refresh_layout= (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light,
                android.R.color.holo_blue_bright);
        // Any exception while registering the refresh listener is swallowed, leaving
        // pull-to-refresh without a handler.
        try
        {
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // A pull repeats the initial load choice; offline it reloads the local table
                    // and shows the no-network toast.
                    if(connectionDetector.isConnectingToInternet())
                    {
                        // The two requests run independently: only the exam list drives the cards,
                        // the marks only refill their table.
                        getDataFromInternet(); getMarks();
                    }
                    else
                    {
                        getDataFromSQL(); Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e) { }

        // First load on view creation, with the same online/offline split as a pull-to-refresh.
        if(connectionDetector.isConnectingToInternet())
        {
            getDataFromInternet(); getMarks();
        }
        else
        {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            getDataFromSQL();
        }

        return view;
    }
    /**
     * Fire-and-forget report that a row was seen: response and error are both ignored. The thread
     * only builds and enqueues the request, which the Volley queue then sends.
     */
    private void sendSeen(final String rowID)
    {
        new Thread(){
            @Override
            public void run()
            {
                super.run();

                StringRequest stringRequest=new StringRequest(Request.Method.POST, sessionManagement.getSECTION()+ RequestURL.SEEN, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) { }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) { }
                })
                {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError
                    {
                        Map<String, String> MyData = new HashMap<String, String>();
                        MyData.put("UID", sessionManagement.getGUID());
                        MyData.put("IntentID", sId);
                        MyData.put("RID", rowID);
                        return MyData;
                    }
                };
                AppController.getInstance().addToRequestQueue(stringRequest);
            }
        }.start();
    }
// JSON data
    private void getDataFromInternet(){
        // POSTs GUID and Req_ID to the session's section base plus GET_REQ. The reply is expected
        // as a JSON object with a boolean status and a data string that itself holds a JSON array
        // of objects with ID and Name.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, sessionManagement.getSECTION() + RequestURL.GET_REQ, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray jsonArray;
                JSONObject jsonObject;
                try {
                    // Stops the spinner before parsing, so it stops even when the reply is not
                    // valid JSON.
                    swipe_refresh_layout.setRefreshing(false);
                    jsonObject = new JSONObject(response);
                    // A false status falls back to the rows already stored locally.
                    if (jsonObject.getBoolean("status")) {
                        queryExamDelete = SQLExam.onTableDelete();
                        // The delete runs on the shared handle now, while the inserts run later on
                        // a separate handle in setDataToSQL.
                        openSQL(); database.execSQL(queryExamDelete);
                        String data = jsonObject.getString("data");
                        jsonArray = new JSONArray(data);
                        albtemvArrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The top-level object is no longer needed, so the variable is reused
                            // for each array item.
                            jsonObject = jsonArray.getJSONObject(i);
                            albtemv = new ALBTEMV();
                            albtemv.setID(jsonObject.getString("ID"));
                            // One seen request is queued per item, so a reply with five items
                            // sends five reports.
                            sendSeen(jsonObject.getString("ID"));
                            albtemv.setTitle(jsonObject.getString("Name"));
                            albtemvArrayList.add(albtemv);
                        }
                        // Cards are drawn from the parsed list before the rows are written, so the
                        // UI does not wait on the inserts.
                        createView(albtemvArrayList);
                        setDataToSQL(jsonArray);
                    } else { getDataFromSQL(); }
                } catch (JSONException e) { getDataFromSQL(); }
                // Runs on every path; closeSQL checks isOpen, so it does nothing when
                // getDataFromSQL has already closed the handle.
                closeSQL();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // fall back to the locally stored data
                getDataFromSQL();
                // Timeout, no-connection and network errors show the no-network message; every
                // other error class shows the generic error message. Local data is loaded first in
                // all cases.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    snackbar=Snackbar.make(examFragmentView, R.string.no_net , Snackbar.LENGTH_SHORT);
                }
                else if (error instanceof ParseError || error instanceof ServerError || error instanceof AuthFailureError) {
                    snackbar=Snackbar.make(examFragmentView, R.string.error , Snackbar.LENGTH_SHORT);
                }else
                    snackbar=Snackbar.make(examFragmentView, R.string.error , Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("GUID", sessionManagement.getGUID());
                MyData.put("Req_ID",id);
                return MyData;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest,"exam");
    }
    /**
     * Same endpoint as the exam list but with Req_ID set to rid. On a true status it empties the
     * marks table and refills it in the background; every failure is ignored and the spinner is
     * left alone.
     */
    private void getMarks(){
        StringRequest stringRequest=new StringRequest(Request.Method.POST, sessionManagement.getSECTION()+RequestURL.GET_REQ, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray jsonArray;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status"))
                    {
                        queryMarkDelete = SQLMark.onTableDelete();
                        // Opens the shared handle if it was closed and leaves it open for a later
                        // closeSQL.
                        openSQL(); database.execSQL(queryMarkDelete);
                        String data = jsonObject.getString("data");
                        jsonArray = new JSONArray(data);
                        setMarksToSQL(jsonArray);
                    }
                } catch (Exception e) { }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put("GUID", sessionManagement.getGUID());
                MyData.put("Req_ID", rid);
                return MyData;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest,"marks");
    }
    private void createView(List<ALBTEMV> list) {
        cardAdapter=new CardAdapter(getActivity(),list);
        animatorAdapter=new ScaleInAnimatorAdapter<>(cardAdapter, recyclerView);
        // The animated wrapper is set here, but the plain adapter set at the end of this method
        // replaces it.
        recyclerView.setAdapter(animatorAdapter);

        // One listener per list: the one an earlier load added goes first.
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener = new CardViewTouchListener(context, recyclerView, new ClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Position indexes albtemvArrayList, the list every caller passes in, so tapping
                // the third card (position 2) opens the third item's title and ID.
                ALBTEMV albtemv=albtemvArrayList.get(position);
                Intent intent=new Intent(getContext(),ExamActivity.class);
                intent.putExtra("title",albtemv.getTitle());
                intent.putExtra("ID",albtemv.getID());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

            @Override
            public void onLongClick(View v, final int position) { }
        }));
        recyclerView.setAdapter(cardAdapter);
        // The background image is only ever hidden here, never shown again, so an empty reload
        // after a non-empty one leaves it hidden.
        if (cardAdapter.getItemCount() != 0){
            imgBG.setVisibility(View.INVISIBLE);
        }
    }
// SQL
    private void setDataToSQL(final JSONArray jsonArray) {
        try {
            // Each item is inserted in its own try, so one item with a missing field is skipped
            // and the rest are still stored.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Its own handle: the main thread closes the shared one while this runs.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // The third insert value is always an empty string for rows written
                            // from the server reply.
                            queryExamInsert = SQLExam.onTableInsert(jsonObject.getString("ID"), jsonObject.getString("Name"), "");
                            database.execSQL(queryExamInsert);
                        } catch (Exception e) { }
                    }
                    database.close();
                    return null;
                }
            }.execute();
        }catch (Exception e){}
    }
    private void setMarksToSQL(final JSONArray jsonArray) {
        try {
            // Unlike the exam insert, one try wraps the whole loop, so the first item missing a
            // field stops all later inserts.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Its own handle: the main thread closes the shared one while this runs.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Type is passed as both the first and the last insert value.
                            queryMarkInsert = SQLMark.onTableInsert(jsonObject.getString("Type"), jsonObject.getString("subject_Name"), jsonObject.getString("max_rate"), jsonObject.getString("rate"), jsonObject.getString("Type"));
                            database.execSQL(queryMarkInsert);
                        }
                    } catch (Exception e) { }
                    database.close();
                    return null;
                }
            }.execute();
        } catch (Exception e) { }
    }
    /**
     * Any exception here abandons the whole load, so neither the spinner stop nor createView runs.
     */
    private void getDataFromSQL(){
        try {
            queryExamSelect = SQLExam.onTableSelect();
            openSQL();
            rows = database.rawQuery(queryExamSelect, null);
            albtemvArrayList = new ArrayList<>();
            // An empty table makes moveToFirst return false, giving an empty list; the cards are
            // cleared and the background image keeps its current visibility.
            if (rows.moveToFirst()) {
                do {
                    albtemv = new ALBTEMV();
                    // Column 1 is read as the ID and column 2 as the title; column 0 is not used.
                    albtemv.setID(rows.getString(1));
                    albtemv.setTitle(rows.getString(2));
                    albtemvArrayList.add(albtemv);
                } while (rows.moveToNext());
            }
            swipe_refresh_layout.setRefreshing(false);
            // The cursor is closed before the handle it reads from is closed.
            rows.close();
            closeSQL();
            createView(albtemvArrayList);
        }catch (Exception e){}
    }
    /**
     * Replaces the shared handle only when it is closed, so repeated calls keep reusing one open
     * handle.
     */
    private void openSQL() { if (!database.isOpen()){database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);}}
    private void closeSQL() { if (database.isOpen()){database.close();}}
}
