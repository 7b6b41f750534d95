package wang.tianxiadatong.app.activity;

import android.content.Intent;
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
 * Registers a phone with a code sent to it and a password, then goes to the password login.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_register;
    private EditText et_phone, et_code, et_password;
    private TextView tv_code;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        registerListener();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_register = findViewById(R.id.ll_register);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        et_password = findViewById(R.id.et_password);
        tv_code = findViewById(R.id.tv_code);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_register.setOnClickListener(this);
        tv_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_code:
                sendCode(et_phone.getText().toString().trim(), loadingDialog);
                break;
            case R.id.ll_register:
                String phone = et_phone.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                if (phone.equals("") || code.equals("") || password.equals("")) {
                    Toast.makeText(this, "请填写完成后重试", Toast.LENGTH_SHORT).show();
                    break;
                }
                FormBody formBody = new FormBody.Builder().add("phone", phone).add("code", code).add("password", password).build();
                post(API.registerFunction, formBody, loadingDialog, new OnData() {
                    @Override
                    public void onData(Object data) {
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(RegisterActivity.this, PasswordLoginActivity.class));
                        finish();
                    }
                });
                break;
        }
    }
}
