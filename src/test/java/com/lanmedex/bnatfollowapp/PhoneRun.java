package com.lanmedex.bnatfollowapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanmedex.bnatfollowapp.Activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, not a test (surefire's default names leave it out): launches the launcher activity
 * against the school server stand-in, hands each activity the app starts on to be created, prints
 * the texts of every screen it reaches and saves the last one as target/last-screen.png.
 * Run it with: mvn -q test -Dtest=PhoneRun
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun {

    @Test
    public void run() throws Exception {
        Phone.install();
        System.out.println("School server stand-in on http://127.0.0.1:" + Phone.SERVER.port() + "/");
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Each round lets the screen settle for a second, prints it, then waits up to 4 seconds
        // for the next activity; if none comes, the loop ends.
        while (true) {
            Phone.settle(1000);
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + Phone.screen(screen));
            Intent next = null;
            for (long end = System.currentTimeMillis() + 4000; next == null && System.currentTimeMillis() < end; ) {
                Phone.settle(100);
                next = Phone.nextStarted();
            }
            if (next == null) {
                break;
            }
            screen = Phone.open(next);
        }
        View decor = screen.getWindow().getDecorView();
        // Drawn at the decor's laid-out size; a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/last-screen.png")) {
            // PNG is lossless, so the quality of 100 is not used.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/last-screen.png");
    }
}
