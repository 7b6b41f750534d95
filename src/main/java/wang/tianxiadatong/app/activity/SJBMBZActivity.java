/*
 * Shows seven tabs, each backed by its own BZTRFragment, plus a back button that closes the
 * activity. It reuses the activity_sjbm layout, so the ll_back, vp and stl_main ids must exist
 * there. initView gives each fragment its tab position 0 to 6 plus a second argument of 1, then
 * binds titles and fragments to the ViewPager through SlidingTabLayout.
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
import wang.tianxiadatong.app.fragment.BZTRFragment;

public class SJBMBZActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager vp;
    private BZTRFragment all, ys, qb, sj, zj, cw, qt;
    /**
     * Holds the fragments in tab order; index i is displayed under title i.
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
        all = new BZTRFragment();
        // The first argument equals the fragment's index in mFragments; the second argument is 1
        // for every tab on this screen.
        all.setId(0, 1);
        ys = new BZTRFragment();
        ys.setId(1, 1);
        qb = new BZTRFragment();
        qb.setId(2, 1);
        sj = new BZTRFragment();
        sj.setId(3, 1);
        zj = new BZTRFragment();
        zj.setId(4, 1);
        cw = new BZTRFragment();
        cw.setId(5, 1);
        qt = new BZTRFragment();
        qt.setId(6, 1);
        mFragments.add(all);
        mFragments.add(ys);
        mFragments.add(qb);
        mFragments.add(sj);
        mFragments.add(zj);
        mFragments.add(cw);
        mFragments.add(qt);
        // Titles and fragments are matched by position, so both must hold seven entries in the
        // same order when a tab is added or moved.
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
