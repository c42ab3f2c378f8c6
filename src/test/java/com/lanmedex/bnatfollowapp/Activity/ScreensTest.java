/*
 * Robolectric tests that drive the app's screens through the Phone helper, with Phone.install run
 * before each test. The first test signs in, opens a text-only news row and checks its screen
 * text. It then opens a picture row twice, once from the saved file while offline and once online
 * after deleting the file, expecting a 64 px wide picture both times. The second test opens the
 * about screen from the menu and checks its version text, map marker and website link.
 */
package com.lanmedex.bnatfollowapp.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lanmedex.bnatfollowapp.Phone;
import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.adapter.RequestURL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void install() throws Exception {
        Phone.install();
    }

    /**
     * Waits until the picture view holds a BitmapDrawable, so the picture need not be loaded yet
     * when this is called, then returns its bitmap's width.
     */
    static int pictureWidth(Activity content) {
        ImageView picture = content.findViewById(R.id.img_view);
        Phone.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void contentScreensShowTextAndTheDownloadedOrSavedPicture() throws Exception {
        StartActivity start = Phone.signIn("omar", "omar123");
        Phone.rows(start);
        Phone.waitFor(() -> Phone.count("news") == 3);
        Phone.reloadOffline(start.findViewById(R.id.NewsFragment));
        Activity text = Phone.tapOpens(start.findViewById(R.id.NewsFragment), "Parents' meeting next week");
        assertTrue(text instanceof ContentTextActivity);
        // The title is expected twice, matching ContentTextActivity putting it both in the toolbar
        // and in the first text view, followed by the date and the body.
        assertEquals(Arrays.asList("Parents' meeting next week", "Parents' meeting next week", "2026-11-04",
                "Teachers will meet parents in the main hall."), Phone.screen(text));

        File saved = new File(start.getFilesDir(), "news/2026-11-02_1.jpg");
        // Waiting for a decodable file ensures that the offline open below can only get the
        // picture from disk.
        Phone.waitFor(() -> BitmapFactory.decodeFile(saved.getPath()) != null);
        Phone.online(false);
        Phone.tap(start.findViewById(R.id.NewsFragment), "School trip on Thursday");
        assertEquals(64, pictureWidth(Phone.openNext()));

        assertTrue(saved.delete());
        Phone.online(true);
        Phone.tap(start.findViewById(R.id.NewsFragment), "School trip on Thursday");
        ContentImageActivity downloaded = Phone.openNext();
        assertTrue(Phone.screen(downloaded).contains("Buses leave at 8:00 and come back at 14:00."));
        assertEquals(64, pictureWidth(downloaded));
    }

    @Test
    public void aboutShowsTheVersionPlacesTheMarkerAndOpensTheWebsite() throws Exception {
        StartActivity start = Phone.signIn("omar", "omar123");
        shadowOf(start).clickMenuItem(R.id.action_developer);
        AboutActivity about = Phone.openNext();

        assertTrue(Phone.screen(about).contains("1.0"));
        assertEquals(about.getString(R.string.com_name), about.mMap.markers.get(0).title);
        assertEquals(33.53603, about.mMap.markers.get(0).position.latitude, 0);

        about.findViewById(R.id.website).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(RequestURL.COM_LINK, web.getDataString());
    }
}
