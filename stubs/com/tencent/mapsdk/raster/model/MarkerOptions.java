// Stand-in for the Tencent raster map SDK: what a marker is made from. The plain map keeps the
// position and the title; it draws every marker as the same pin centred on its point, and no
// marker can be dragged, so anchor, icon and draggable change nothing.
package com.tencent.mapsdk.raster.model;

public class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    LatLng getPosition() {
        return position;
    }

    String getTitle() {
        return title;
    }
}
