// Stand-in for the Tencent raster map SDK: where the map looks, as told to camera listeners.
package com.tencent.mapsdk.raster.model;

public final class CameraPosition {

    private final LatLng target;
    private final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
