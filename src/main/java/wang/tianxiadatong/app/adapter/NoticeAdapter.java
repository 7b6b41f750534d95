/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each page is added to the container
 * when instantiated and removed when destroyed. The view itself is the page key, so
 * isViewFromObject compares by identity.
 */
package wang.tianxiadatong.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class NoticeAdapter extends PagerAdapter {

    private List<View> mListViews;

    public NoticeAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The same view instance is returned as the key, which is what isViewFromObject relies on.
        container.addView(mListViews.get(position), 0);
        return mListViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView(mListViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }
}
