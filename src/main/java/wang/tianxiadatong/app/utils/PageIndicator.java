package wang.tianxiadatong.app.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import wang.tianxiadatong.app.R;

/**
 * Page dots for a ViewPager: fills the container with one dot per page and marks the dot of the
 * page shown. The first page is marked from the start, matching ViewPager's first page.
 */
public class PageIndicator implements ViewPager.OnPageChangeListener {

    private List<ImageView> dots = new ArrayList<>();

    public PageIndicator(Context context, LinearLayout dotContainer, int count) {
        int size = Math.round(8 * context.getResources().getDisplayMetrics().density);
        dotContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(R.drawable.dot_indicator);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dotContainer.addView(dot, params);
            dots.add(dot);
        }
        onPageSelected(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
