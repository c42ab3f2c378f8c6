/*
 * Shows a chat thread in a RecyclerView, backed by a local SQLite table and a server endpoint.
 * When the screen opens while online, history is downloaded until one download succeeds, and that
 * download replaces the local table; otherwise history is read from the table. Sending stores the
 * message locally and adds it to the list at once, then posts it. The database handle, adapter and
 * RecyclerView are static, so onCreate must open the database before setChatToSQL can write, and
 * STATUS is true only between onStart and onStop.
 */
package com.lanmedex.bnatfollowapp.Fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.lanmedex.bnatfollowapp.UI.Animation.SlideInBottomAnimatorAdapter;
import com.lanmedex.bnatfollowapp.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.bnatfollowapp.adapter.AppController;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.DividerItemDecoration;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.MessageCardAdapter;
import com.lanmedex.bnatfollowapp.adapter.ConnectionDetector;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.adapter.RequestURL;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLChat;
import com.lanmedex.bnatfollowapp.model.Msg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements View.OnClickListener {


    EditText editTextMsg;
    /**
     * Sent as Req_ID with every history request.
     */
    static final String id = "12";
    Button send;
    ConnectionDetector connectionDetector;
    SessionManagement session;

    private static final String DB_NAME = "std_mng.db";
    Context context;
    Msg msg;
    Typeface mTypeface;
    DotsProgressDialog pDialog;

    /**
     * Null until onCreate opens it; shared by every instance and by the static insert.
     */
    public static SQLiteDatabase database = null;
    public static Cursor rows = null;
    public static String queryChatDelete, queryChatSelect, queryChatInsert;

    RecyclerView.LayoutManager layoutManager;
    ArrayList<Msg> msgArrayList;
    SlideInBottomAnimatorAdapter bottomAnimatorAdapter;

    /**
     * Each createView call replaces this, so code that adds through this field reaches the list
     * currently shown.
     */
    public static MessageCardAdapter messageCardAdapter = null;
    public static RecyclerView recyclerView;

    public static Boolean STATUS = false;

    /**
     * Any exception is swallowed, including a null database before onCreate has run, and the
     * message is then simply not stored.
     */
    public static void setChatToSQL(Msg msg) {

        //setChat To Sql
        try {

            queryChatInsert = SQLChat.onTableInsert(msg.getMsgText(), msg.getMsgDate(), Integer.toString(msg.getUser()));
            database.execSQL(queryChatInsert);

        } catch (Exception e) {

        }
    }

    private void getChatFromSQL() {
        try {

            showDialog();
            queryChatSelect = SQLChat.onTableSelect();
            rows = database.rawQuery(queryChatSelect, null);

            msgArrayList = new ArrayList<>();

            if (rows.moveToFirst()) {

                do {

                    msg = new Msg();

                    // Columns are read by position: 1 is the text, 2 the date, and 3 the user as
                    // an integer string; column 0 is skipped. A non-numeric user value throws and
                    // ends the load.
                    msg.setMsgText(rows.getString(1));
                    msg.setMsgDate(rows.getString(2));
                    msg.setUser(Integer.parseInt(rows.getString(3)));

                    msgArrayList.add(msg);

                } while (rows.moveToNext());

            }
            // On an empty table the loop is skipped and an empty list is shown.
            rows.close();

            hideDialog();
            createView(msgArrayList);

        } catch (Exception e) {
            // On failure the list already on screen stays, because createView is never reached.
            hideDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        session = new SessionManagement(context);
        connectionDetector = new ConnectionDetector(context);

        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        pDialog.setCancelable(false);

        // Opened here, before onCreateView, because the view setup may read it straight away.
        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        send = (Button) view.findViewById(R.id.send);
        send.setOnClickListener(this);
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/flat.ttf");
        send.setTypeface(mTypeface);

        editTextMsg = (EditText) view.findViewById(R.id.editTextMsg);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(10f);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        msgArrayList = new ArrayList<>();
        // The list and its adapter exist before the history arrives, so a message sent or pushed
        // meanwhile goes to this screen.
        createView(msgArrayList);

        if (connectionDetector.isConnectingToInternet()) {

            // getAllChat sets this flag to true after a successful download, so later openings
            // read only the local copy. Offline, the local copy is always read.
            if (!session.getPrefFirstLogin()) {
                getAllChat();
            } else {
                getChatFromSQL();
            }

        } else {

            getChatFromSQL();
        }

        return view;
    }

    /**
     * Builds a new adapter on each call and wraps it in the slide-in animator. The list scrolls to
     * its last item only when it has at least two.
     */
    private void createView(List<Msg> msgList) {

        messageCardAdapter = new MessageCardAdapter(msgList, context);

        bottomAnimatorAdapter = new SlideInBottomAnimatorAdapter<>(messageCardAdapter, recyclerView);

        recyclerView.setAdapter(bottomAnimatorAdapter);

        if (messageCardAdapter.getItemCount() > 1) {
            recyclerView.getLayoutManager().smoothScrollToPosition(
                    recyclerView, null, messageCardAdapter.getItemCount() - 1);
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.send) {
            sendMsg();
        }
    }

    private void sendMsg() {

        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Date months are zero-based, hence +1. No field is zero-padded: 9 hours and 5 minutes
        // give "9:5".
        int month = d.getMonth() + 1;
        int date = d.getDate();
        int hours = d.getHours();
        int minutes = d.getMinutes();

        // Blank or whitespace-only input does nothing.
        if (!editTextMsg.getText().toString().trim().isEmpty()) {

            if (connectionDetector.isConnectingToInternet()) {

                // User 1 is the value this device gives its own messages; downloaded rows with a
                // null ChatTo get the same value.
                msg = new Msg(editTextMsg.getText().toString().trim(), year + "/" + month + "/" + date + " - " + hours + ":" + minutes, 1);

                setChatToSQL(msg);
                session.setPrefChat("0");

                // The message is stored and shown before the server answers, and a later error
                // does not remove it from the table or the list.
                messageCardAdapter.addMsg(msg);
                if (messageCardAdapter.getItemCount() > 1) {
                    recyclerView.getLayoutManager().smoothScrollToPosition(
                            recyclerView, null, messageCardAdapter.getItemCount() - 1);
                }

                // Read before the field is cleared, because getParams runs later, when the request
                // is sent, and needs this copy.
                final String msg_chat = editTextMsg.getText().toString().trim();
                editTextMsg.setText("");

                // Disabled while the post is in flight so one tap cannot send twice; both the
                // success and the error callbacks turn it back on.
                send.setEnabled(false);

                StringRequest sr = new StringRequest(Request.Method.POST, session.getSECTION() + RequestURL.CHAT,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                send.setEnabled(true);

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        send.setEnabled(true);

                        //checking volley error
                        if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {

                            // Timeouts and connection failures show the no-network message; every
                            // other error shows the generic one.
                            Toast.makeText(context, R.string.no_net, Toast.LENGTH_SHORT).show();

                        } else if (error instanceof ParseError || error instanceof ServerError || error instanceof AuthFailureError) {

                            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();

                        } else {

                            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();

                        }

                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> map = new HashMap<>();

                        map.put("Chat_From", session.getGUID());
                        map.put("Chat_Text", msg_chat);

                        return map;
                    }

                };

                // The "chat" tag groups this request in the shared queue.
                AppController.getInstance().addToRequestQueue(sr, "chat");


            } else {
                // Offline, the typed text stays in the field.
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            }

        }

    }

    private void getAllChat() {

        // Hidden as soon as a response or error arrives; getChatFromSQL shows it again while it
        // reads.
        showDialog();
        StringRequest sr = new StringRequest(Request.Method.POST, session.getSECTION() + RequestURL.GET_REQ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            hideDialog();

                            JSONObject jsonObject = new JSONObject(response);
                            Boolean status = jsonObject.getBoolean("status");

                            // A false status leaves the local table untouched and shows it as it
                            // is.
                            if (status) {

                                //delete table
                                queryChatDelete = SQLChat.onTableDelete();
                                // The whole table is cleared before the download is written back,
                                // so the server copy replaces local history.
                                database.execSQL(queryChatDelete);

                                String data = jsonObject.getString("data");
                                JSONArray jsonArray = new JSONArray(data);

                                msgArrayList = new ArrayList<>();

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jO = jsonArray.getJSONObject(i);

                                    msg = new Msg();

                                    msg.setMsgText(jO.getString("ChatText"));
                                    msg.setMsgDate(jO.getString("ChatSend"));

                                    // Example: a null ChatFrom gives user 0 and a null ChatTo
                                    // gives 1. If both are null, the second check wins and the
                                    // user is 1.
                                    if (jO.isNull("ChatFrom")) {
                                        msg.setUser(0);
                                    }
                                    if (jO.isNull("ChatTo")) {
                                        msg.setUser(1);
                                    }

                                    setChatToSQL(msg);
                                    msgArrayList.add(msg);
                                }

                                // Marks the download as done so later openings use the local
                                // table.
                                session.setPrefFirstLogin(true);
                            } else {
                                getChatFromSQL();
                            }

                            // The screen is filled by re-reading the table, not from the list
                            // built above.
                            getChatFromSQL();

                        } catch (Exception e) {
                            // A parse error falls back to whatever the table holds, even if the
                            // table has already been cleared.
                            getChatFromSQL();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures fall back to the local copy before the toast is shown.
                hideDialog();
                getChatFromSQL();

                //checking volley error
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {

                    Toast.makeText(context, R.string.no_net, Toast.LENGTH_SHORT).show();

                } else if (error instanceof ParseError || error instanceof ServerError || error instanceof AuthFailureError) {

                    Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();

                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();

                map.put("GUID", session.getGUID());
                map.put("Req_ID", id);

                return map;
            }

        };

        AppController.getInstance().addToRequestQueue(sr, "getAllChat");

    }

    /**
     * With these guards, repeated show or hide calls do no harm.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        STATUS = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        STATUS = true;
    }

}
