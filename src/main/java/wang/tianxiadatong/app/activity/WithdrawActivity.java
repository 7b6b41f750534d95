/*
 * Collects a withdrawal amount, an account and a password, then submits them to the withdraw
 * endpoint. The amount lives in the money field, written either by a preset tile through
 * changeMoney or by typing in et_money, whose watcher calls setMoney; whichever happens last wins.
 * The balance passed in the money intent extra is shown in tv_ye and used by the withdraw-all
 * button to fill et_money. Submission needs a non-empty account and password and a positive
 * amount, and withdraw shows a loading dialog until the server replies, finishing the activity on
 * success.
 */
package wang.tianxiadatong.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigInteger;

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

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_btn, ll_wx, ll_al, ll_all, ll_other;
    private EditText et_money, et_ali, et_password;
    private TextView tv_ye;
    private LoadingDialog loadingDialog;
    /**
     * Read only by setZF to decide which payment tile is highlighted; the ll_al click is what sets
     * it.
     */
    private boolean isWX = false;
    private RelativeLayout rl_5, rl_25, rl_100, rl_150, rl_300, rl_500;
    /**
     * Balance text from the intent; the withdraw-all branch parses it with Double.parseDouble, so
     * it must be numeric.
     */
    private String ye = "0";
    /**
     * Amount submitted by ll_btn, where 0 blocks submission. It starts at 10, the same value the
     * rl_5 tile sets.
     */
    private int money = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initView();
        registerListener();
        // Read after initView so that tv_ye exists when the balance is displayed.
        ye = getIntent().getStringExtra("money");
        tv_ye.setText(ye);
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        ll_wx.setOnClickListener(this);
        ll_al.setOnClickListener(this);
        ll_all.setOnClickListener(this);
        rl_5.setOnClickListener(this);
        rl_25.setOnClickListener(this);
        rl_100.setOnClickListener(this);
        rl_150.setOnClickListener(this);
        rl_300.setOnClickListener(this);
        rl_500.setOnClickListener(this);
    }

    private void initView() {
        ll_other = findViewById(R.id.ll_other);
        ll_back = findViewById(R.id.ll_back);
        ll_btn = findViewById(R.id.ll_btn);
        ll_wx = findViewById(R.id.ll_wx);
        ll_al = findViewById(R.id.ll_al);
        ll_all = findViewById(R.id.ll_all);
        et_money = findViewById(R.id.et_money);
        et_ali = findViewById(R.id.et_ali);
        et_password = findViewById(R.id.et_password);
        tv_ye = findViewById(R.id.tv_ye);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        rl_5 = findViewById(R.id.rl_5);
        rl_25 = findViewById(R.id.rl_25);
        rl_100 = findViewById(R.id.rl_100);
        rl_150 = findViewById(R.id.rl_150);
        rl_300 = findViewById(R.id.rl_300);
        rl_500 = findViewById(R.id.rl_500);
        et_money = findViewById(R.id.et_money);
        // Typing moves the selection to the custom amount. Non-empty text must be an optional sign
        // followed by digits, since BigInteger rejects anything else.
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().trim();
                if (!text.equals("")) {
                    BigInteger input = new BigInteger(text);
                    // 超出 int 的金额与 0 一样不是可提现的金额
                    int input_price = input.bitLength() < 32 ? input.intValue() : 0;
                    if (input_price > 0) {
                        setMoney(input_price);
                    } else {
                        // Zero, negative and oversized entries all leave money at 0, which the
                        // submit button refuses.
                        setMoney(0);
                    }
                }else{
                    // Emptying the field also zeroes money, so a preset must be tapped or an
                    // amount typed again before submitting.
                    setMoney(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_al:
                isWX = false;
                setZF();
                break;
            // The rl_5 tile sets 10, and changeMoney highlights rl_5 for the value 10 to match.
            case R.id.rl_5:
                changeMoney(10);
                break;
            case R.id.rl_25:
                changeMoney(25);
                break;
            case R.id.rl_100:
                changeMoney(100);
                break;
            case R.id.rl_150:
                changeMoney(150);
                break;
            case R.id.rl_300:
                changeMoney(300);
                break;
            case R.id.rl_500:
                changeMoney(500);
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_all:
                // Truncates the balance to whole units, so 99.8 becomes 99. Writing it into
                // et_money fires the watcher, which calls setMoney, so the amount is then
                // submitted exactly like a typed one. A balance under 1 only shows the
                // insufficient-balance toast.
                double yemoney = Double.parseDouble(ye);
                if (yemoney < 1) {
                    Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
                } else {
                    et_money.setText("" + (int) yemoney);
                }
                break;
            case R.id.ll_btn:
                // Account and password are checked first; only when both are filled does a zero
                // amount get its own message.
                String zhanghao = et_ali.getText().toString().trim();
                String mima = et_password.getText().toString().trim();
                if (zhanghao.equals("") || mima.equals("")) {
                    Toast.makeText(this, "请填写完成后再试", Toast.LENGTH_SHORT).show();
                } else {
                    if (money > 0) {
                        // The current money value is sent, not the text of et_money, so a preset
                        // tapped after typing is the amount that goes out.
                        withdraw(money + "", zhanghao, mima);
                    } else {
                        Toast.makeText(this, "请选择或填写正确的金额", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

    /**
     * Stores the typed amount and highlights ll_other even when the amount is 0, clearing all six
     * preset tiles.
     */
    private void setMoney(int money) {
        this.money = money;
        rl_5.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        rl_25.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        rl_100.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        rl_150.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        rl_300.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        rl_500.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        ll_other.setBackgroundResource(R.drawable.recharge_money_selected_background);
    }
    /**
     * Stores a preset amount, clears every tile including ll_other, then highlights the tile whose
     * value matches; a value with no case leaves none highlighted.
     */
    private void changeMoney(int val) {
        this.money = val;

        rl_5.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        rl_25.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        rl_100.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        rl_150.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        rl_300.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        rl_500.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        ll_other.setBackgroundResource(R.drawable.recharge_money_unselected_background);

        switch (val) {
            case 10:
                rl_5.setBackgroundResource(R.drawable.recharge_money_selected_background);
                break;
            case 25:
                rl_25.setBackgroundResource(R.drawable.recharge_money_selected_background);
                break;
            case 100:
                rl_100.setBackgroundResource(R.drawable.recharge_money_selected_background);
                break;
            case 150:
                rl_150.setBackgroundResource(R.drawable.recharge_money_selected_background);
                break;
            case 300:
                rl_300.setBackgroundResource(R.drawable.recharge_money_selected_background);
                break;
            case 500:
                rl_500.setBackgroundResource(R.drawable.recharge_money_selected_background);
                break;
        }
    }

    /**
     * Highlights one of the two payment tiles according to isWX and clears the other.
     */
    private void setZF() {
        if (isWX) {
            ll_wx.setBackgroundResource(R.drawable.recharge_money_selected_background);
            ll_al.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        } else {
            ll_al.setBackgroundResource(R.drawable.recharge_money_selected_background);
            ll_wx.setBackgroundResource(R.drawable.recharge_money_unselected_background);
        }
    }

    /**
     * The loading dialog shown here is dismissed on every callback path. The form carries money, a
     * fixed pay_status of 2, account and password, with the stored token as a bearer header. Only
     * code 10086 toasts success and finishes; another code shows the server's message and keeps
     * the form open for another try.
     */
    private void withdraw(String money, String zhanghao, String mima) {
        loadingDialog.show();
        // 创建 OkHttpClient 对象
        OkHttpClient client = new OkHttpClient();
        // 创建 RequestBody
        okhttp3.FormBody.Builder formBody = new okhttp3.FormBody.Builder();
        formBody.add("money", money);
        formBody.add("pay_status", "2");
        formBody.add("account", zhanghao);
        formBody.add("password", mima);
        // 创建 Request
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.withdrawFunction)
                .post(formBody.build())
                .build();
        // 创建 Call 对象
        Call call = client.newCall(request);
        // 发起异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                WithdrawActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(WithdrawActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject root = new JSONObject(response.body().string());
                            final int code = root.getInt("code");
                            // message is read before the code is checked, so a reply without it
                            // throws JSONException even on success, and the catch only dismisses
                            // the dialog.
                            final String message = root.getString("message");
                            if (code == 10086) {
                                WithdrawActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(WithdrawActivity.this, "提现成功", Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                        finish();
                                    }
                                });
                            } else {
                                WithdrawActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(WithdrawActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Parse errors and other exceptions dismiss the dialog and show no
                            // toast.
                            e.printStackTrace();
                            WithdrawActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            WithdrawActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    WithdrawActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(WithdrawActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        });
    }
}
