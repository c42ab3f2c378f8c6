/*
 * Stand-in for play-services-maps, which no registry serves: no map is drawn; the map keeps
 * what it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;

    public int mapType;
    public final List<MarkerOptions> markers = new ArrayList<>();
    public CameraUpdate camera;

    public void setMapType(int type) {
        mapType = type;
    }

    public void addMarker(MarkerOptions options) {
        // Unlike Maps, returns no Marker.
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }
}
