/*
 * Collects an amount and an optional note for the task whose id arrives as the "id" extra, and
 * posts them as a form to path, which subclasses replace in their constructors. onCreate builds
 * the views before it reads the extra. The send button runs accept, which checks the amount and
 * posts through BaseActivity.post, closing the screen once the server answers with success.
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
 * Accepting an offered wish help ("id", a hopep task): the amount asked for and a word about it,
 * posted to /hopep_get. AcceptHelpDBActivity and AcceptHelpPKActivity are this screen for the
 * illness and poverty offers, with their own route.
 */
public class AcceptHelpXWActivity extends BaseActivity implements View.OnClickListener {
    /** Where the acceptance is posted. */
    protected String path = API.acceptHelpXWFunction;
    private LinearLayout ll_back, ll_btn;
    private TextView tv_title;
    private EditText et_money, et_content;
    private LoadingDialog loadingDialog;
    /**
     * Sent as task_id; empty until onCreate reads the "id" extra.
     */
    private String task_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_help);
        initView();
        task_id = getIntent().getStringExtra("id");
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_btn = findViewById(R.id.ll_btn);
        tv_title = findViewById(R.id.tv_title);
        et_money = findViewById(R.id.et_money);
        et_content = findViewById(R.id.et_content);
        tv_title.setText("接受帮助");
        ll_back.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_btn:
                accept();
                break;
        }
    }

    private void accept() {
        String money = et_money.getText().toString().trim();
        // Only the amount is required; an empty note is still sent, as an empty content field.
        if (money.equals("")) {
            Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
            return;
        }
        FormBody body = new FormBody.Builder().add("task_id", task_id).add("money", money)
                .add("content", et_content.getText().toString().trim()).build();
        // path is read here, at send time, after any subclass constructor has run, so the route a
        // subclass set is the one used.
        post(path, body, loadingDialog, new OnData() {
            @Override
            public void onData(Object data) {
                Toast.makeText(AcceptHelpXWActivity.this, "已接受帮助", Toast.LENGTH_SHORT).show();
                // Closing happens only on the success branch; on a server or network error, post
                // shows a toast and the form stays open for another try.
                finish();
            }
        });
    }
}
