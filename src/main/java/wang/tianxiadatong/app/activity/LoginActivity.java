/*
 * Code login screen. The code link asks the server, through BaseActivity.sendCode, to text a code
 * to the entered phone, and the login row checks both fields before posting the phone and code. On
 * success, the reply's user fields and tokens are written to PreferenceUtils and the login flag is
 * set. HomeActivity is then started and this screen closes. The password row swaps this screen for
 * PasswordLoginActivity.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;

/**
 * Logs in by a code sent to the phone.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_login, ll_password;
    private EditText et_phone, et_code;
    private TextView tv_code;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        registerListener();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_login = findViewById(R.id.ll_login);
        ll_password = findViewById(R.id.ll_password);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        tv_code = findViewById(R.id.tv_code);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_login.setOnClickListener(this);
        ll_password.setOnClickListener(this);
        tv_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_password:
                startActivity(new Intent(this, PasswordLoginActivity.class));
                // Finishing after starting means that pressing back from password login does not
                // return here.
                finish();
                break;
            case R.id.tv_code:
                // sendCode itself rejects an empty phone with a toast, so no check is needed here.
                sendCode(et_phone.getText().toString().trim(), loadingDialog);
                break;
            case R.id.ll_login:
                String phone = et_phone.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                // Both fields must be non-empty after trimming; whether the code is right is left
                // to the server's reply.
                if (phone.equals("") || code.equals("")) {
                    Toast.makeText(this, "请填写完成后重试", Toast.LENGTH_SHORT).show();
                } else {
                    login(phone, code);
                }
                break;
        }
    }

    private void login(String phone, String code) {
        FormBody formBody = new FormBody.Builder().add("phone", phone).add("code", code).build();
        post(API.login_codeFunction, formBody, loadingDialog, new OnData() {
            @Override
            public void onData(Object data) throws JSONException {
                // data is the reply's "data" object; a missing field throws JSONException, which
                // BaseActivity.post catches and shows as a network error toast.
                JSONObject user = (JSONObject) data;
                PreferenceUtils.getInstance(App.getContext()).setId(user.getString("user_id"));
                // access_token is the bearer token that BaseActivity.post sends on later requests;
                // the separate "token" field is stored as the IM token.
                PreferenceUtils.getInstance(App.getContext()).setToken(user.getString("access_token"));
                PreferenceUtils.getInstance(App.getContext()).setPhone(user.getString("phone"));
                PreferenceUtils.getInstance(App.getContext()).setName(user.getString("user_name"));
                PreferenceUtils.getInstance(App.getContext()).setAvatar(user.getString("portrait"));
                PreferenceUtils.getInstance(App.getContext()).setIMToken(user.getString("token"));
                PreferenceUtils.getInstance(App.getContext()).setUpLogin(true);
                // A new HomeActivity is started rather than returning to an earlier one, so the
                // home tabs are built fresh after login.
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                finish();
            }
        });
    }
}
