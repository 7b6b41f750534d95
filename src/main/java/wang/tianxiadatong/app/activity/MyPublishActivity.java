/*
 * Shows the user's published tasks in four tabs, each a MyPublishFragment filtered by a task
 * status code. Header buttons open the service screen or close this one.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.fragment.MyPublishFragment;

public class MyPublishActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_service;
    private ViewPager vp;
    private MyPublishFragment ywc, wwc, tgz, shz;
    private SlidingTabLayout slidingTabLayout;
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypublish);
        initView();
        registerListener();
    }


    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_service.setOnClickListener(this);
    }

    private void initView() {
        ll_service = findViewById(R.id.ll_service);
        ll_back = findViewById(R.id.ll_back);
        vp = findViewById(R.id.vp);
        slidingTabLayout = findViewById(R.id.stl_main);

        // Status codes 1 to 4 follow the tab order: 1 unfinished, 2 completed, 3 promoting, 4
        // under review. wwc is created and added before ywc so each list index lines up with its
        // title.
        wwc = new MyPublishFragment();
        wwc.setTask_status(1);
        ywc = new MyPublishFragment();
        ywc.setTask_status(2);
        tgz = new MyPublishFragment();
        tgz.setTask_status(3);
        shz = new MyPublishFragment();
        shz.setTask_status(4);

        mFragments.add(wwc);
        mFragments.add(ywc);
        mFragments.add(tgz);
        mFragments.add(shz);

        // Titles and fragments pair by position, so a new tab needs an entry at the same index in
        // both the array and mFragments.
        slidingTabLayout.setViewPager(vp, new String[]{"未完成", "已完成", "推广中", "审核中"}, this, mFragments);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_service:
                // ServiceActivity opens on top without finishing this screen, so pressing back
                // returns here.
                startActivity(new Intent(this, ServiceActivity.class));
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
