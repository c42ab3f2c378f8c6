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
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLMassage;
import com.lanmedex.bnatfollowapp.model.NEN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the message list. It loads from the server when a connection is reported, and otherwise
 * from the local SQLite table. A successful server reply replaces both the table and the saved
 * files.
 */
public class MassageFragment extends Fragment {

    //Declare Constant.
    static final String DB_NAME = "std_mng.db", id = "8";

    // Declare and initialize RecyclerView.
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    //Declare SwipeRefreshLayout.
    SwipeRefreshLayout swipe_refresh_layout;
    // Declare and initialize fragment layout.
    View massageFragmentView;
    ImageView imgBG;
    // Declare and initialize Adapter Class.
    CardViewAdapter cardViewAdapter;
    // Declare and initialize array list.
    ArrayList<NEN> NENArrayList;
    // Declare and initialize NEN.
    NEN NEN;
    // Declare snack bar.
    Snackbar snackbar;
    // Declare files.
    ProcessFiles files;
    // Declare progress dialog.
    DotsProgressDialog pDialog;
    // Declare String.
    String queryMassageDelete, queryMassageSelect, queryMassageInsert;

    ScaleInAnimatorAdapter animatorAdapter;
    CardViewTouchListener touchListener;

    // Declare interface.
    ConnectionDetector connectionDetector;
    SessionManagement session;

    Context context;

