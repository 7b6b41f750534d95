// Stand-in for the Tencent raster map SDK: a marker's icon. The plain map draws every marker as
// the same pin, so this holds nothing.
package com.tencent.mapsdk.raster.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
