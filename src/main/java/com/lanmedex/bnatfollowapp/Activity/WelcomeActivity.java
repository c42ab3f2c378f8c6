/*
 * Shows a full-screen splash with an animated logo, then after a fixed delay opens MainActivity
 * and closes itself. Before the delay starts it copies the section stored in the session into the
 * static RequestURL.bnatfollowapp. A Timer fires off the main thread and hands the work to the UI
 * thread, and onDestroy cancels that Timer.
 */
package com.lanmedex.bnatfollowapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.adapter.AppLang;
import com.lanmedex.bnatfollowapp.adapter.AppPermission;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;
import com.lanmedex.bnatfollowapp.adapter.RequestURL;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends AppCompatActivity {

    Context context;
    ImageView img_logo;
    SessionManagement session;
    AppPermission appPermission;

    Timer timer;
    /**
     * Delay in milliseconds passed to Timer.schedule, so MainActivity opens 2.5 seconds after
     * onCreate.
     */
    static final Integer WAIT_TIME = 2500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this and the
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wellcome);

        session = new SessionManagement(getApplicationContext());
        // Copies the stored section into the static field here, so the value is in place before
        // MainActivity starts.
        RequestURL.bnatfollowapp = session.getSECTION();

        context = getApplicationContext();

        appPermission = new AppPermission(context);

        img_logo = findViewById(R.id.img_logo);

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so starting the activity and
                // finishing must be posted to the UI thread.
                WelcomeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        startActivity(intent);

                        // Runs after startActivity has been called, with the language read from
                        // the session.
                        AppLang.setLang(getApplicationContext(), AppLang.getLang(session), session);
                        appPermission.checkPermission(WelcomeActivity.this);

                        // Removes the splash from the back stack, so Back from MainActivity does
                        // not return here.
                        finish();
                    }
                });
            }
        }, WAIT_TIME);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_root_show_amin);
        img_logo.startAnimation(animation);

    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends opens nothing later.
        timer.cancel();
        super.onDestroy();
    }
}
