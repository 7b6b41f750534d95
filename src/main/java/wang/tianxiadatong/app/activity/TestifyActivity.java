/*
 * On submit, relation and content are trimmed and the radio group must have a choice. Then
 * task_id, relation, self_certification and content are posted to API.helpOtherFunction; on the
 * answer the screen toasts and closes.
 */
package wang.tianxiadatong.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.FormBody;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.view.LoadingDialog;

/**
 * Testifying for a task ("id"): the witness's relation, own statement (self_certification 1 贡献,
 * 2 甘心) and content, as ProveListActivity reads them back.
 */
public class TestifyActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_btn;
    private TextView tv_title;
    private EditText et_relation, et_content;
    private RadioGroup rg_sm;
    private LoadingDialog loadingDialog;
    /**
     * Set from the "id" extra in onCreate; null when the caller passes none. Only testify() reads
     * it.
     */
    private String task_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testify);
        initView();
        // Read after initView; the order does not matter because only testify() uses the value.
        task_id = getIntent().getStringExtra("id");
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_btn = findViewById(R.id.ll_btn);
        tv_title = findViewById(R.id.tv_title);
        et_relation = findViewById(R.id.et_relation);
        et_content = findViewById(R.id.et_content);
        rg_sm = findViewById(R.id.rg_sm);
        tv_title.setText("证明");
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
                testify();
                break;
        }
    }

    private void testify() {
        String relation = et_relation.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        int checked = rg_sm.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns View.NO_ID when nothing is chosen, so an untouched group
        // blocks posting just like an empty field.
        if (relation.equals("") || content.equals("") || checked == View.NO_ID) {
            Toast.makeText(this, "请填写完成后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        FormBody body = new FormBody.Builder().add("task_id", task_id).add("relation", relation)
                .add("self_certification", checked == R.id.rb_1 ? "1" : "2").add("content", content).build();
        post(API.helpOtherFunction, body, loadingDialog, new OnData() {
            @Override
            public void onData(Object data) {
                Toast.makeText(TestifyActivity.this, "证明成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
