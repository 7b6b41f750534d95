/*
 * Lets the user reply to an evaluation with text and a star rating, then posts the reply to the
 * server. onCreate builds the views, wires the back and submit buttons, and reads the Evaluate
 * passed in the intent. The rating bar listener keeps pf current. A submit click with non-blank
 * text calls comment, which sends a form POST carrying the stored bearer token. The OkHttp
 * callback runs off the main thread, so each UI update in it is posted back with runOnUiThread,
 * and the activity closes only when the server's code field is 10086.
 */
package wang.tianxiadatong.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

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
import wang.tianxiadatong.app.model.Evaluate;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_btn;
    private EditText et_content;
    /**
     * Supplies the ids sent with the reply; it stays null when the intent has no "item" extra, and
     * onClick then ignores submits.
     */
    private Evaluate item;
    private LoadingDialog loadingDialog;
    /**
     * Starts at 1 so a rating bar the user never touches still sends grade 1, the same floor the
     * listener enforces.
     */
    private int pf = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        initView();
        registerListener();
        // A missing or differently typed extra leaves item null, and onClick treats that as
        // nothing to reply to.
        item = (Evaluate) getIntent().getSerializableExtra("item");
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        ll_back = findViewById(R.id.ll_back);
        ll_btn = findViewById(R.id.ll_btn);
        et_content = findViewById(R.id.et_content);
        SimpleRatingBar ratingBar = findViewById(R.id.ratingbar);
        ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float v, boolean b) {
                // A rating of 0 is pushed back to 1, so the grade sent is never below 1; clearing
                // all stars still yields pf 1.
                if (simpleRatingBar.getRating() == 0) {
                    simpleRatingBar.setRating(1);
                }
                // The int cast drops any fraction, so a rating of 3.5 is sent as grade 3.
                pf = (int) simpleRatingBar.getRating();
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
                // Trimmed so that input made only of spaces counts as empty and shows the prompt
                // instead of sending a request.
                String content = et_content.getText().toString().trim();
                if (!content.equals("")) {
                    // Without an item there are no ids to send, so the click does nothing and
                    // shows no message.
                    if (item != null) {
                        comment(content, pf);
                    }
                }else{
                    Toast.makeText(ReplyActivity.this, "请填写评论后重试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void comment(String content, int grade) {
        // Shown before the request starts; the failure path, the non-200 path and each parse
        // outcome below dismiss it.
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder body = new FormBody.Builder();
        body.add("to_user_id", item.to_user_id);
        // FormBody accepts only strings, so the numeric task_log_id and the grade are turned into
        // text by concatenating an empty string.
        body.add("task_log_id", item.task_log_id + "");
        body.add("parent_id", item.parent_id);
        body.add("evaluation", content);
        body.add("grade", grade + "");
        // The token is read from PreferenceUtils at send time and sent as "bearer " followed by
        // the token.
        Request request = new Request.Builder().addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken()).url(API.Host + API.evaluationFunction).post(body.build()).build();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why
        // every dialog, toast and finish call is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(ReplyActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 reaches the JSON parsing; any other status dismisses the dialog
                // and shows the network error toast.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            // The body can be read only once, so it is turned into a string a
                            // single time here.
                            JSONObject object = new JSONObject(response.body().string());
                            int code = object.getInt("code");
                            final String message = object.getString("message");
                            // On 10086 the server message is shown and the screen closes; any
                            // other code shows the message but keeps the screen open, so the user
                            // can edit and resend.
                            if (code == 10086) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(ReplyActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                        finish();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(ReplyActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(ReplyActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
