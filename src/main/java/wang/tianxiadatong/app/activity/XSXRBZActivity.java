/*
 * Builds four BZTRFragments, each given one id and 2, and binds them to the ViewPager under tab
 * titles matched by position; the back button closes the screen.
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

/**
 * Missing people, the offers of help: XSXRActivity's tabs, each a BZTRFragment of the seekp list.
 */
public class XSXRBZActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsxr);
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        // Ids and titles pair by index: 0 with 全部, 7 with 老人, 8 with 孩子, 9 with 成人. Adding,
        // removing or reordering one array needs the same change in the other.
        for (int id : new int[]{0, 7, 8, 9}) {
            BZTRFragment fragment = new BZTRFragment();
            fragment.setId(id, 2);
            mFragments.add(fragment);
        }
        ViewPager vp = findViewById(R.id.vp);
        SlidingTabLayout slidingTabLayout = findViewById(R.id.stl_main);
        // The titles array must be as long as mFragments, four here, since each title labels the
        // fragment at its index.
        slidingTabLayout.setViewPager(vp, new String[]{"全部", "老人", "孩子", "成人"}, this, mFragments);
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
