// Stand-in for the Tencent raster map SDK: a marker on a map; showInfoWindow() shows its title
// above it, setPosition() moves it.
package com.tencent.mapsdk.raster.model;

import android.view.View;

public class Marker {

    private LatLng position;
    private final String title;
    private final View map;
    private boolean infoWindowShown;

    /** Made by TencentMap.addMarker; map is the view that draws it. */
    public Marker(MarkerOptions options, View map) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.map = map;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        map.invalidate();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.invalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
