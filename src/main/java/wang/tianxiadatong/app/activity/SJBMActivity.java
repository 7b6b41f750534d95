/*
 * Shows a screen of seven tabs, each backed by its own QRFragment, plus a back button that closes
 * the activity. initView creates the fragments, gives each an id equal to its tab position from 0
 * to 6, and passes them with the tab titles to SlidingTabLayout.setViewPager, which binds the tabs
 * to the ViewPager.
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
import wang.tianxiadatong.app.fragment.QRFragment;

public class SJBMActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager vp;
    private QRFragment all, ys, qb, sj, zj, cw, qt;
    /**
     * Holds the fragments in tab order; the fragment at index i is shown under title i.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sjbm);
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
        all = new QRFragment();
        // Each setId value equals the fragment's index in mFragments, so the first tab gets 0 and
        // the last gets 6.
        all.setId(0);
        ys = new QRFragment();
        ys.setId(1);
        qb = new QRFragment();
        qb.setId(2);
        sj = new QRFragment();
        sj.setId(3);
        zj = new QRFragment();
        zj.setId(4);
        cw = new QRFragment();
        cw.setId(5);
        qt = new QRFragment();
        qt.setId(6);
        mFragments.add(all);
        mFragments.add(ys);
        mFragments.add(qb);
        mFragments.add(sj);
        mFragments.add(zj);
        mFragments.add(cw);
        mFragments.add(qt);
        // Titles and fragments are paired by index, so both must have seven entries in the same
        // order; adding a tab means adding to both.
        slidingTabLayout.setViewPager(vp, new String[]{"全部", "钥匙", "钱包", "手机", "证件", "宠物", "其他"}, this, mFragments);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
