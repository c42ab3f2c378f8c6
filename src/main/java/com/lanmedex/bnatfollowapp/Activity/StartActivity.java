/*
 * Hosts the main screen after login: a navigation drawer whose items swap fragments into
 * container_body, unread-count badges on those items, push registration, a language picker and
 * sign-out. onCreate first hands over to MainActivity when no user is stored. It then builds the
 * toolbar and drawer, starts registration on a worker thread and picks the first fragment: the
 * section named by the static TOKEN_NUM/ACCOUNT_ID pair through changeView, the news feed, or the
 * account picker when no user is logged in. Drawer selection and changeView share one set of
 * section codes, and each deletes that section's notification rows for the session GUID before
 * showing it. setFromList reads those rows back as counts for the menu titles, and sign-out clears
 * chat, user and notification data once the server confirms.
 */
package com.lanmedex.bnatfollowapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.lanmedex.bnatfollowapp.Fragment.AccountFragment;
import com.lanmedex.bnatfollowapp.Fragment.AdviceFragment;
import com.lanmedex.bnatfollowapp.Fragment.AttendeeFragment;
import com.lanmedex.bnatfollowapp.Fragment.ChatFragment;
import com.lanmedex.bnatfollowapp.Fragment.MassageFragment;
import com.lanmedex.bnatfollowapp.Fragment.NewsFragment;
import com.lanmedex.bnatfollowapp.Fragment.NoteFragment;
import com.lanmedex.bnatfollowapp.Fragment.TestFragment;
import com.lanmedex.bnatfollowapp.Fragment.VotingFragment;
import com.lanmedex.bnatfollowapp.GCM.GcmApplicationConstants;
import com.lanmedex.bnatfollowapp.GCM.GcmNotificationIntentService;
import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.UI.CustomTypefaceSpan;
import com.lanmedex.bnatfollowapp.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.bnatfollowapp.adapter.AppController;
import com.lanmedex.bnatfollowapp.adapter.AppDatabase;
import com.lanmedex.bnatfollowapp.adapter.AppLang;
import com.lanmedex.bnatfollowapp.adapter.ConnectionDetector;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.adapter.RequestURL;
import com.lanmedex.bnatfollowapp.adapter.SQLQuery.SQLChat;
import com.lanmedex.bnatfollowapp.adapter.UserNotificationDao;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds two stores side by side: the AppDatabase DAOs for users and notifications, and a raw
 * SQLite handle used only to drop the chat table on sign-out. The session object supplies the GUID
 * that every notification query is keyed on.
 */
