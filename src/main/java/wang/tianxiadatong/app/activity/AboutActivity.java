/*
 * Shows the About screen. onCreate inflates the layout. initView finds the views and fills in the
 * title and the installed version. registerListener then routes the back and introduction rows to
 * onClick, which either closes the screen or opens WebActivity with a title and the introduction
 * address.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

/**
 * 关于我们: the app's name and version, and the platform introduction API.ptjs opened in
 * WebActivity.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_ptjs;
    private TextView tv_title, tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        registerListener();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_ptjs = findViewById(R.id.ll_ptjs);
        tv_title = findViewById(R.id.tv_title);
        tv_version = findViewById(R.id.tv_version);
        tv_title.setText("关于我们");
        try {
            // The version comes from the package manager's entry for this app itself; if that
            // lookup throws, the version text keeps whatever the layout gives it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_version.setText("版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_ptjs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_ptjs:
                // The page title and the address travel to WebActivity as the "title" and "url"
                // extras.
                startActivity(new Intent(this, WebActivity.class)
                        .putExtra("title", "平台介绍")
                        .putExtra("url", API.ptjs));
                break;
        }
    }
}
