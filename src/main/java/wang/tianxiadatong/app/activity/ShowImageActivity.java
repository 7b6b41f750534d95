package wang.tianxiadatong.app.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.adapter.ImageBrowserAdapter;

/**
 * Full-screen pictures of a task. Extras: "images", the URLs (ArrayList<String>), and "index",
 * the picture to open at. Tapping a picture closes the screen (ImageBrowserAdapter).
 */
public class ShowImageActivity extends BaseActivity {
    private ViewPager vp;
    private ArrayList<String> images;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        images = getIntent().getStringArrayListExtra("images");
        index = getIntent().getIntExtra("index", 0);
        initView();
    }

    private void initView() {
        vp = findViewById(R.id.vp);
        vp.setAdapter(new ImageBrowserAdapter(this, images));
        vp.setCurrentItem(index);
    }
}
