// Stand-in for the Tencent raster map SDK: the state of one MapView. It keeps the centre, the
// zoom and the markers it is given; the camera moves at once (animateTo does not animate), and
// only a real change of centre or zoom is told to the camera listener.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    private final MapView view;
    private LatLng center = new LatLng(0, 0);
    private int zoom = 10;
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapCameraChangeListener cameraChangeListener;

    TencentMap(MapView view) {
        this.view = view;
    }

    public void setCenter(LatLng center) {
        moveCamera(center, zoom);
    }

    public void setZoom(int zoom) {
        moveCamera(center, zoom);
    }

    public void animateTo(LatLng center) {
        moveCamera(center, zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    private void moveCamera(LatLng newCenter, int newZoom) {
        if (newZoom == zoom && newCenter.getLatitude() == center.getLatitude()
                && newCenter.getLongitude() == center.getLongitude()) {
            return;
        }
        center = newCenter;
        zoom = newZoom;
        view.invalidate();
        if (cameraChangeListener != null) {
            CameraPosition position = new CameraPosition(center, zoom);
            cameraChangeListener.onCameraChange(position);
            cameraChangeListener.onCameraChangeFinish(position);
        }
    }

    LatLng center() {
        return center;
    }

    int zoom() {
        return zoom;
    }

    List<Marker> markers() {
        return markers;
    }

    void markerTapped(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }

    void mapTapped(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** Returns whether the click was handled; nothing else happens on a click here either way. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }
}
