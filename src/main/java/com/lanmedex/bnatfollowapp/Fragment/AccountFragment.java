/*
 * Lets a user sign in with a username and password, and lists the accounts already stored in the
 * Room-style AppDatabase so one can be picked. A successful login or a pick from the list sets the
 * current user in the database, writes the session through SessionManagement, and opens
 * StartActivity. The stored list is observed, so each change in the query result rebuilds the
 * adapter. A progress dialog field is shared by the login request and its show and hide helpers.
 */
package com.lanmedex.bnatfollowapp.Fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.lanmedex.bnatfollowapp.Activity.StartActivity;
import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.bnatfollowapp.adapter.AppController;
import com.lanmedex.bnatfollowapp.adapter.AppDatabase;
import com.lanmedex.bnatfollowapp.adapter.CardAdapter.UserAdapter;
import com.lanmedex.bnatfollowapp.adapter.ConnectionDetector;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.adapter.RequestURL;
import com.lanmedex.bnatfollowapp.model.User;
import com.lanmedex.bnatfollowapp.model.UserNotifyCount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment {

    private static final String DB_NAME = "std_mng.db";
    private SQLiteDatabase database;
    private Cursor rows;
    private User user;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private UserAdapter userAdapter;

    private ConnectionDetector connection;
    private DotsProgressDialog pDialog;
    private Button sign_in_button;
    private EditText password, username;
    private FrameLayout frameLayout;
    private SessionManagement session;
    private String PREF_SECTION;

    public AccountFragment() {
    }

    /**
     * Needs an attached activity: without one it throws before super.onCreate. The SQLite handle
     * opened here is closed in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getActivity() == null) {
            throw new NullPointerException();
        }
        super.onCreate(savedInstanceState);

        database = getActivity().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        session = new SessionManagement(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        sign_in_button = view.findViewById(R.id.sign_in_button);
        password = view.findViewById(R.id.password);
        username = view.findViewById(R.id.username);
        frameLayout = view.findViewById(R.id.frameLayout);

        connection = new ConnectionDetector(getActivity());
        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.please_wait));
        pDialog.setCancelable(false);

        // Both fields must be non-empty, otherwise a fill_data toast is shown. With input but no
        // connection, the user is sent toward the connection settings and no request is made.
        sign_in_button.setOnClickListener(v -> {
            if (!username.getText().toString().isEmpty() &&
                    !password.getText().toString().isEmpty()) {

                if (connection.isConnectingToInternet()) {
                    checkLogin(username.getText().toString(), password.getText().toString());
                } else {
                    connection.openConnectionSettings(getActivity(), getString(R.string.desc_open_net));
                }

            } else {
                Toast.makeText(getActivity(), R.string.fill_data, Toast.LENGTH_SHORT).show();
            }
        });

        // Starts observing the stored users once the RecyclerView exists, because createView sets
        // its adapter.
        getUser();
    }

    /**
     * Posts the credentials to RequestURL.LOG_IN through the shared Volley queue under the tag
     * "login". The reply must be JSON with a boolean "status" and a "data" string that itself
     * holds a JSON array. Only its first element is used.
     */
    private void checkLogin(final String email, final String password) {

        // Replaces the dialog built in onViewCreated so the login shows its own logging_in
        // message.
        pDialog = new DotsProgressDialog(getActivity(), getString(R.string.logging_in));
        showDialog();

        StringRequest req = new StringRequest(Request.Method.POST, RequestURL.LOG_IN,
                response -> {
                    // The dialog is hidden first, so it closes whatever the reply turns out to be.
                    hideDialog();

                    try {
                        JSONObject obj = new JSONObject(response);

                        // A false status, or a reply that is not valid JSON, shows the same
                        // err_name_pass toast.
                        if (obj.getBoolean("status")) {

                            JSONArray array = new JSONArray(obj.getString("data"));

                            // An empty "data" array or a missing FullName, GUID or Gender key
                            // throws here. This inner catch shows the exception message instead,
                            // and nothing is written.
                            try {

                                User user = new User(null,
                                        array.getJSONObject(0).getString("FullName"),
                                        array.getJSONObject(0).getString("GUID"),
                                        array.getJSONObject(0).getString("Gender"),
                                        PREF_SECTION,
                                        true);

                                // The reset runs before the insert, so it cannot apply to the row
                                // being added. The new user is built with its flag set to true.
                                AppDatabase.Companion.getAppDatabase(getActivity()).userDao().updateToLogOutAll();
                                AppDatabase.Companion.getAppDatabase(getActivity()).userDao().insert(user);

                                //create session storage
                                session.createLoginSession(user);

                                startActivity(new Intent(getActivity(), StartActivity.class));

                            } catch (Exception e) {
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), R.string.err_name_pass, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(getActivity(), R.string.err_name_pass, Toast.LENGTH_SHORT).show();
                    }

                }, error -> {
            // Timeout, no-connection and network errors show no_net. Every other Volley error,
            // including parse, server and auth errors, shows the generic error.
            if (error instanceof TimeoutError || error instanceof NoConnectionError
                    || error instanceof NetworkError) {

                Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();

            } else if (error instanceof ParseError || error instanceof ServerError
                    || error instanceof AuthFailureError) {

                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            }

            hideDialog();

        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // The email argument is sent under the form key "username".
                params.put("username", email);
                params.put("password", password);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(req, "login");

    }

    /**
     * Observes the users-with-notification-count query with this fragment as owner, and each
     * result goes to createView. If setting up the query throws, the catch is empty and the list
     * simply stays unset.
     */
    private void getUser() {

        try {

            AppDatabase.Companion.getAppDatabase(getContext()).userDao().getAllUserWithNotificationCount().observe(
                    AccountFragment.this, this::createView);

        } catch (Exception e) {

        }

    }

    /**
     * Builds a fresh adapter for each result list. Tapping an account clears every login flag,
     * marks that account's GUID as current, stores it in the session and opens StartActivity.
     */
    private void createView(List<UserNotifyCount> list) {

        userAdapter = new UserAdapter(list, user -> {

            AppDatabase.Companion.getAppDatabase(getActivity()).userDao().updateToLogOutAll();
            AppDatabase.Companion.getAppDatabase(getActivity()).userDao().updateCurrentUserSession(user.getGuid());

            session.createLoginSession(user);

            startActivity(new Intent(getActivity(), StartActivity.class));

        });

        recyclerView.setAdapter(userAdapter);

    }

    @Override
    public void onDestroy() {
        database.close();
        super.onDestroy();
    }

    /**
     * The isShowing checks make repeated show or hide calls harmless, since both the success and
     * error paths call hideDialog.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
