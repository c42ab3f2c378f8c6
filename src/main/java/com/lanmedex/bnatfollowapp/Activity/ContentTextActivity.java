/*
 * Shows a text-only item. It reads the extras title, date and news from the starting intent and
 * puts them in the content layout under a toolbar whose arrow goes back. The layout's picture view
 * is hidden, and the title and body text use the font loaded from assets.
 */
package com.lanmedex.bnatfollowapp.Activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lanmedex.bnatfollowapp.R;

/**
 * The text-only twin of ContentImageActivity, for rows without a picture: the extras "title",
 * "date" and "news" under a toolbar with back.
 */
public class ContentTextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/flat.ttf");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        setTitle(getIntent().getStringExtra("title"));

        // R.layout.activity_content also has an image view; GONE removes it and its space, so the
        // text starts at the top.
        findViewById(R.id.img_view).setVisibility(View.GONE);
        TextView textViewFeed = findViewById(R.id.textViewFeed);
        textViewFeed.setText(getIntent().getStringExtra("title"));
        textViewFeed.setTypeface(typeface);
        TextView textViewDate = findViewById(R.id.textViewDate);
        textViewDate.setText(getIntent().getStringExtra("date"));
        TextView textViewContent = findViewById(R.id.textViewContent);
        textViewContent.setText(getIntent().getStringExtra("news"));
        textViewContent.setTypeface(typeface);
    }
}
