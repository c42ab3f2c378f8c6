package com.lanmedex.bnatfollowapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmedex.bnatfollowapp.Activity.MainActivity;
import com.lanmedex.bnatfollowapp.Activity.StartActivity;
import com.lanmedex.bnatfollowapp.Fragment.AttendeeFragment;
import com.lanmedex.bnatfollowapp.Fragment.ChatFragment;
import com.lanmedex.bnatfollowapp.Fragment.TestFragment;
import com.lanmedex.bnatfollowapp.GCM.GcmNotificationIntentService;
import com.lanmedex.bnatfollowapp.adapter.RequestURL;

import com.android.volley.RequestQueue;
import com.lanmedex.bnatfollowapp.adapter.AppController;
import com.lanmedex.bnatfollowapp.adapter.AppDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the phone's part for the tests and the start: runs the school server stand-in and points
 * the app at it, hands each activity the app starts on to be created, and waits for the app's
 * threads and server calls while running the main looper.
 */
public final class Phone {

    /**
     * Port 0 lets the system choose a free port; the answers come from the files under
     * stubs/server.
     */
    public static final SchoolServer SERVER = SchoolServer.start(0, Paths.get("stubs/server"));

    static {
        // Runs when Phone is first loaded, which is before any test builds an activity through it.
        System.setProperty("followapp.url", "http://127.0.0.1:" + SERVER.port() + "/");
    }

    /**
     * A fresh install in a fresh process: the app's Room database and its static state are not
     * kept from an earlier test.
     */
    public static void install() throws Exception {
        // Each Robolectric test gets a new application, so a database handle kept in INSTANCE from
        // an earlier test must not be reused.
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // Static fields outlive a test in the same JVM, so they are set back to fixed values by
        // hand.
        StartActivity.TOKEN_NUM = -1;
        StartActivity.ACCOUNT_ID = "";
        ChatFragment.STATUS = false;
        AttendeeFragment.TOKEN_NUM = -1;
        TestFragment.TOKEN_NUM = -1;
        GcmNotificationIntentService.notifyIDShow = -1;
    }

