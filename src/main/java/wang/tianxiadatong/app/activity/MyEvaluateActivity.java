/*
 * Shows the user's evaluations in two swipeable tabs, each an EvaluateFragment told by a type code
 * which list to hold, with a header back button that closes the screen.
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
import wang.tianxiadatong.app.fragment.EvaluateFragment;

public class MyEvaluateActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private ViewPager vp;
    private EvaluateFragment mine, other;
    private SlidingTabLayout slidingTabLayout;
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myevaluate);
        initView();
        registerListener();
    }


    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        vp = findViewById(R.id.vp);
        slidingTabLayout = findViewById(R.id.stl_main);

        // Type 0 backs the first tab, titled as evaluations others gave the user, and type 1 backs
        // the second, the user's evaluations of others.
        mine = new EvaluateFragment();
        mine.setmType(0);
        other = new EvaluateFragment();
        other.setmType(1);

        mFragments.add(mine);
        mFragments.add(other);

        // SlidingTabLayout pairs the title array with mFragments by index, so both must list the
        // tabs in the same order.
        slidingTabLayout.setViewPager(vp, new String[]{"别人对我的评价", "我对别人的评价"}, this, mFragments);

    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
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
