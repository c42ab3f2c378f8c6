/*
 * Stand-in for play-services-maps, which no registry serves: a support Fragment whose view is a
 * plain placeholder; getMapAsync hands its GoogleMap to the callback.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0x9c, 0xcc, 0x65));
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back at once, not later.
        callback.onMapReady(map);
    }
}
