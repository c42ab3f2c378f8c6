/*
 * Shows a contact screen with three phone numbers, a website, an email address, the installed
 * version name and a hybrid map with one marker, all text set in a bundled font. onCreate makes
 * the activity the click listener for every clickable view. onClick then sends each click by view
 * id to call, visitWeb or senEmail. The map arrives asynchronously: onCreate sizes the map
 * fragment's view and requests the map, and onMapReady later stores it in mMap and places the
 * marker.
 */
package com.lanmedex.bnatfollowapp.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedex.bnatfollowapp.R;
import com.lanmedex.bnatfollowapp.adapter.RequestURL;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class AboutActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback {

    TextView txtComName, phone_1, phone_2, phone_3, website, email;
    Typeface mTypeFace;
    ImageView imgPhone_1, imgPhone_2, imgPhone_3;
    /**
     * Null until onMapReady runs; nothing else in the activity reads it.
     */
    GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        phone_1 = (TextView) findViewById(R.id.phone_1);
        phone_1.setOnClickListener(this);
        phone_2 = (TextView) findViewById(R.id.phone_2);
        phone_2.setOnClickListener(this);
        phone_3 = (TextView) findViewById(R.id.phone_3);
        phone_3.setOnClickListener(this);

        imgPhone_1 = (ImageView) findViewById(R.id.imgPhone_1);
        imgPhone_1.setOnClickListener(this);
        imgPhone_2 = (ImageView) findViewById(R.id.imgPhone_2);
        imgPhone_2.setOnClickListener(this);
        imgPhone_3 = (ImageView) findViewById(R.id.imgPhone_3);
        imgPhone_3.setOnClickListener(this);

        website = (TextView) findViewById(R.id.website);
        website.setOnClickListener(this);
        email = (TextView) findViewById(R.id.email);
        email.setOnClickListener(this);
        txtComName = (TextView) findViewById(R.id.txtComName);
        // Loaded once from assets and shared by all the text views, including the version label.
        mTypeFace = Typeface.createFromAsset(getAssets(), "fonts/flat.ttf");
        txtComName.setTypeface(mTypeFace);
        phone_1.setTypeface(mTypeFace);
        phone_2.setTypeface(mTypeFace);
        phone_3.setTypeface(mTypeFace);
        website.setTypeface(mTypeFace);
        email.setTypeface(mTypeFace);
        // Display.getHeight gives the full display height in pixels, and the map view is sized
        // from it below.
        Display display = getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = height / 5;
        TextView ver = (TextView) findViewById(R.id.ver);
        PackageInfo pInfo;
        // If the package lookup fails, the version label keeps its layout text and default
        // typeface.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            ver.setText(version);
            ver.setTypeface(mTypeFace);
        } catch (PackageManager.NameNotFoundException e) {
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // This value replaces the fifth set earlier, so the map view is a third of the display
        // tall; for example, a 1920 px display gives a 640 px map.
        params.height = height / 3;
        mapFragment.getView().setLayoutParams(params);
        mapFragment.getMapAsync(AboutActivity.this);
    }

    @Override
    public void onClick(View view) {
        // Each text label and its matching icon dial the same number, read from the label's
        // current text at click time.
        switch (view.getId()) {
            case R.id.phone_1:
                call(phone_1.getText().toString());
                break;
            case R.id.phone_2:
                call(phone_2.getText().toString());
                break;
            case R.id.phone_3:
                call(phone_3.getText().toString());
                break;

            case R.id.imgPhone_1:
                call(phone_1.getText().toString());
                break;
            case R.id.imgPhone_2:
                call(phone_2.getText().toString());
                break;
            case R.id.imgPhone_3:
                call(phone_3.getText().toString());
                break;

            case R.id.website:
                visitWeb();
                break;
            case R.id.email:
                senEmail();
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Fixed coordinates; moveCamera centres on them without changing the zoom level.
        LatLng samar = new LatLng(33.53603, 36.29911);
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.addMarker(new MarkerOptions().position(samar).title(getString(R.string.com_name)));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(samar));
    }

    /**
     * Opens the dialer prefilled with the number through a tel: URI. If CALL_PHONE is not granted,
     * the method returns without starting anything and does not request the permission.
     */
    private void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    private void visitWeb() {
        // Opens RequestURL.COM_LINK in whichever app handles ACTION_VIEW for that URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(RequestURL.COM_LINK));
        startActivity(intent);
    }

    private void senEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type targets email apps in the chooser; the recipient is the address
        // shown in the email label.
        intent.setType("message/rfc822");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email.getText().toString()});
        startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
    }
}
