// Stand-in for the Tencent raster map SDK: a View that draws a plain surface instead of map
// tiles, with the markers of its TencentMap as red pins placed around the centre by the zoom, and
// a marker's title above it once its info window is shown. A tap on a pin goes to the marker
// click listener, a tap elsewhere to the map click listener with the point tapped. The lifecycle
// calls have nothing to start or stop.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;

public class MapView extends View {

    private final TencentMap map = new TencentMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
    }

    public TencentMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** Where a point falls on the view: 256 pixels span the world's longitude at zoom 0. */
    private PointF place(LatLng point) {
        double pixelsPerDegree = 256 * Math.pow(2, map.zoom()) / 360;
        LatLng center = map.center();
        return new PointF(
                (float) (getWidth() / 2.0 + (point.getLongitude() - center.getLongitude()) * pixelsPerDegree),
                (float) (getHeight() / 2.0 - (point.getLatitude() - center.getLatitude()) * pixelsPerDegree));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(232, 228, 216));
        float pin = 8 * density;
        for (Marker marker : map.markers()) {
            PointF at = place(marker.getPosition());
            paint.setColor(Color.rgb(229, 57, 53));
            canvas.drawCircle(at.x, at.y, pin, paint);
            String title = marker.getTitle();
            if (marker.isInfoWindowShown() && title != null) {
                float width = paint.measureText(title);
                float top = at.y - pin * 5;
                paint.setColor(Color.WHITE);
                canvas.drawRect(at.x - width / 2 - pin, top, at.x + width / 2 + pin, at.y - pin * 2, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(title, at.x - width / 2, at.y - pin * 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float reach = 16 * density;
            for (Marker marker : map.markers()) {
                PointF at = place(marker.getPosition());
                if (Math.hypot(event.getX() - at.x, event.getY() - at.y) <= reach) {
                    map.markerTapped(marker);
                    return true;
                }
            }
            double pixelsPerDegree = 256 * Math.pow(2, map.zoom()) / 360;
            LatLng center = map.center();
            map.mapTapped(new LatLng(center.getLatitude() - (event.getY() - getHeight() / 2.0) / pixelsPerDegree,
                    center.getLongitude() + (event.getX() - getWidth() / 2.0) / pixelsPerDegree));
        }
        return true;
    }
}
