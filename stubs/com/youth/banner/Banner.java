// Stand-in for the Banner library (1.4 form): a pager with one page per image, each drawn through
// the ImageLoader. While playing it turns to the next page every few seconds; a tap on a page
// reports that page's position.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private static final long TURN_MILLIS = 3000;

    private final ViewPager pager;
    private final List<Object> images = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoader imageLoader;
    private OnBannerListener bannerListener;
    private boolean playing;

    /**
     * The turning goes on while a finger is on the banner in this stub, unlike the library, which
     * stops autoplay on touch down and starts it again on release.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (playing && count > 1) {
                // From the last page this jumps straight back to the first, e.g. 3 images go 0, 1,
                // 2, 0; the library, looping, scrolls on to the first as if it came next.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            }
            if (playing) {
                handler.postDelayed(this, TURN_MILLIS);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Keeps a copy: the pages change only at the next start(). */
    public void setImages(List<?> imageUrls) {
        images.clear();
        images.addAll(imageUrls);
    }

    public void setOnBannerListener(OnBannerListener listener) {
        bannerListener = listener;
    }

    /** Builds one page per image, shows the first, and starts playing. */
    public void start() {
        pager.setAdapter(new Pages(new ArrayList<>(images)));
        startAutoPlay();
    }

    public void startAutoPlay() {
        playing = true;
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, TURN_MILLIS);
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(turn);
    }

    private class Pages extends PagerAdapter {
        private final List<Object> shown;

        Pages(List<Object> shown) {
            this.shown = shown;
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), shown.get(position), page);
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null) {
                        bannerListener.OnBannerClick(position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
