package wang.tianxiadatong.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import okhttp3.FormBody;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.model.MyAccept;

/**
 * Complains about the other side of a take (extra "item", a MyAccept: that side's user_id and the
 * task_log_id) with a reason and a text: ReportActivity's form, posted to /task_report.
 */
public class ComplaintActivity extends ReportActivity {
    private TextView tv_title;
    private EditText et_content;
    private RadioGroup rg_reason;
    private MyAccept item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (MyAccept) getIntent().getSerializableExtra("item");
        initView();
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        et_content = findViewById(R.id.et_content);
        rg_reason = findViewById(R.id.rg_reason);
        tv_title.setText("投诉");
        et_content.setHint("请填写投诉内容");
        rg_reason.setVisibility(View.VISIBLE);
    }

    @Override
    protected FormBody.Builder about(FormBody.Builder body) {
        RadioButton reason = findViewById(rg_reason.getCheckedRadioButtonId());
        return body.add("user_id", item.user_id).add("task_log_id", item.task_log_id).add("reason", reason.getText().toString());
    }
}
