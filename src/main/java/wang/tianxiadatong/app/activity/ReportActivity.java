/*
 * report() trims the text and stops on empty, then lets about() add whom the report is about
 * before posting to API.complaintFunction; the answer toasts and closes. Both toasts are built
 * from tv_title's current text, so here they read "请填写举报内容" and "举报成功", and a subclass that
 * retitles the screen changes both.
 */
package wang.tianxiadatong.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.FormBody;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.view.LoadingDialog;

/**
 * Reports a user (extra "id", their IM id) with a text, posted to /task_report. The toasts name the
 * screen's title (举报, or ComplaintActivity's 投诉).
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_btn;
    private TextView tv_title;
    private EditText et_content;
    private LoadingDialog loadingDialog;
    /**
     * Replaced in onCreate by the "id" extra, which is null when the caller passes none; about()
     * sends it as "im_id".
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        id = getIntent().getStringExtra("id");
        initView();
        ll_back.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_btn = findViewById(R.id.ll_btn);
        tv_title = findViewById(R.id.tv_title);
        et_content = findViewById(R.id.et_content);
        // report() reads this title back for its toasts, so the text set here is part of both
        // messages.
        tv_title.setText("举报");
        loadingDialog = new LoadingDialog(this, R.style.dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_btn:
                report();
                break;
        }
    }

    private void report() {
        String content = et_content.getText().toString().trim();
        if (content.equals("")) {
            Toast.makeText(this, "请填写" + tv_title.getText() + "内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // about() gets the builder before build(), so an override can add other fields after
        // "content".
        FormBody body = about(new FormBody.Builder().add("content", content)).build();
        post(API.complaintFunction, body, loadingDialog, new OnData() {
            @Override
            public void onData(Object data) {
                Toast.makeText(ReportActivity.this, tv_title.getText() + "成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /** The form with whom the report is about: the user of the IM id. */
    protected FormBody.Builder about(FormBody.Builder body) {
        // report() builds whatever builder comes back, so an override must return one that still
        // holds "content".
        return body.add("im_id", id);
    }
}
