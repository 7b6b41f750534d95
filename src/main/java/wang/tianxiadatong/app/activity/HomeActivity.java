/*
 * Main screen with four tabs. initView builds the home, publish, message and mine fragments, each
 * alongside its matching TabBean in the same order, so index i in mFragments is the page for tab
 * i. A FragmentPagerAdapter serves the fragments to the ViewPager. BottomLayout is bound to the
 * pager and tabs, with a click listener that sends users without a token to password login when
 * they pick the message tab.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.fragment.FindFragment;
import wang.tianxiadatong.app.fragment.HomeFragment;
import wang.tianxiadatong.app.fragment.MessageFragment;
import wang.tianxiadatong.app.fragment.MineFragment;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.BottomLayout;
import wang.tianxiadatong.app.view.TabBean;

public class HomeActivity extends BaseActivity {
    private ViewPager vp;
    private BottomLayout bottomLayout;
    /**
     * Parallel to tabs: both lists are filled in the same order and must stay the same length.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<TabBean> tabs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
    }

    private void initView() {
        vp = findViewById(R.id.vp);
        bottomLayout = findViewById(R.id.bottomLayout);

        mFragments.add(new HomeFragment());
        tabs.add(new TabBean("首页", R.mipmap.tab_home_act, R.mipmap.tab_home));
        mFragments.add(new FindFragment());
        tabs.add(new TabBean("发布", R.mipmap.tab_find_act, R.mipmap.tab_find));
        mFragments.add(new MessageFragment());
        tabs.add(new TabBean("消息", R.mipmap.tab_message_act, R.mipmap.tab_message));
        mFragments.add(new MineFragment());
        tabs.add(new TabBean("我的", R.mipmap.tab_mine_act, R.mipmap.tab_mine));

        // A limit of 3 keeps the other three pages alive beside the current one, so none of the
        // four fragments is destroyed while switching tabs.
        vp.setOffscreenPageLimit(3);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is moved to resumed
        // and the others stay started, so work in a fragment's onResume runs when its tab is
        // shown.
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        bottomLayout.setOnButtonClickListener(new BottomLayout.OnButtonClickListener() {
            @Override
            public void onButtonClick(int position) {
                // BottomLayout opens page 2 only with a token; without one, log in first.
                if (position == 2 && PreferenceUtils.getInstance(App.getContext()).getToken().equals("")) {
                    startActivity(new Intent(HomeActivity.this, PasswordLoginActivity.class));
                }
            }
        });
        bottomLayout.setViewPager(vp, tabs);
    }
}