    // Declare SQLite.
    SQLiteDatabase database;
    Cursor rows;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives the activity. The background insert task opens the
        // database with it.
        context = getActivity().getApplicationContext();
        session = new SessionManagement(context);
        connectionDetector = new ConnectionDetector(context);
        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        // The dialog cannot be dismissed by the user. Only hideDialog closes it, and both response
        // paths call it.
        pDialog.setCancelable(false);
        // This handle is closed by closeSQL after each load, and openSQL replaces it with a new
        // one before the next use.
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        files = new ProcessFiles(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_massage, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10);
        // Background image shown while the list is empty.
        imgBG = (ImageView) view.findViewById(R.id.imgBG);
        // Layout.
        massageFragmentView = view.findViewById(R.id.MassageFragment);
        // Initialize RecyclerView.
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        // Initialize swipe
        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Set layout reload color + refresh. 
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_blue_light,
                android.R.color.holo_blue_bright);
        // Check connection + refresh.
        try {
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Without a connection, a swipe still refreshes from the stored table.
                    if (connectionDetector.isConnectingToInternet()) {
                        getDataFromInternet();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        getDataFromSQL();
                    }
                }
            });
        } catch (Exception e) {
        }
        // Check connection + first running
        if (connectionDetector.isConnectingToInternet()) {
            // First load on view creation uses the same connection check as the swipe refresh.
            getDataFromInternet();
        } else {
            getDataFromSQL();
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Function get data from internet.
     */
    private void getDataFromInternet() {
        // Show progress dialog unless the swipe refresh indicator is already showing.
        if (swipe_refresh_layout.isRefreshing()) {
            // A swipe refresh already shows its own spinner, so the dialog is hidden instead of
            // stacked on top.
            hideDialog();
        } else {
            showDialog();
        }
        // Send request post to server 
        StringRequest postRequest = new StringRequest(Request.Method.POST, session.getSECTION() + RequestURL.GET_REQ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both indicators are cleared before parsing, so a bad reply still stops
                        // them.
                        hideDialog();
                        swipe_refresh_layout.setRefreshing(false);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // A missing "status" throws and falls back to the cache, like a false
                            // status does.
                            boolean status = jsonObject.getBoolean("status");

                            if (status) {
                                queryMassageDelete = SQLMassage.onTableDelete();
                                // Start Thread delete file.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // Removes the photo files of the previous list on its own
                                        // thread. Nothing waits for it.
                                        files.deleteFile(SQLMassage.onTableSelectPhoto(), 3);
                                    }
                                }.start();
                                // Clear the message table.
                                openSQL();
                                // This delete runs on the main thread before setDataToSQL starts
                                // its background inserts, so the new rows are never removed by it.
                                // If parsing the data below throws after this point, the catch
                                // reloads from the now-empty table and the list shows as empty.
                                database.execSQL(queryMassageDelete);

                                // Reading "data" with getString and parsing it again accepts both
                                // a real JSON array and a string that holds one.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                                // Initialize array list.
                                NENArrayList = new ArrayList<>();
                                // Every key is required. One missing key throws a JSONException,
                                // the whole reply is abandoned, and the list is reloaded from
                                // SQLite.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject JO = jsonArray.getJSONObject(i);
                                    // Initialize NEN.
                                    NEN = new NEN();
                                    // Set ID to model class.
                                    NEN.setId(JO.getString("ID"));
                                    // Set Title to model class.
                                    NEN.setTitle(JO.getString("MSG"));
                                    // Set Date to model class.
                                    NEN.setDate(JO.getString("Date"));
                                    // Set Img to model class.
                                    NEN.setImg(JO.getString("IMG"));
                                    // Add all data to array list.
                                    NENArrayList.add(NEN);
                                }
                                // Create view 
                                createView(NENArrayList);
                                // Set data to SQLite.
                                setDataToSQL(jsonArray);
                                // Save all data to file.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // Saves the new list on a separate thread that nothing
                                        // waits for. It starts after the list is shown and the
                                        // inserts are queued.
                                        files.writeFile(NENArrayList, 3);
                                    }
                                }.start();

                            } else {
                                // The server refused, so the stored table is left untouched and
                                // shown.
                                getDataFromSQL();
                            }

                        } catch (JSONException e) {
                            getDataFromSQL();
                        }
                        // Runs after both branches. getDataFromSQL may already have closed the
                        // database, which closeSQL tolerates because it checks isOpen.
                        closeSQL();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The cached list is shown first, then a snackbar reports the failure.
                getDataFromSQL();
                hideDialog();
                if (error instanceof TimeoutError || error instanceof NoConnectionError ||
                        error instanceof NetworkError) {

                    snackbar = Snackbar.make(massageFragmentView, R.string.no_net, Snackbar.LENGTH_SHORT);
                } else if (error instanceof ParseError || error instanceof ServerError ||
                        error instanceof AuthFailureError) {

                    // Server-side and parse failures show the same message as any other
                    // non-network error.
                    snackbar = Snackbar.make(massageFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(massageFragmentView, R.string.error, Snackbar.LENGTH_SHORT);
                }
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("GUID", session.getGUID());
                // Req_ID is always the constant id, "8".
                params.put("Req_ID", id);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest, "massage");
    }

    /**
     * Methods create card view.
     *
     * @param NENArrayList NENArrayList
     */
    private void createView(List<NEN> NENArrayList) {
        // Set adapter + adapter animatorAdapter
        cardViewAdapter = new CardViewAdapter(getActivity(), NENArrayList);
        // The card adapter is wrapped so items animate in. The wrapper, not cardViewAdapter, is
        // what the RecyclerView holds.
        animatorAdapter = new ScaleInAnimatorAdapter<>(cardViewAdapter, recyclerView);
        recyclerView.setAdapter(animatorAdapter);
        // Check and set item click.
        // One listener per list: the one an earlier load added goes first.
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener = new CardViewTouchListener(context, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Get data from position.
                NEN nen = MassageFragment.this.NENArrayList.get(position);
                // Check img_massage
                if(!nen.getImg().equals("null")){
                    // Start content image type = 3
                    Intent i = new Intent(getContext(), ContentImageActivity.class);
                    // Put url to content image activity.
                    i.putExtra("img_url", RequestURL.PHOTO_IMG_MASSAGE + nen.getImg());
                    // Put image name to content image activity.
                    i.putExtra("img_name", nen.getImg());
                    // Put news to content image activity.
                    i.putExtra("news", "");
                    // Put date to content image activity.
                    i.putExtra("date", nen.getDate());
                    // Put title to content image activity.
                    i.putExtra("title", nen.getTitle());
                    // Put id to content image activity.
                    i.putExtra("id", nen.getId());
                    // Put id (request) to content image activity.
                    i.putExtra("type", 3);
                    // Start activity.
                    startActivity(i);
                    // Do transaction.
                    getActivity().overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                }else{
                    // Start content text activity.
                    Intent i = new Intent(getContext(), ContentTextActivity.class);
                    // Put news to content text activity.
                    i.putExtra("news", "");
                    // Put date to content text activity.
                    i.putExtra("date", nen.getDate());
                    // Put title to content text activity.
                    i.putExtra("title", nen.getTitle());
                    // Put id to content text activity.
                    i.putExtra("id", nen.getId());
                    // Start activity.
                    startActivity(i);
                    // Do transaction.
                    getActivity().overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // Hide image background when the card view has items, and show it again when it has none.
        if (cardViewAdapter.getItemCount() != 0) {
            imgBG.setVisibility(View.INVISIBLE);
        } else {
            imgBG.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Methods set data to SQLite.
     *
     * @param jsonArray JSONArray.
     */
    private void setDataToSQL(final JSONArray jsonArray) {
        try {
            // Initialize Async Task.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Its own handle: the main thread closes the shared one while this runs.
                    SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The try is per row, so a bad row is skipped and the remaining rows are
                        // still inserted.
                        try {
                            JSONObject JO = jsonArray.getJSONObject(i);
                            // The fourth value is always an empty string for server rows.
                            queryMassageInsert = SQLMassage.onTableInsert(
                                    JO.getString("ID"),
                                    JO.getString("MSG"),
                                    JO.getString("Date"),
                                    "",
                                    JO.getString("IMG")
                            );
                            database.execSQL(queryMassageInsert);
                        } catch (Exception ignore) {
                        }
                    }
                    // Closes only this task's own handle. The fragment's shared handle is
                    // unaffected.
                    database.close();
                    return null;
                }
            }.execute();
        } catch (Exception ignore) {
        }
    }

    /**
     * Methods get data from SQLite.
     */
    private void getDataFromSQL() {
        // Any exception here is swallowed, including one from a closed database. The previous list
        // stays, and if it happens before the refresh indicator is stopped, the indicator keeps
        // spinning.
        try {
            queryMassageSelect = SQLMassage.onTableSelect();
            openSQL();
            // Column indexes 1, 2, 4 and 5 follow the table layout from SQLMassage. A change to
            // that layout must change these indexes.
            rows = database.rawQuery(queryMassageSelect, null);
            NENArrayList = new ArrayList<>();
            // An empty table gives an empty list, and createView then shows the background image.
            if (rows.moveToFirst()) {
                do {
                    // Initialize NEN.
                    NEN = new NEN();
                    // Set ID to model class.
                    NEN.setId(rows.getString(1));
                    // Set Title to model class.
                    NEN.setTitle(rows.getString(2));
                    // Set Date to model class.
                    NEN.setDate(rows.getString(4));
                    // Set Img to model class.
                    NEN.setImg(rows.getString(5));
                    // Add all data to array list.
                    NENArrayList.add(NEN);
                } while (rows.moveToNext());
            }
            // This is where the swipe indicator stops on the offline paths.
            swipe_refresh_layout.setRefreshing(false);
            rows.close();
            closeSQL();
            // Create view
            createView(NENArrayList);
        } catch (Exception ignore) {
        }
    }

    /**
     * Methods open SQLite database.
     */
    private void openSQL() {
        // Reopens the database only when closed, so repeated loads reuse an open handle.
        if (!database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    /**
     * Methods close SQLite database.
     */
    private void closeSQL() {
        // The isOpen check makes repeated closes harmless.
        if (database.isOpen()) {
            database.close();
        }
    }

    /**
     * Methods show progress dialog
     */
    private void showDialog() {
        // The check keeps a second show from stacking on an already visible dialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Methods dismiss progress dialog
     */
    private void hideDialog() {
        // The check makes dismissing harmless when the dialog was never shown.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
