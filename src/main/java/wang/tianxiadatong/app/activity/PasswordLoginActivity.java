/*
 * Signs a user in with a phone number and password. Tapping login checks that the agreement box is
 * ticked and both fields are filled, then login posts them to the server with OkHttp. The callback
 * parses the JSON reply on a background thread, stores the returned account fields through
 * PreferenceUtils and moves to HomeActivity, or else shows the server's message. Other header
 * links switch to registration, code login or password reset, and two text links open the service
 * agreement and privacy policy in WebActivity.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;

public class PasswordLoginActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_register, ll_login, ll_other, ll_not;
    private LinearLayout ll_check;
    private ImageView iv_check;
    private EditText et_phone, et_code;
    /**
     * Mirrors the agreement checkbox; it starts false, so login is refused until the user taps
     * ll_check.
     */
    private boolean check = false;
    private LoadingDialog loadingDialog;
    private TextView tv_xy, tv_zc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwordlogin);
        initView();
        registerListener();
    }


    private void registerListener() {
        ll_check.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        ll_login.setOnClickListener(this);
        ll_other.setOnClickListener(this);
        ll_not.setOnClickListener(this);
        ll_register.setOnClickListener(this);
        tv_xy.setOnClickListener(this);
        tv_zc.setOnClickListener(this);
    }

    private void initView() {
        ll_check = findViewById(R.id.ll_check);
        iv_check = findViewById(R.id.iv_check);
        ll_back = findViewById(R.id.ll_back);
        ll_register = findViewById(R.id.ll_register);
        ll_login = findViewById(R.id.ll_login);
        ll_other = findViewById(R.id.ll_other);
        ll_not = findViewById(R.id.ll_not);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        tv_xy = findViewById(R.id.tv_xy);
        tv_zc = findViewById(R.id.tv_zc);
        // One dialog is built here and reused for every login attempt; its caption is set on the
        // next line.
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        loadingDialog.setName("登录中");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_register:
                // Registration and the code-login screen replace this one by finishing it after
                // starting, while the reset screen at ll_not is stacked on top so back returns
                // here.
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;
            case R.id.ll_not:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.ll_other:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.ll_check:
                // The flag and the checkmark image are switched together so they stay in step;
                // only the flag decides whether login goes ahead.
                if (check) {
                    iv_check.setImageResource(R.mipmap.check_f);
                    check = false;
                } else {
                    iv_check.setImageResource(R.mipmap.check_t);
                    check = true;
                }
                break;
            case R.id.tv_xy:
                // WebActivity gets the page title and address as the "title" and "url" extras; the
                // two links differ only in these values.
                Intent i = new Intent();
                i.setClass(this, WebActivity.class);
                i.putExtra("title", "服务协议");
                i.putExtra("url", API.fwxy);
                startActivity(i);
                break;
            case R.id.tv_zc:
                Intent i2 = new Intent();
                i2.setClass(this, WebActivity.class);
                i2.putExtra("title", "隐私政策");
                i2.putExtra("url", API.yszc);
                startActivity(i2);
                break;
            case R.id.ll_login:
                // Both fields are trimmed, so input of only spaces counts as empty and gets the
                // fill-in toast.
                String phone = et_phone.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                // The agreement is checked first, so an unticked box gives the agreement toast
                // even when the fields are empty.
                if (check) {
                    if (!phone.equals("") && !code.equals("")) {
                        login(phone, code);
                    } else {
                        Toast.makeText(this, "请填写完成后重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请仔细阅读并同意条款后重试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * pwd is sent as the "password" form field and, on success, also saved to preferences. The
     * request runs asynchronously, so this returns at once with the dialog still showing.
     */
    private void login(String phone, String pwd) {
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("phone", phone);
        formBody.add("password", pwd);
        Request request = new Request.Builder()
                .url(API.Host + API.loginFunction)
                .post(formBody.build())
                .build();
        Call call = client.newCall(request);
        // The callbacks run on an OkHttp worker thread, so toasts and navigation are posted with
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadingDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PasswordLoginActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-200 status shows the network error toast; a 200 reply goes on to JSON
                // parsing.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            final String message = jsonObject.getString("message");
                            // getString and getInt throw JSONException when a key is absent. That
                            // skips the rest and lands in the catch, which only dismisses the
                            // dialog.
                            int code = jsonObject.getInt("code");
                            loadingDialog.dismiss();
                            // 10086 is the server's success code
                            if (code == 10086) {
                                // All six data fields are read before any preference is written. A
                                // missing key throws first, so no partial set of account fields is
                                // stored.
                                JSONObject data = jsonObject.getJSONObject("data");
                                final String token = data.getString("access_token");
                                final String pho = data.getString("phone");
                                final String name = data.getString("user_name");
                                final String avatar = data.getString("portrait");
                                final String imToken = data.getString("token");
                                final String id = data.getString("user_id");
                                // The access token saved here is the one ProveListActivity later
                                // sends as a bearer header; the separate "token" field is stored
                                // as the IM token.
                                PreferenceUtils.getInstance(App.getContext()).setId(id);
                                PreferenceUtils.getInstance(App.getContext()).setToken(token);
                                PreferenceUtils.getInstance(App.getContext()).setPhone(pho);
                                PreferenceUtils.getInstance(App.getContext()).setName(name);
                                PreferenceUtils.getInstance(App.getContext()).setAvatar(avatar);
                                PreferenceUtils.getInstance(App.getContext()).setIMToken(imToken);
                                PreferenceUtils.getInstance(App.getContext()).setPassWord(pwd);
                                // This flag is set to true only after every account field above
                                // has been written.
                                PreferenceUtils.getInstance(App.getContext()).setUpLogin(true);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Finishing this screen after starting HomeActivity keeps
                                        // back from returning to the login form.
                                        startActivity(new Intent(PasswordLoginActivity.this, HomeActivity.class));
                                        finish();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On a non-success code, the server's own message text is
                                        // shown as it is.
                                        Toast.makeText(PasswordLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A parsing error is only logged and the dialog closed, with no toast,
                            // so the user can press login again.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            // Any other exception is handled the same way as a parsing error.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    // Non-200 statuses use the same message as a transport failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PasswordLoginActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
