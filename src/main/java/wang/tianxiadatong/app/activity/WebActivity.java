package wang.tianxiadatong.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import wang.tianxiadatong.app.R;

/**
 * A web page under a bar with back and a title. Extras: "title" and "url", both String. Links
 * open inside the page.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private TextView tv_title;
    private WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        registerListener();
        tv_title.setText(getPageTitle());
        web.loadUrl(getPageUrl());
    }

    /**
     * The title shown in the bar; ServiceActivity gives its own.
     */
    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    /**
     * The page loaded; ServiceActivity gives its own.
     */
    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        tv_title = findViewById(R.id.tv_title);
        web = findViewById(R.id.web);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        web.setWebViewClient(new WebViewClient());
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

    @Override
    protected void onDestroy() {
        web.destroy();
        super.onDestroy();
    }
}
