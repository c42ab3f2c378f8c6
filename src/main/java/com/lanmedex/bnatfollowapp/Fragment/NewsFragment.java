/*
 * Loads a list of news items and shows them as animated cards, taking them from a POST request
 * when the device is online and from a local SQLite table otherwise or when the request fails.
 * onCreate prepares the session, connection check, progress dialog and a database handle, and
 * onCreateView runs the same online/offline choice at start and on each pull-to-refresh. A
 * successful reply empties the table, clears stored photos on a background thread, renders the
 * items, then saves rows in an AsyncTask and files on another thread. NENArrayList is shared
 * state: each load replaces it and the card tap handler reads from it by position.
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
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLNews;
import com.lanmedex.bnatfollowapp.model.NEN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    /**
     * Also opened separately by the background insert task, so both handles point at the same
     * file.
     */
    static final String DB_NAME = "std_mng.db";
    View rootView;
    RecyclerView recyclerView;
    Snackbar snackbar;
    ImageView imgBG;
    CardViewAdapter cardViewAdapter;
    ScaleInAnimatorAdapter animatorAdapter;
    CardViewTouchListener touchListener;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipe_refresh_layout;
    DotsProgressDialog pDialog;
    Context context;
    SessionManagement sessionManagement;
    ConnectionDetector connectionDetector;
    SQLiteDatabase database;
    /**
     * Cursor over the cached rows, opened and closed within one getDataFromSQL call.
     */
    Cursor rows;
    String queryDataDelete,queryDataInsert;
    String queryDataSelect;
    /**
     * Sent as Req_ID with every request.
     */
    static final String id = "6";
    /**
     * Scratch object reused by both loaders; each loop iteration assigns a new instance before
     * adding it.
     */
    NEN NEN;
    ProcessFiles files;

    /**
     * Uses the application context for helpers and database work. The dialog cannot be cancelled,
     * so it stays until hideDialog runs.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        connectionDetector = new ConnectionDetector(context);
        sessionManagement = new SessionManagement(context);
        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        pDialog.setCancelable(false);
        // Later loads close this handle through closeSQL, and openSQL reopens it into the same
        // field.
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        files = new ProcessFiles(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.nav_item_home));
        imgBG = rootView.findViewById(R.id.imgBG);
        newsFragmentView = rootView.findViewById(R.id.NewsFragment);
        recyclerView = rootView.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(context,LinearLayoutManager.VERTICAL));


        swipe_refresh_layout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light,
                android.R.color.holo_blue_bright);
        // Only the listener registration is inside the try; if it throws, the error is dropped and
        // the first load below still runs.
        try {
            // The refresh gesture repeats the same online/offline choice as the first load.
            swipe_refresh_layout.setOnRefreshListener(() -> {
                if (connectionDetector.isConnectingToInternet())
                    getDataFromInternet();
                else {
                    // Offline: show cached rows and a short toast.
                    getDataFromSQL();
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                }

            });

        } catch (Exception e) {
        }
            // First load, run each time the view is created.
            if (connectionDetector.isConnectingToInternet())
                getDataFromInternet();
            else {
                getDataFromSQL();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            }

        return rootView;
    }

    /**
     * During pull-to-refresh the swipe spinner already shows progress, so the dialog is hidden;
     * otherwise the blocking dialog is shown.
     */
    private void getDataFromInternet() {
        if (swipe_refresh_layout.isRefreshing()) hideDialog();
        else showDialog();
        // URL is the session section joined with GET_REQ; the body comes from getParams below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                sessionManagement.getSECTION() + RequestURL.GET_REQ, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Both progress indicators are cleared before parsing, whatever the outcome.
                hideDialog();
                swipe_refresh_layout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A false status falls back to the table; a missing key throws JSONException
                    // and takes the same fallback.
                    boolean success = jsonObject.getBoolean("status");
                    if (success) {
                        queryDataDelete = SQLNews.onTableDelete();
                        // Photo deletion runs on its own thread and is not awaited before the code
                        // below continues.
                        new Thread() {
                            public void run() {
                                super.run();
                                files.deleteFile(SQLNews.onTableSelectPhoto(), 1);
                            }
                        }.start();
                        // The handle may have been closed by an earlier load, so it is reopened
                        // before the delete.
                        openSQL();
                        // Emptying the table first means it then holds only rows from this reply
                        // once setDataToSQL finishes.
                        database.execSQL(queryDataDelete);

                        // The "data" value is read as a string and parsed again into an array.
                        String data = jsonObject.getString("data");

                        JSONArray jsonArray = new JSONArray(data);

                        // Replaced, not appended, so tap positions match the list passed to the
                        // new adapter.
                        NENArrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject news = jsonArray.getJSONObject(i);
                            NEN = new NEN();
                            // Each of the five keys must be present; a missing one throws and
                            // sends the whole reply to the table fallback.
                            NEN.setId(news.getString("ID"));
                            NEN.setTitle(news.getString("Title"));
                            NEN.setDate(news.getString("Date"));
                            NEN.setImg(news.getString("IMG"));
                            NEN.setContent(news.getString("Content"));
                            NENArrayList.add(NEN);
                        }
                        // Rendering comes before saving, so the list appears without waiting on
                        // database writes.
                        createView(NENArrayList);

                        setDataToSQL(jsonArray);
                        new Thread() {
                            public void run() {
                                super.run();
                                // Saves files for the same list on a background thread, with mode
                                // 1 as in the delete call above.
                                files.writeFile(NENArrayList, 1);
                            }
                        }.start();

                    } else {
                        getDataFromSQL();

                    }
                } catch (JSONException e) {
                    // getDataFromSQL opens and closes the database itself.
                    getDataFromSQL();

                }

                // closeSQL checks isOpen, so it does nothing if getDataFromSQL already closed the
                // handle.
                closeSQL();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On any request error, cached rows are shown first; getDataFromSQL also stops the
                // swipe spinner.
                getDataFromSQL();
                hideDialog();
                // Only timeout and connection errors get the no_net message; every other error
                // type shows the generic error text.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    snackbar = Snackbar.make(newsFragmentView, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ParseError || error instanceof ServerError || error instanceof AuthFailureError) {
                    snackbar = Snackbar.make(newsFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(newsFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }
        }) {
            // Posts the session GUID together with the constant request id.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the request url
                Map<String, String> params = new HashMap<>();
                params.put("GUID", sessionManagement.getGUID());
                params.put("Req_ID", id);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "news");
    }

    /**
     * Builds a new adapter on each load and wraps it in the scale-in animator before attaching it.
     */
    private void createView(List<NEN> NENS) {

        cardViewAdapter = new CardViewAdapter(getActivity(), NENS);
        animatorAdapter = new ScaleInAnimatorAdapter<>(cardViewAdapter, recyclerView);
        recyclerView.setAdapter(animatorAdapter);

        // One listener per list: the one an earlier load added goes first.
        recyclerView.removeOnItemTouchListener(touchListener);
        // The new listener is stored in the field in the same expression, so the next load can
        // remove it.
        recyclerView.addOnItemTouchListener(touchListener = new CardViewTouchListener(context, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Position indexes NENArrayList, the list this adapter was built from in both
                // loaders.
                NEN NEN = NENArrayList.get(position);
                // The literal text "null" marks an item with no image; such items open the
                // text-only screen.
                if (!NEN.getImg().equals("null")) {
                    Intent intent = new Intent(getContext(), ContentImageActivity.class);
                    // Full image URL is section plus PHOTO_IMG_NEWS plus the file name; the name
                    // is also sent on its own.
                    intent.putExtra("img_url", sessionManagement.getSECTION() + RequestURL.PHOTO_IMG_NEWS + NEN.getImg());
                    intent.putExtra("img_name", NEN.getImg());
                    intent.putExtra("news", NEN.getContent());
                    intent.putExtra("date", NEN.getDate());
                    intent.putExtra("title", NEN.getTitle());
                    intent.putExtra("id", NEN.getId());
                    intent.putExtra("type", 1);

                    startActivity(intent);
                    // Sets the slide transition for the activity just started.
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                } else {
                    Intent intent = new Intent(getContext(), ContentTextActivity.class);
                    intent.putExtra("news", NEN.getContent());
                    intent.putExtra("date", NEN.getDate());
                    intent.putExtra("title", NEN.getTitle());
                    intent.putExtra("id", NEN.getId());

                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                }
            }

            // Long press does nothing.
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // The background image is hidden only when there is at least one card; with zero items its
        // visibility is left unchanged.
        if (cardViewAdapter.getItemCount() != 0) imgBG.setVisibility(View.INVISIBLE);
    }

    /**
     * Copies each array element into the news table on a background thread.
     */
    private void setDataToSQL(JSONArray jsonArray) {
        try {
            AsyncTask<Void, Void, Void> voidAsyncTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    // Its own handle: the main thread closes the shared one while this runs.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    // Each row is inserted on its own; a row with a missing key or a failing
                    // insert is skipped and the rest still go in.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject info = jsonArray.getJSONObject(i);
                            // Argument order is ID, Title, Date, Content, IMG.
                            queryDataInsert = SQLNews.onTableInsert(info.getString("ID"), info.getString("Title"),
                                    info.getString("Date"), info.getString("Content"), info.getString("IMG"));
                            database.execSQL(queryDataInsert);
                        } catch (Exception e) {
                        }
                    }
                    // Closes only this task's handle; the fragment's shared handle is untouched.
                    database.close();
                    return null;
                }
            };
            voidAsyncTask.execute();
        } catch (Exception e) {
        }

    }

    /**
     * Rebuilds the list from the table; any exception is swallowed, leaving the list and view as
     * they were.
     */
    private void getDataFromSQL() {
        try {
            queryDataSelect = SQLNews.onTableSelect();
            openSQL();
            rows = database.rawQuery(queryDataSelect, null);
            NENArrayList = new ArrayList<>();
            // An empty table gives an empty list, and createView still runs with zero items.
            if (rows.moveToFirst()) {
                do {
                    NEN = new NEN();
                    // Column 0 is not read; the item fields come from columns 1 id, 2 title, 3
                    // content, 4 date, 5 img.
                    NEN.setId(rows.getString(1));
                    NEN.setTitle(rows.getString(2));
                    NEN.setDate(rows.getString(4));
                    NEN.setImg(rows.getString(5));
                    NEN.setContent(rows.getString(3));
                    NENArrayList.add(NEN);
                } while (rows.moveToNext());
            }
            swipe_refresh_layout.setRefreshing(false);
            rows.close();
            // The cursor and handle are closed before rendering, so createView never touches the
            // database.
            closeSQL();
            createView(NENArrayList);
        } catch (Exception e) {
        }
    }

    /**
     * Reopens into the shared field only when a previous load closed it.
     */
    private void openSQL() {
        if (!database.isOpen())
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    private void closeSQL() {
        if (database.isOpen())
            database.close();
    }


    /**
     * Checking isShowing makes repeated calls harmless.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Safe to call when the dialog was never shown, as on the pull-to-refresh path.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Written by both loaders and read by the card tap handler.
     */
    ArrayList<NEN> NENArrayList;
    /**
     * Anchor view for the error snackbars.
     */
    View newsFragmentView;
}