    /** A push message from the school: the receiver runs, then the service it starts. */
    public static void push(int intent, String account, String msg) {
        Application app = RuntimeEnvironment.getApplication();
        // The JSON is built by joining strings, so account and msg must not hold quotes or
        // backslashes.
        String m = "{\"Intent\":" + intent + ",\"Account\":\"" + account + "\",\"msg\":\"" + msg + "\"}";
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("m", m));
        // Lets the receiver run; the service it starts is then run on this thread.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GcmNotificationIntentService.class, service).create().handleIntent();
    }

    /** A POST to the school server stand-in, as the app makes them. */
    public static JSONObject post(String api, String form) throws Exception {
        // Built from RequestURL.FOLLOW_APP, the same base address the app uses.
        HttpURLConnection connection = (HttpURLConnection) new URL(RequestURL.FOLLOW_APP + "API/" + api).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static void waitFor(BooleanSupplier done) {
        // Gives up after 20 seconds. Each round advances the main looper's clock by 20 ms and
        // gives the background threads 20 ms of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle, so that work posted as the condition turned true has run before the
        // caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many rows a table of the app's std_mng.db holds, with a where clause or null. */
    public static long count(String table, String where) {
        // Opens the app's database file directly, not through Room.
        return DatabaseUtils.queryNumEntries(RuntimeEnvironment.getApplication().openOrCreateDatabase("std_mng.db", 0, null), table, where);
    }

    public static long count(String table) {
        return count(table, null);
    }

    /** Lets the main looper and the app's threads run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Still bound by waitFor's 20-second limit, so millis must stay below 20000.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The next activity of this app that was started; the system's own, such as its permission dialog, are passed by. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each call takes the intents it returns off the queue; those with no component are
        // skipped, and null means nothing more was started.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Creates and shows the activity that the app started last, as a phone would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The activity is built with the intent its starter gave, so the extras reach it.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the app to start an activity, then opens it. */
    public static <T extends Activity> T openNext() throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        // nextStarted takes the intent off the queue, so the lambda keeps it here for open.
        waitFor(() -> (next[0] = nextStarted()) != null);
        return open(next[0]);
    }

    /** Signs in on the sign-in screen that MainActivity shows and opens the StartActivity that follows. */
    public static StartActivity signIn(String username, String password) throws ClassNotFoundException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, username, password);
        return openNext();
    }

    /** Signs one more account in from the account screen of StartActivity's menu. */
    public static StartActivity addAccount(StartActivity start, String username, String password) throws ClassNotFoundException {
        shadowOf(start).clickMenuItem(R.id.action_account);
        shadowOf(Looper.getMainLooper()).idle();
        type(start, username, password);
        return openNext();
    }

    public static void type(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    /** The rows a list shows, once the server's answer or the SQLite copy has filled it. */
    public static List<String> rows(Activity activity) {
        return rows(activity.getWindow().getDecorView());
    }

    public static List<String> rows(View screen) {
        RecyclerView list = screen.findViewById(R.id.rv);
        // texts reads the row views, not the adapter, so the wait also needs rows to be laid out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return texts(list);
    }

    /** The view of the first fragment of that class on the activity's screen, its fragments' own pages included. */
    public static View screenOf(FragmentActivity activity, Class<? extends Fragment> type) {
        View view = screenOf(activity.getSupportFragmentManager().getFragments(), type);
        if (view == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return view;
    }

    private static View screenOf(List<Fragment> fragments, Class<? extends Fragment> type) {
        for (Fragment fragment : fragments) {
            // A fragment of another class is searched through its child fragments, which reaches
            // the pages of a pager inside it.
            View view = type.isInstance(fragment) ? fragment.getView() : screenOf(fragment.getChildFragmentManager().getFragments(), type);
            // Hidden matches are passed by, so when a class sits on several pages, the shown
            // instance is the one taken.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** A finger's tap on the row of the list that shows text. */
    public static void tap(View screen, String text) {
        RecyclerView list = screen.findViewById(R.id.rv);
        // Only rows laid out now are searched, so the text must be on a visible row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                // The centre of the row, in the list's own coordinates.
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // Down and then up at the same point 50 ms later, which the list takes as a tap.
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Taps a row and opens the one screen that the tap starts. */
    public static <T extends Activity> T tapOpens(View screen, String text) throws ClassNotFoundException {
        tap(screen, text);
        T opened = openNext();
        // The tap must have started exactly one activity.
        assertNull(nextStarted());
        return opened;
    }

    /** A finger's pull on the list, which loads it again; gives the pulled layout. */
    public static SwipeRefreshLayout refresh(View screen) {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        // setRefreshing does not call the listener, so it is read from the layout's private
        // mListener field and called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        return swipe;
    }

    /** A pull on the list while the phone is offline, which shows the list's SQLite copy again. */
    public static void reloadOffline(View screen) {
        online(false);
        refresh(screen);
        // Back online before rows waits, so the steps after it run with a network.
        online(true);
        rows(screen);
    }

    /** Runs steps while the app's server calls wait, as on a slow network, then lets them go. */
    public static void slowNetwork(Runnable steps) {
        RequestQueue queue = ReflectionHelpers.callInstanceMethod(AppController.getInstance(), "getRequestQueue");
        // Requests stay queued while the queue is stopped, and start sends them after the steps.
        queue.stop();
        steps.run();
        queue.start();
    }

    /** Chooses an item of StartActivity's drawer. */
    public static void drawer(StartActivity start, int itemId) {
        NavigationView navigation = start.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The texts (or the hints of empty fields) of the visible text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field with a hint gives its hint; otherwise the text is taken, and empty
            // text adds nothing.
            CharSequence text = textView.length() > 0 || textView.getHint() == null ? textView.getText() : textView.getHint();
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
