/*
 * Reads the Other from the intent and closes at once when there is none. Otherwise it fills the
 * header from it and builds two tab fragments, each given the user's id. Their titles and
 * instances go into parallel lists that SlidingTabLayout binds to the ViewPager.
 */
package wang.tianxiadatong.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.fragment.OtherEvaluateFragment;
import wang.tianxiadatong.app.fragment.OtherPublishFragment;
import wang.tianxiadatong.app.model.Other;

/**
 * Another user's page (extra "other", a model.Other): avatar and name, and tabs of what they
 * published and the evaluations they received.
 */
public class ShowOtherInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private ImageView iv_avatar;
    private TextView tv_title, tv_name;
    private ViewPager vp;
    private SlidingTabLayout slidingTabLayout;
    /**
     * Parallel to titles: index i of both lists is one tab, kept in step because addTab always
     * adds to both.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private Other other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showotherinfo);
        other = (Other) getIntent().getSerializableExtra("other");
        // Returning right after finish() skips initView, which would read other.name and other.id
        // from null.
        if (other == null) { // the poster is not loaded yet
            finish();
            return;
        }
        initView();
        ll_back.setOnClickListener(this);
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_title = findViewById(R.id.tv_title);
        tv_name = findViewById(R.id.tv_name);
        vp = findViewById(R.id.vp);
        slidingTabLayout = findViewById(R.id.stl_main);

        tv_title.setText("个人主页");
        tv_name.setText(other.name);
        // CircleCrop draws the avatar as a circle.
        Glide.with(this).load(other.avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_avatar);

        // addTab returns the fragment with its own type so setUser_id can be chained; the call
        // order is the tab order, 发布 then 评价.
        addTab("发布", new OtherPublishFragment()).setUser_id(other.id);
        addTab("评价", new OtherEvaluateFragment()).setUser_id(other.id);

        // Called after both tabs are added, because the titles array is copied from the list at
        // this moment.
        slidingTabLayout.setViewPager(vp, titles.toArray(new String[0]), this, mFragments);
    }

    private <T extends Fragment> T addTab(String title, T fragment) {
        titles.add(title);
        mFragments.add(fragment);
        return fragment;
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
