/*
 * Pages through a list of image URLs, with one zoomable PhotoView per page loaded by Glide;
 * tapping the photo finishes the hosting Activity. Each page's root view is itself the key
 * returned from instantiateItem. That is why isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package wang.tianxiadatong.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import wang.tianxiadatong.app.R;

public class ImageBrowserAdapter extends PagerAdapter {

    private Activity context;
    private List<String> picUrls;

    public ImageBrowserAdapter(Activity context, ArrayList<String> picUrls) {
        this.context = context;
        this.picUrls = picUrls;
    }

    @Override
    public int getCount() {
        return picUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // The page is inflated without a parent and added further down, because a PagerAdapter
        // must add its own page to the container in instantiateItem.
        View view = View.inflate(context, R.layout.item_image_browser, null);
        PhotoView pvShowImage = view.findViewById(R.id.pv_show_image);
        String picUrl = picUrls.get(position);
        Glide.with(context).load(picUrl).into(pvShowImage);
        pvShowImage.setOnPhotoTapListener(new OnPhotoTapListener() { //三方库PhotoView的点击事件设置
            @Override
            public void onPhotoTap(ImageView imageView, float v, float v1) {
                // Any tap on the photo closes the whole browser, not just this page.
                context.finish();
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
