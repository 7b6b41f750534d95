// Stand-in for the PhotoView library: told where a PhotoView was tapped.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /** x and y are the tap's place as fractions (0 to 1) of the view's width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
