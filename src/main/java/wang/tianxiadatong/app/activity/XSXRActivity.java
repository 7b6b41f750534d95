/*
 * Shows four XRFragment pages in a ViewPager under a SlidingTabLayout header, and the back button
 * finishes the activity.
 */
package wang.tianxiadatong.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.fragment.XRFragment;

public class XSXRActivity extends BaseActivity implements View.OnClickListener {
    //参数定义
    private LinearLayout ll_back;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager vp;
    /**
     * Pages in tab order; the page at index i is labelled by the i-th title passed to
     * setViewPager.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private XRFragment all, old, child, adult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsxr);
        initView();
        registerListener();
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        vp = findViewById(R.id.vp);
        slidingTabLayout = findViewById(R.id.stl_main);
        all = new XRFragment();
        // The four fragments differ only in the value passed to setId, so changing a value changes
        // what that tab is given, not its position or label.
        all.setId(0);
        old = new XRFragment();
        old.setId(7);
        child = new XRFragment();
        child.setId(8);
        adult = new XRFragment();
        adult.setId(9);
        mFragments.add(all);
        mFragments.add(old);
        mFragments.add(child);
        mFragments.add(adult);
        // Titles are matched to fragments by index, so a new tab needs an entry in both the list
        // and this array, in the same order.
        slidingTabLayout.setViewPager(vp, new String[]{"全部", "老人", "孩子", "成人"}, XSXRActivity.this, mFragments);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                //返回事件
                finish();
                break;
        }
    }
}
