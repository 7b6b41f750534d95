// Stand-in for the Banner library (1.4 form): draws one banner page's image into its ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Shows path, one of the images given to Banner.setImages, in imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
