/*
 * On submit the three fields are trimmed; if any is empty a toast asks to fill them in, otherwise
 * phone, code and password are posted to getPath() and onDone() runs on the answer. The code
 * button passes the phone to BaseActivity's sendCode. getLayout, getPath and onDone are the hooks
 * a subclass overrides.
 */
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
 * ChangePasswordActivity is the same form, posted to its own route.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_submit;
    private EditText et_phone, et_code, et_password;
    private TextView tv_code;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from getLayout(), so a subclass's layout must hold every id initView
        // looks up; a missing one leaves a null view and setOnClickListener throws.
        setContentView(getLayout());
        initView();
        registerListener();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_submit = findViewById(R.id.ll_submit);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        et_password = findViewById(R.id.et_password);
        tv_code = findViewById(R.id.tv_code);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_submit.setOnClickListener(this);
        tv_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_code:
                // The phone is passed as typed, even when empty; this screen does no check of its
                // own before sendCode.
                sendCode(et_phone.getText().toString().trim(), loadingDialog);
                break;
            case R.id.ll_submit:
                String phone = et_phone.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                if (phone.equals("") || code.equals("") || password.equals("")) {
                    Toast.makeText(this, "请填写完成后重试", Toast.LENGTH_SHORT).show();
                    // break leaves the switch without posting, so nothing is sent until all three
                    // fields have text.
                    break;
                }
                FormBody formBody = new FormBody.Builder().add("phone", phone).add("code", code).add("password", password).build();
                post(getPath(), formBody, loadingDialog, new OnData() {
                    @Override
                    public void onData(Object data) {
                        onDone();
                    }
                });
                break;
        }
    }

    /**
     * Hook for subclasses that reuse this form with another layout.
     */
    protected int getLayout() {
        return R.layout.activity_register;
    }

    /**
     * Hook for the route the form is posted to.
     */
    protected String getPath() {
        return API.registerFunction;
    }

    /**
     * Runs in the post's callback; finish() after starting PasswordLoginActivity drops this form,
     * so back from the login screen does not return here.
     */
    protected void onDone() {
        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, PasswordLoginActivity.class));
        finish();
    }
}
