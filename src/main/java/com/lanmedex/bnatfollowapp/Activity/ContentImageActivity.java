/*
 * Shows one content item (title, date and text from intent extras) plus its image, which opens in
 * a dialog with a save button when tapped. The image is read from a per-type cache file under the
 * app's files directory if that file exists. Otherwise, when online, it is downloaded with Volley.
 * Both paths put the image into the bitmap field, which the viewer dialog and the save button use,
 * so it stays null until a load succeeds. Back navigation finishes the screen and brings
 * StartActivity forward.
 */
package com.lanmedex.bnatfollowapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.UI.ProgressDialogLayout.DotsProgressDialog;
import com.lanmedex.bnatfollowapp.adapter.AppController;
import com.lanmedex.bnatfollowapp.adapter.ConnectionDetector;
import com.lanmedex.bnatfollowapp.adapter.Cookies.SessionManagement;

import java.io.File;
import java.util.Date;

public class ContentImageActivity extends AppCompatActivity {
    ImageView img_view;
    TextView textViewDate, textViewFeed, textViewContent;
    String img_url, xId, xTitle, xDate;
    Toolbar mToolbar;
    Typeface mTypeFace;
    /**
     * Set by loadImageFromStorage or by the download callback; null if neither produced an image.
     */
    Bitmap bitmap;
    String imgType;
    int type;
    ConnectionDetector connectionDetector;
    SessionManagement session;
    DotsProgressDialog pDialog;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        context = getApplicationContext();
        session = new SessionManagement(context);
        connectionDetector = new ConnectionDetector(context);
        pDialog = new DotsProgressDialog(this, getString(R.string.please_wait));
        pDialog.setCancelable(false);
        mTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/flat.ttf");
        // getExtras() is dereferenced directly, so the starting intent must carry extras.
        xId = getIntent().getExtras().getString("id");
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        textViewDate.setText(getIntent().getExtras().getString("date"));
        textViewFeed = (TextView) findViewById(R.id.textViewFeed);
        textViewFeed.setTypeface(mTypeFace);
        xTitle = getIntent().getExtras().getString("title");
        xDate = getIntent().getExtras().getString("date");
        textViewFeed.setText(getIntent().getExtras().getString("title"));
        textViewContent = (TextView) findViewById(R.id.textViewContent);
        textViewContent.setText(getIntent().getExtras().getString("news"));
        textViewContent.setTypeface(mTypeFace);
        img_view = (ImageView) findViewById(R.id.img_view);
        img_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImage(bitmap);
            }
        });
        img_url = getIntent().getExtras().getString("img_url");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(10);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        if (Build.VERSION.SDK_INT >= 21) {
            mToolbar.setElevation(10);
        }
        setTitle(getIntent().getExtras().getString("title"));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        imgType = "";
        type = getIntent().getExtras().getInt("type");
        // Maps type to a cache subfolder: 1 news, 2 advice, 3 massage, 4 note. Any other value,
        // including 0 when the extra is absent, leaves imgType empty, so the date is joined
        // straight onto the files-dir path.
        if (type == 1) {
            imgType = "/news/";
        } else if (type == 2) {
            imgType = "/advice/";
        } else if (type == 3) {
            imgType = "/massage/";
        } else if (type == 4) {
            imgType = "/note/";
        }
        // The cache name is date_id.jpg inside that folder; for example, type 2, date "D" and id
        // "7" give filesDir/advice/D_7.jpg. This activity only reads the file and never writes it.
        File file = new File(context.getFilesDir().getPath() + imgType + xDate + "_" + xId + ".jpg");
        if (file.exists() && file.canRead()) {
            loadImageFromStorage();
        } else {
            if (connectionDetector.isConnectingToInternet()) {
                showDialog();
                // Spaces in the URL become %20. A max width and height of 0 make Volley decode at
                // full size, and a null config uses its default.
                ImageRequest request = new ImageRequest(img_url.replace(" ", "%20"),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                hideDialog();
                                img_view.setImageBitmap(response);
                                bitmap = response;
                            }
                        }, 0, 0, null,
                        new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                hideDialog();
                                // On failure the image view is collapsed to 0 by 0 so it takes no
                                // space.
                                img_view.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                            }
                        });
                AppController.getInstance().addToRequestQueue(request);
            } else {
                // Offline with no cached file, the image view keeps its size and no bitmap is set.
                Toast.makeText(ContentImageActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadImageFromStorage() {
        try {
            // decodeFile returns null for an unreadable or non-image file, and that case collapses
            // the view just like a failed download.
            bitmap = BitmapFactory.decodeFile(context.getFilesDir().getPath() + imgType + xDate + "_" + xId + ".jpg");
            if (null != bitmap) {
                img_view.setImageBitmap(bitmap);
            } else {
                img_view.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the normal back handling, then starts StartActivity with SINGLE_TOP so an instance
     * already on top is reused instead of duplicated.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The dialog shows the bitmap argument, but the save button stores the bitmap field; from the
     * image click they are the same object.
     */
    public void openImage(final Bitmap bitmap) {
        View view = LayoutInflater.from(this).inflate(R.layout.image_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        builder.setView(view);
        ImageView disImgView = (ImageView) view.findViewById(R.id.disImg);
        ImageView saveImgView = (ImageView) view.findViewById(R.id.saveImg);
        builder.create().show();
        disImgView.setImageBitmap(bitmap);
        saveImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                // The media title is the current hour, a localized time string, a colon and the
                // minute. insertImage returns null on failure, which selects the error toast.
                String saved = MediaStore.Images.Media.insertImage(getContentResolver(),
                        ContentImageActivity.this.bitmap, date.getHours() + getString(R.string.time) + ":" + date.getMinutes(), getString(R.string.app_name));
                Toast.makeText(context, saved != null ? R.string.save_img : R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
