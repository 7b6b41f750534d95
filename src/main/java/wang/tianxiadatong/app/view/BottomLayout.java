/*
 * Builds one equal-width tab for each ViewPager page and keeps each tab's selected state in step
 * with the pager. setViewPager stores the pager, creates the tabs from a list of TabBean, then
 * listens for page changes. Tapping a tab moves the pager, and the listener set through
 * setOnButtonClickListener hears both taps and page changes. The pager must already have its
 * adapter when setViewPager is called.
 */
package wang.tianxiadatong.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class BottomLayout extends LinearLayout {

    private OnButtonClickListener onButtonClickListener;
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public BottomLayout(Context context) {
        super(context);
    }

    public BottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    ViewPager viewPager;

    /**
     * The list must hold at least as many entries as the adapter has pages, since entry i supplies
     * the title and both image resources for tab i.
     */
    public void setViewPager(final ViewPager viewPager, final ArrayList<TabBean> list) {
        this.viewPager = viewPager;

        initTableView(list);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Child i is tab i, so only the tab at the new position stays selected.
                for (int i = 0; i < getChildCount(); i++) {
                    View childView = getChildAt(i);
                    childView.setSelected(position == i);
                }
                // A tap that changes the page therefore reaches the listener twice: once from the
                // tap and once here.
                onButtonClickListener.onButtonClick(position);
            }
        });
    }

    private void initTableView(ArrayList<TabBean> list) {
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            TabView tabView = new TabView(getContext(), list.get(i).getTitle(), list.get(i).getChooseResId(), list.get(i).getNormalResId());
            tabView.setPadding(5, 5, 5, 5);
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            tabView.setLayoutParams(layoutParams);

            final int index = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonClickListener.onButtonClick(index);
                    // Tab 2 switches the page only when a non-empty token is stored; otherwise the
                    // listener alone handles the tap.
                    if (index == 2) {
                        if (!PreferenceUtils.getInstance(App.getContext()).getToken().equals("")) {
                            viewPager.setCurrentItem(index);
                        }
                    } else {
                        viewPager.setCurrentItem(index);
                    }

                }
            });
            if (i == 0) {
                tabView.setSelected(true);
            }
            addView(tabView);
        }
    }

    public interface OnButtonClickListener {
        public void onButtonClick(int position);
    }
}
