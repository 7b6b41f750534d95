/*
 * Lets the user send a paid "help" to the task passed in the Intent extra "help". setData shows
 * that task's avatar and name and uses its type to pick which of three endpoints apiUrl points at.
 * The chosen amount lives in the shared money field: a preset tap sets it through changeMoney, and
 * typing sets it through the watcher and setMoney. The help button asks for confirmation, then
 * accept posts task id, money and the trimmed content with the stored bearer token. The server's
 * code decides between closing the screen, offering the recharge screen, or showing the server's
 * message. initView must run before registerListener and setData, because both use the views it
 * looks up.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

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
import wang.tianxiadatong.app.model.HelpData;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MessageDialog;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_other, ll_back, ll_btn;
    private RelativeLayout rl_10, rl_20, rl_50, rl_100, rl_200, rl_500;
    private ImageView iv_10, iv_20, iv_50, iv_100, iv_200, iv_500, iv_avatar;
    private EditText et_money, et_content;
    private TextView tv_name;
    /**
     * Starts at 10 before any tap or edit, so the help button passes its money > 0 check even if
     * the user never touches an amount; whatever value it holds is what accept posts.
     */
    private int money = 10;
    private HelpData helpData;
    private LoadingDialog loadingDialog;
    private MessageDialog rightDialog;
    private MessageDialog goToRecharge;
    /**
     * Stays empty until setData runs, and accept posts to whatever it holds at that moment.
     */
    private String apiUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Views and dialogs must exist before listeners are attached and before setData writes
        // into tv_name and iv_avatar.
        initView();
        registerListener();
        setData();
    }

    private void setData() {
        // The screen depends on this extra: its id, avatar, name and type are all read from here
        // and later in accept.
        helpData = (HelpData) getIntent().getSerializableExtra("help");
        Glide.with(this)
                .load(helpData.avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(iv_avatar);
        tv_name.setText(helpData.name);
        // Type 0 and type 1 each pick their own endpoint, and any other value, including a
        // negative one, falls through to the third.
        if (helpData.type == 0) {
            apiUrl = API.Host + API.acceptXQXWFunction;
        } else if (helpData.type == 1) {
            apiUrl = API.Host + API.acceptXQDBFunction;
        } else {
            apiUrl = API.Host + API.acceptXQPKFunction;
        }
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        rl_10.setOnClickListener(this);
        rl_20.setOnClickListener(this);
        rl_50.setOnClickListener(this);
        rl_100.setOnClickListener(this);
        rl_200.setOnClickListener(this);
        rl_500.setOnClickListener(this);
    }

    private void initView() {
        ll_other = findViewById(R.id.ll_other);
        ll_back = findViewById(R.id.ll_back);
        ll_btn = findViewById(R.id.ll_btn);
        rl_10 = findViewById(R.id.rl_10);
        rl_20 = findViewById(R.id.rl_20);
        rl_50 = findViewById(R.id.rl_50);
        rl_100 = findViewById(R.id.rl_100);
        rl_200 = findViewById(R.id.rl_200);
        rl_500 = findViewById(R.id.rl_500);
        iv_10 = findViewById(R.id.iv_10);
        iv_20 = findViewById(R.id.iv_20);
        iv_50 = findViewById(R.id.iv_50);
        iv_100 = findViewById(R.id.iv_100);
        iv_200 = findViewById(R.id.iv_200);
        iv_500 = findViewById(R.id.iv_500);
        et_money = findViewById(R.id.et_money);
        et_content = findViewById(R.id.et_content);
        tv_name = findViewById(R.id.tv_name);
        iv_avatar = findViewById(R.id.iv_avatar);
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String money = s.toString().trim();
                // An empty or all-blank field sets money to 0, which makes the help button show
                // the "choose or enter an amount" toast instead of the dialog.
                if (!money.equals("")) {
                    BigInteger input = new BigInteger(money);
                    // 超出 int 的金额与 0 一样不是可帮助的金额
                    int i = input.bitLength() < 32 ? input.intValue() : 0;
                    // Zero or negative input, for example "0" or "-5", is stored as 0 rather than
                    // as the typed value.
                    if (i > 0) {
                        setMoney(i);
                    } else {
                        setMoney(0);
                    }
                } else {
                    setMoney(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        rightDialog = new MessageDialog(this, R.style.dialog);
        rightDialog.setMessage("是否进行帮助？");
        // The description is read only when the user confirms, so edits made while the dialog is
        // open are included; either button dismisses the dialog.
        rightDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isRight) {
                if (isRight) {
                    String desc = et_content.getText().toString().trim();
                    accept(desc);
                }
                rightDialog.dismiss();
            }
        });
        // Shown only from accept's response handler, when the server reports a low balance.
        goToRecharge = new MessageDialog(this, R.style.dialog);
        goToRecharge.setMessage("余额不足，是否前往充值？");
        goToRecharge.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isRight) {
                if (isRight) {
                    startActivity(new Intent(HelpActivity.this, RechargeActivity.class));
                }
                goToRecharge.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_btn:
                // Only a positive amount opens the confirmation; the request itself is sent later,
                // from the dialog.
                if (money > 0) {
                    rightDialog.show();
                } else {
                    Toast.makeText(this, "请选择或输入金额", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_10:
                changeMoney(10);
                break;
            case R.id.rl_20:
                changeMoney(20);
                break;
            case R.id.rl_50:
                changeMoney(50);
                break;
            case R.id.rl_100:
                changeMoney(100);
                break;
            case R.id.rl_200:
                changeMoney(200);
                break;
            case R.id.rl_500:
                changeMoney(500);
                break;
            default:
                break;
        }
    }

    /**
     * Path for a typed amount: it clears the highlight on every preset and marks the free-entry
     * box ll_other as selected, whatever the value, including 0.
     */
    private void setMoney(int i) {
        money = i;
        rl_10.setBackgroundResource(R.drawable.help_money_unselected_background);
        rl_20.setBackgroundResource(R.drawable.help_money_unselected_background);
        rl_50.setBackgroundResource(R.drawable.help_money_unselected_background);
        rl_100.setBackgroundResource(R.drawable.help_money_unselected_background);
        rl_200.setBackgroundResource(R.drawable.help_money_unselected_background);
        rl_500.setBackgroundResource(R.drawable.help_money_unselected_background);
        ll_other.setBackgroundResource(R.drawable.help_money_selected_background);
        iv_10.setVisibility(View.GONE);
        iv_20.setVisibility(View.GONE);
        iv_50.setVisibility(View.GONE);
        iv_100.setVisibility(View.GONE);
        iv_200.setVisibility(View.GONE);
        iv_500.setVisibility(View.GONE);
    }

    /**
     * Path for a preset tap: it clears all seven boxes, including ll_other, and then highlights
     * only the matching preset, for example 50 selects rl_50 and shows iv_50.
     */
    private void changeMoney(int i) {
        // The text in et_money is left as it is, so money holds whichever came last, a preset tap
        // or an edit.
        money = i;
        rl_10.setBackgroundResource(R.drawable.help_money_unselected_background);
        rl_20.setBackgroundResource(R.drawable.help_money_unselected_background);
        rl_50.setBackgroundResource(R.drawable.help_money_unselected_background);
        rl_100.setBackgroundResource(R.drawable.help_money_unselected_background);
        rl_200.setBackgroundResource(R.drawable.help_money_unselected_background);
        rl_500.setBackgroundResource(R.drawable.help_money_unselected_background);
        ll_other.setBackgroundResource(R.drawable.help_money_unselected_background);
        iv_10.setVisibility(View.GONE);
        iv_20.setVisibility(View.GONE);
        iv_50.setVisibility(View.GONE);
        iv_100.setVisibility(View.GONE);
        iv_200.setVisibility(View.GONE);
        iv_500.setVisibility(View.GONE);
        switch (i) {
            case 10:
                rl_10.setBackgroundResource(R.drawable.help_money_selected_background);
                iv_10.setVisibility(View.VISIBLE);
                break;
            case 20:
                rl_20.setBackgroundResource(R.drawable.help_money_selected_background);
                iv_20.setVisibility(View.VISIBLE);
                break;
            case 50:
                rl_50.setBackgroundResource(R.drawable.help_money_selected_background);
                iv_50.setVisibility(View.VISIBLE);
                break;
            case 100:
                rl_100.setBackgroundResource(R.drawable.help_money_selected_background);
                iv_100.setVisibility(View.VISIBLE);
                break;
            case 200:
                rl_200.setBackgroundResource(R.drawable.help_money_selected_background);
                iv_200.setVisibility(View.VISIBLE);
                break;
            case 500:
                rl_500.setBackgroundResource(R.drawable.help_money_selected_background);
                iv_500.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The callbacks run on OkHttp's background thread, so every dialog, toast and finish call is
     * wrapped in runOnUiThread. Every path dismisses the loading dialog shown here.
     */
    private void accept(final String desc) {
        loadingDialog.show();
        // A new client is built for each submission; nothing is shared between calls.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();
        formEncodingBuilder.add("task_id", helpData.id);
        // Sent as a plain decimal string, for example 50 becomes "50".
        formEncodingBuilder.add("money", money + "");
        // May be an empty string when the user typed no description or only spaces.
        formEncodingBuilder.add("content", desc);
        okHttpClient.newCall(new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(apiUrl)
                .post(formEncodingBuilder.build())
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(HelpActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            // The body can be read only once, so it is parsed into a single
                            // JSONObject and both fields are taken from it.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("message");
                            // On success the server's message is shown and the screen closes,
                            // returning to the one that opened it.
                            if (code == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(HelpActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                        finish();
                                    }
                                });
                            } else if (code == 12011) {
                                // balance too low: offer to recharge
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        goToRecharge.show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(HelpActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A body without an integer "code" or a string "message" lands here;
                            // only the loading dialog closes and no message is shown.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            // Any other failure while reading or parsing, such as an IOException
                            // from the body, is handled the same way.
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
                    // Any HTTP status other than 200 gets the same toast as a failed connection.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(HelpActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