public class StartActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mContentFrame;
    private NavigationView mNavigationView;
    /**
     * Section code of the last drawer choice, using changeView's numbers (news 0, advice 1,
     * attendee 2, quiz 4, note 6, massage 7, vote 8, chat 9). It is saved in the instance state
     * and read back in onCreate.
     */
    private int position;
    private String STATE_POSITION = "";
    private GoogleCloudMessaging gcmObj;
    private Context context;
    /**
     * Written on the registration thread and read by that thread's request parameters when Volley
     * builds the request body.
     */
    private String regId = "";
    /**
     * File behind the raw database handle; the chat table deleted on sign-out lives here.
     */
    private static final String DB_NAME = "std_mng.db";
    private SQLiteDatabase database;
    private DotsProgressDialog pDialog;
    private String queryChatDelete;
    private Typeface mTypeFace;
    private TextView username_nav, school_name;
    private SessionManagement session;
    private Snackbar snackbar;
    private ConnectionDetector connection;
    /**
     * Pending jump target, read once in onCreate. A TOKEN_NUM of -1 or an empty ACCOUNT_ID means
     * there is no jump. changeView resets both after use, so a recreated activity opens the
     * default screen instead of repeating the jump.
     */
    public static String ACCOUNT_ID = "";
    public static int TOKEN_NUM = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        // With no stored users the login screen takes this activity's place.
        if (AppDatabase.Companion.getAppDatabase(StartActivity.this).userDao().isThereUsers() == 0) {
            startActivity(new Intent(StartActivity.this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_start);

        session = new SessionManagement(context);
        connection = new ConnectionDetector(context);
        // Loaded once and reused for the header's school name and every drawer title through
        // applyFontToMenuItem.
        mTypeFace = Typeface.createFromAsset(this.getAssets(), "fonts/flat.ttf");
        // Must run before setUpNavDrawer and before changeView, because both use the support
        // action bar that it installs.
        setUpToolbar();

        // Looked up before the first fragment is chosen, because changeView may close the drawer
        // when no user is logged in.
        mDrawerLayout = findViewById(R.id.nav_drawer);
        setUpNavDrawer();
        // Returns at once; the blocking GCM call runs on its own thread, so the screen is built
        // without waiting for it.
        registerInBackground();
        // Three starts: a pending jump from the statics, the news feed, or the account picker when
        // stored users exist but none is logged in.
        if (AppDatabase.Companion.getAppDatabase(StartActivity.this).userDao().isLoggedIn() > 0) {
            if (TOKEN_NUM != -1 && !ACCOUNT_ID.isEmpty()) {
                changeView(TOKEN_NUM, ACCOUNT_ID);
            } else {
                setUpFragment();
                // Reset on both start paths; changeView clears the same counter on the jump path.
                GcmNotificationIntentService.notifyIDShow = 0;
            }
        } else {
            // Added without a back stack entry, so the account picker is the root of the
            // container.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container_body, new AccountFragment());
            ft.commit();
        }

        mNavigationView = findViewById(R.id.nav_view);
        // Inflated with no parent and attached by code, so the header's views are found through
        // view and not through the activity.
        View view = LayoutInflater.from(this).inflate(R.layout.drawer_header, null);
        mNavigationView.addHeaderView(view);

        username_nav = view.findViewById(R.id.username_nav);
        school_name = view.findViewById(R.id.school_name);
        school_name.setTypeface(mTypeFace);
        // A stored gender value of "1" picks the file_name prefix; any other value picks
        // file_girl.
        if (session.getPrefGender().equals("1")) {
            username_nav.setText(getString(R.string.file_name) + " " + session.getUsername());
        } else {
            username_nav.setText(getString(R.string.file_girl) + " " + session.getUsername());
        }

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Re-reads the session on every slide, so a name changed after onCreate (for
                // example by switching account) shows as soon as the drawer moves.
                if (session.getPrefGender().equals("1")) {
                    username_nav.setText(getString(R.string.file_name) + " " + session.getUsername());
                } else {
                    username_nav.setText(getString(R.string.file_girl) + " " + session.getUsername());
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Looks up the same toolbar that setUpToolbar found and installs it as the action bar
        // again.
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitleTextAppearance(StartActivity.this, R.style.AppTheme);
        // Shown during the sign-out request. It is not cancelable, so it stays up until the
        // response or the error handler hides it.
        pDialog = new DotsProgressDialog(StartActivity.this, getString(R.string.logging_out));
        pDialog.setCancelable(false);

        setSupportActionBar(mToolbar);
        // This raw database is opened once here and is closed on sign-out through closeSQL and in
        // onDestroy.
        database = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
        mContentFrame = findViewById(R.id.container_body);
        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    // Kept as listener fields, so they survive between selections: an item id that
                    // matches no case reuses the previous fragment and title.
                    private Fragment fragment = null;
                    private String title = getString(R.string.app_name);

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        menuItem.setChecked(true);

                        // Each case deletes the notification types that match its changeView
                        // codes, so attendee clears both "2" and "3" and quiz clears both "4" and
                        // "5". Setting the plain title also removes any " ( n )" suffix that
                        // setFromList appended.
                        switch (menuItem.getItemId()) {

                            case R.id.navigation_item_home:
                                fragment = new NewsFragment();
                                title = getString(R.string.nav_item_home);
                                menuItem.setTitle(getString(R.string.nav_item_home));
                                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "0");
                                position = 0;
                                break;

                            case R.id.nav_item_family:
                                fragment = new AdviceFragment();
                                title = getString(R.string.nav_item_family);
                                menuItem.setTitle(getString(R.string.nav_item_family));
                                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "1");
                                position = 1;
                                break;
                            case R.id.nav_item_attendee:
                                fragment = new AttendeeFragment();
                                title = getString(R.string.nav_item_attendee);
                                menuItem.setTitle(getString(R.string.nav_item_attendee));
                                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "2");
                                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "3");
                                position = 2;
                                break;
                            case R.id.nav_item_quiz:
                                fragment = new TestFragment();
                                title = getString(R.string.nav_item_quiz);
                                menuItem.setTitle(getString(R.string.nav_item_quiz));
                                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "4");
                                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "5");
                                position = 4;
                                break;
                            case R.id.nav_item_note:
                                fragment = new NoteFragment();
                                title = getString(R.string.nav_item_note);
                                menuItem.setTitle(getString(R.string.nav_item_note));
                                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "6");
                                position = 6;
                                break;
                            case R.id.nav_item_massage:
                                fragment = new MassageFragment();
                                title = getString(R.string.nav_item_massage);
                                menuItem.setTitle(getString(R.string.nav_item_massage));
                                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "7");
                                position = 7;
                                break;
                            case R.id.nav_item_vote:
                                fragment = new VotingFragment();
                                title = getString(R.string.nav_item_vote);
                                menuItem.setTitle(getString(R.string.nav_item_vote));
                                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "8");
                                position = 8;
                                break;
                            case R.id.nav_item_chat:
                                fragment = new ChatFragment();
                                title = getString(R.string.nav_item_chat);
                                menuItem.setTitle(getString(R.string.nav_item_chat));
                                // Chat keeps its unread count in a session preference instead of
                                // notification rows; resetting it to "0" removes the chat badge on
                                // the next setFromList.
                                session.setPrefChat("0");
                                position = 9;
                                break;
                        }
                        if (fragment != null) {
                            // Login is checked again at selection time. With no logged-in user the
                            // chosen section is swapped for the account picker, but the title
                            // below is still the chosen section's.
                            if (AppDatabase.Companion.getAppDatabase(getApplicationContext()).userDao().isLoggedIn() == 0) {
                                Toast.makeText(context, R.string.select_account, Toast.LENGTH_SHORT).show();
                                mDrawerLayout.closeDrawers();
                                fragment = new AccountFragment();
                            }
                            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.container_body, fragment);
                            // Drawer switches are pushed on the back stack, but onBackPressed here
                            // sends the app home instead of popping it.
                            ft.addToBackStack(null);
                            ft.commit();
                            getSupportActionBar().setTitle(title);
                        }
                        // setTitle above replaced a styled title with plain text, so the font span
                        // is applied to all items again.
                        Menu m = mNavigationView.getMenu();
                        for (int i = 0; i < m.size(); i++) {
                            MenuItem mi = m.getItem(i);
                            applyFontToMenuItem(mi);
                        }
                        mDrawerLayout.closeDrawers();
                        // Returns false; the checked state was already set directly by setChecked
                        // at the top.
                        return false;
                    }
                });

        // Only the drawer code is restored; the fragment shown comes from the fragment manager's
        // own state.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(STATE_POSITION, 0);
        }

        // Runs last because it needs both mNavigationView and session, which are set above.
        setFromList();
    }

    @Override
    protected void onDestroy() {
        // Not opened when onCreate handed over to the login screen.
        if (database != null) {
            // closeSQL closes only an open handle, so a handle already closed by sign-out is left
            // alone.
            closeSQL();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Pairs with the read in onCreate; the value written is whatever the drawer or the saved
        // state last set.
        savedInstanceState.putInt(STATE_POSITION, position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_developer) {
            startActivity(new Intent(StartActivity.this, AboutActivity.class));
            return true;
        } else if (id == R.id.action_about) {
            return true;
        } else if (id == R.id.action_settings) {
            menuLanguage();
            return true;
        } else if (id == R.id.action_account) {
            // account fragment
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container_body, new AccountFragment());
            ft.addToBackStack(null);
            ft.commit();
            getSupportActionBar().setTitle(R.string.account);
            return true;
        } else if (id == R.id.action_signup) {
            // Sign-out needs the server first; local data is deleted only after a successful
            // response with status true.
            if (connection.isConnectingToInternet()) {
                showDialog();
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        RequestURL.SET_REG_ID, response -> {
                    hideDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean status = jsonObject.getBoolean("status");
                        if (status) {
                            // delete the chat table
                            queryChatDelete = SQLChat.onTableDelete();
                            // The handle may have been closed by an earlier sign-out, so openSQL
                            // reopens it before the drop and closeSQL closes it right after.
                            openSQL();
                            database.execSQL(queryChatDelete);
                            closeSQL();

                            // Both deletes use the current session GUID, so they must run before
                            // the session is logged out or cleared below.
                            AppDatabase.Companion.getAppDatabase(StartActivity.this).userDao().deleteUser(session.getGUID());
                            AppDatabase.Companion.getAppDatabase(StartActivity.this).userNotificationDao().deleteByUserId(session.getGUID());
                            session.setPrefFirstLogin(false);
                            // With another stored account left, only the username is cleared and
                            // the account picker is shown; with none left, the whole session is
                            // logged out.
                            if (!checkIfThereIsAnyAccount()) {
                                session.logoutUser();
                            } else {
                                session.setUsername("");
                                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.container_body, new AccountFragment());
                                ft.commit();
                            }
                        }
                    } catch (Exception e) {
                        snackbar = Snackbar
                                .make(mContentFrame, R.string.error, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }, error -> {
                    hideDialog();
                    // Timeout, no-connection and network errors show no_net; every other Volley
                    // error shows the generic error.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError ||
                            error instanceof NetworkError) {
                        snackbar = Snackbar
                                .make(mContentFrame, R.string.no_net, Snackbar.LENGTH_SHORT);
                    } else if (error instanceof AuthFailureError || error instanceof ServerError ||
                            error instanceof ParseError) {
                        snackbar = Snackbar
                                .make(mContentFrame, R.string.error, Snackbar.LENGTH_SHORT);
                    } else {
                        snackbar = Snackbar
                                .make(mContentFrame, R.string.error, Snackbar.LENGTH_SHORT);
                    }
                    snackbar.show();
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // Posts to the same endpoint that registerInBackground uses for the real
                        // registration id, here with RegID "0" for this GUID.
                        params.put("GUID", session.getGUID());
                        params.put("RegID", "0");
                        return params;
                    }
                };
                AppController.getInstance().addToRequestQueue(strReq, "TAG");
            } else {
                snackbar = Snackbar
                        .make(mContentFrame, R.string.no_net, Snackbar.LENGTH_SHORT);
                snackbar.show();
                // When offline nothing is sent or deleted; the user gets a snackbar and a prompt
                // to open connection settings.
                connection.openConnectionSettings(StartActivity.this,
                        getString(R.string.desc_log_out));
            }
            return true;
        } else if (id == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing if the layout has no toolbar; setUpNavDrawer then skips its setup too, because
     * it checks the same field.
     */
    private void setUpToolbar() {

        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {

            setSupportActionBar(mToolbar);

            // Bar colors are set by code only on API 21 and above, where Window offers these
            // setters.
            if (Build.VERSION.SDK_INT >= 21) {

                Window window = getWindow();
                window.setNavigationBarColor(getResources().getColor(R.color.navigation_bar_color));
                window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            }
            getSupportActionBar().setElevation(10f);
        }
    }

    private void setUpNavDrawer() {
        // Depends on mToolbar having been set by setUpToolbar; the toolbar's icon and the home
        // option both open the drawer from the start edge.
        if (mToolbar != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            mToolbar.setNavigationIcon(R.mipmap.ic_drawer);
            mToolbar.setNavigationOnClickListener(view -> mDrawerLayout.openDrawer(GravityCompat.START));
        }
    }

    private void setUpFragment() {
         // Replaces without a back stack entry, so the news feed becomes the container's root.
         final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container_body, new NewsFragment());
        ft.commit();
    }

    // register with GCM when Google Play Services is available
    private void registerInBackground() {
        // The outer try wraps the availability check and the dialog. Failures inside the thread
        // are swallowed there and never reach it.
        try {

            int statusCode = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(this);
            if (statusCode == ConnectionResult.SUCCESS) {
                // Google Play Service is available
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // Created lazily and kept in the field, so a second registration
                            // reuses the same instance.
                            if (gcmObj == null) {
                                gcmObj = GoogleCloudMessaging
                                        .getInstance(context);

                            }
                            // register blocks until GCM answers, which is why it runs off the main
                            // thread. The id is stored in the session before being posted; if
                            // register throws, neither happens and any earlier stored id stays.
                            regId = gcmObj.register(GcmApplicationConstants.GOOGLE_PROJ_ID);
                            session.setKeyRegId(regId);
                            // send the registration id to the server
                            StringRequest strReq = new StringRequest(Request.Method.POST, RequestURL.SET_REG_ID, response -> {

                            }, error -> {

                            }) {
                                // Called by Volley when the body is built and reads the regId
                                // field at that moment. Both the success and the error callbacks
                                // are empty, so the result of the post is not checked.
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("RegID", regId);
                                    params.put("GUID", session.getGUID());
                                    return params;
                                }
                            };
                            AppController.getInstance().addToRequestQueue(strReq, "RegID");

                        } catch (Exception ex) {
                        }
                    }
                }.start();
            } else {
                // SERVICE_DISABLED shows nothing; any other failure code shows Play Services'
                // error dialog with request code 1. Availability is queried again for each check.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SERVICE_DISABLED) {
                } else {
                    GooglePlayServicesUtil.getErrorDialog(
                            GooglePlayServicesUtil.isGooglePlayServicesAvailable(this),
                            this, 1).show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches the logged-in account to accountId and opens the section given by tokenNum. All
     * users' login flags are reset before the target's session is loaded, so the GUID used by the
     * deletes below is the target's. The statics are cleared first, so a failure later on still
     * leaves no pending jump.
     */
    private void changeView(int tokenNum, String accountId) {
        AppDatabase.Companion.getAppDatabase(StartActivity.this).userDao().updateToLogOutAll();
        AppDatabase.Companion.getAppDatabase(StartActivity.this).userDao().updateCurrentUserSession(accountId);
        session.createLoginSession(AppDatabase.Companion.getAppDatabase(StartActivity.this).userDao().selectUser(accountId));
        Fragment fragment;
        GcmNotificationIntentService.notifyIDShow = 0;
        TOKEN_NUM = -1;
        ACCOUNT_ID = "";
        String title = getString(R.string.app_name);
        // Example: tokenNum 3 opens AttendeeFragment with AttendeeFragment.TOKEN_NUM set to 3 and
        // deletes only type "3" rows, unlike the drawer, which deletes both "2" and "3". Any code
        // outside 0 to 9 falls to default and behaves like 0.
        switch (tokenNum) {
            case 0:
                fragment = new NewsFragment();
                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "0");
                title = getString(R.string.nav_item_home);
                break;

            case 1:
                fragment = new AdviceFragment();
                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "1");
                title = getString(R.string.nav_item_family);
                break;
            case 2:
                fragment = new AttendeeFragment();
                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "2");
                AttendeeFragment.TOKEN_NUM = 2;
                title = getString(R.string.nav_item_attendee);
                break;
            case 3:
                fragment = new AttendeeFragment();
                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "3");
                AttendeeFragment.TOKEN_NUM = 3;
                title = getString(R.string.nav_item_attendee);
                break;
            case 4:
                fragment = new TestFragment();
                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "4");
                TestFragment.TOKEN_NUM = 4;
                title = getString(R.string.nav_item_quiz);
                break;
            case 5:
                fragment = new TestFragment();
                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "5");
                TestFragment.TOKEN_NUM = 5;
                title = getString(R.string.nav_item_quiz);
                break;
            case 6:
                fragment = new NoteFragment();
                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "6");
                title = getString(R.string.nav_item_note);
                break;
            case 7:
                fragment = new MassageFragment();
                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "7");
                title = getString(R.string.nav_item_massage);
                break;
            case 8:
                fragment = new VotingFragment();
                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "8");
                title = getString(R.string.nav_item_vote);
                break;
            case 9:
                fragment = new ChatFragment();
                session.setPrefChat("0");
                title = getString(R.string.nav_item_chat);
                break;
            default:
                fragment = new NewsFragment();
                AppDatabase.Companion.getAppDatabase(getApplicationContext()).userNotificationDao().deleteByTypeAndUser(session.getGUID(), "0");
                title = getString(R.string.nav_item_home);
                break;
        }
        // The same logged-in check as the drawer: with no logged-in user the account picker
        // replaces the section, while the title stays the section's.
        if (AppDatabase.Companion.getAppDatabase(StartActivity.this).userDao().isLoggedIn() == 0) {
            Toast.makeText(context, R.string.select_account, Toast.LENGTH_SHORT).show();
            mDrawerLayout.closeDrawers();
            fragment = new AccountFragment();
        }
        // No back stack entry, so the target section becomes the container's root.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container_body, fragment);
        ft.commit();
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    private void applyFontToMenuItem(MenuItem mi) {
        // Wraps the current title, so any " ( n )" count suffix keeps its text and takes the font.
        // The INCLUSIVE_INCLUSIVE flag extends the span over text later inserted at either edge.
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", mTypeFace), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Appends unread counts to drawer titles, reading each count for the session GUID. Attendee
     * shows late plus absence and quiz shows exams plus test, matching the paired deletes in the
     * drawer and in changeView.
     */
    public void setFromList() {
        UserNotificationDao userNotificationDao = AppDatabase.Companion.getAppDatabase(StartActivity.this).userNotificationDao();
        int news = userNotificationDao.selectCountNotifyNews(session.getGUID());
        int advice = userNotificationDao.selectCountNotifyAdvice(session.getGUID());
        int late = userNotificationDao.selectCountNotifyLate(session.getGUID());
        int absence = userNotificationDao.selectCountNotifyAbsence(session.getGUID());
        int exams = userNotificationDao.selectCountNotifyExam(session.getGUID());
        int test = userNotificationDao.selectCountNotifyTest(session.getGUID());
        int note = userNotificationDao.selectCountNotifyNote(session.getGUID());
        int massage = userNotificationDao.selectCountNotifyMassage(session.getGUID());
        int vote = userNotificationDao.selectCountNotifyVote(session.getGUID());
        // Parsed from the session string; a value that is not an integer throws
        // NumberFormatException out of this method, and so out of onCreate.
        int chat = Integer.parseInt(session.getPrefChat());
        Menu m = mNavigationView.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            // Only a title still equal to the plain string is changed. A title that already
            // carries a suffix is left alone, so a second call does not stack suffixes.
            if (news > 0 && mi.getTitle().equals(getString(R.string.nav_item_home))) {
                mi.setTitle(getString(R.string.nav_item_home) + " ( " + news + " )");
            }
            if (advice > 0 && mi.getTitle().equals(getString(R.string.nav_item_family))) {
                mi.setTitle(getString(R.string.nav_item_family) + " ( " + advice + " )");
            }
            if (note > 0 && mi.getTitle().equals(getString(R.string.nav_item_note))) {
                mi.setTitle(getString(R.string.nav_item_note) + " ( " + note + " )");
            }

            // Example: late 2 and absence 1 give "( 3 )" on the attendee item; with both at 0 the
            // title stays plain.
            if (absence > 0 || late > 0) {
                int attendee_count = late + absence;
                if (mi.getTitle().equals(getString(R.string.nav_item_attendee))) {
                    mi.setTitle(getString(R.string.nav_item_attendee) + " ( " + attendee_count + " )");
                }
            }

            // Example: exams 0 and test 4 give "( 4 )" on the quiz item.
            if (test > 0 || exams > 0) {
                int quiz_count = exams + test;
                if (mi.getTitle().equals(getString(R.string.nav_item_quiz))) {
                    mi.setTitle(getString(R.string.nav_item_quiz) + " ( " + quiz_count + " )");
                }
            }

            if (massage > 0 && mi.getTitle().equals(getString(R.string.nav_item_massage))) {
                mi.setTitle(getString(R.string.nav_item_massage) + " ( " + massage + " )");
            }
            if (vote > 0 && mi.getTitle().equals(getString(R.string.nav_item_vote))) {
                mi.setTitle(getString(R.string.nav_item_vote) + " ( " + vote + " )");
            }
            if (chat > 0 && mi.getTitle().equals(getString(R.string.nav_item_chat))) {
                mi.setTitle(getString(R.string.nav_item_chat) + " ( " + chat + " )");
            }
        }

        // Run after all suffixes are added, so the span covers the full final title.
        for (int i = 0; i < m.size(); i++) {
            applyFontToMenuItem(m.getItem(i));
        }
    }

    private void menuLanguage() {
        // Inflated with no parent and shown before the listeners are wired; the radio buttons
        // already exist in dialogView, so wiring them afterwards still takes effect.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_language, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.create().show();

        RadioButton ar = dialogView.findViewById(R.id.ar);
        RadioButton en = dialogView.findViewById(R.id.en);

        // Each click hands the code and the session to AppLang.setLang; the dialog itself is not
        // dismissed by code.
        ar.setOnClickListener(v -> AppLang.setLang(context, "ar", session));
        en.setOnClickListener(v -> AppLang.setLang(context, "en", session));
        // Pre-checks the button matching the stored language; any other stored value leaves both
        // unchecked.
        if (session.getResLang().equals("ar")) {
            ar.setChecked(true);
        }
        if (session.getResLang().equals("en")) {
            en.setChecked(true);
        }
    }

    private void showDialog() {
        // Guarded so that a repeated sign-out tap does not show the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Guarded so that a second response or error callback does nothing once the dialog is
        // gone.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void openSQL() {
        // Reopens the same file only when the handle has been closed, so calling it on an open
        // handle does nothing.
        if (database.isOpen()) {

        } else {
            database = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
        }
    }

    private void closeSQL() {
        // Closes only an open handle, so sign-out followed by onDestroy closes it once.
        if (database.isOpen()) {
            database.close();
        } else {

        }
    }

    /**
     * True only when the user count is above zero. An exception from the query counts as no
     * account, which sends sign-out down the full logout path.
     */
    private boolean checkIfThereIsAnyAccount() {
        boolean hasAccount = false;
        try {
            if (AppDatabase.Companion.getAppDatabase(StartActivity.this).userDao().isThereUsers() > 0) {
                hasAccount = true;
            }
        } catch (Exception ex) {
        }
        return hasAccount;
    }
}
