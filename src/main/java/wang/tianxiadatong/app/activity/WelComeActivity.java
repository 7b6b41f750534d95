/*
 * Acts as the launch screen: it checks the installed version against the server and then routes
 * the user. onCreate sets the transition, the edge-to-edge window and two dialogs. onStart calls
 * getVersion, so the check runs again whenever the activity returns to the foreground, for example
 * after the browser opened by the update dialog. A newer server edition shows messageDialog;
 * otherwise an empty stored token goes straight to HomeActivity and a non-empty one is checked by
 * getUserInfo first. The url field is written by getVersion's network callback and read by
 * messageDialog's listener. Every failure of the version check ends in nodataDialog, whose button
 * finishes the activity.
 */
package wang.tianxiadatong.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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
import wang.tianxiadatong.app.utils.ActivityUtil;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.MessageDialog;

public class WelComeActivity extends FragmentActivity {
    /**
     * Update prompt; confirming opens url in a browser and leaves this activity running, while
     * declining dismisses it and finishes.
     */
    private MessageDialog messageDialog;
    /**
     * Shown for every failure of the version check; whichever button is pressed dismisses it and
     * finishes, so the user cannot get past this screen without a successful check.
     */
    private MessageDialog nodataDialog;
    /**
     * Download link from the last successful version response. It is assigned on the network
     * thread just before the runnable that may show messageDialog is posted, so the confirm button
     * reads the link from that same response.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.getInstance().addActivity(WelComeActivity.this);
        // 设置进入退出动画效果
        overridePendingTransition(R.anim.in_from_right,
                R.anim.out_from_left);
        //实现全屏
        fullScreen(this, false);
        setContentView(R.layout.activity_welcome);
        messageDialog = new MessageDialog(this, R.style.dialog);
        messageDialog.setMessage("发现App新版本，点击确认前往更新！");
        messageDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isYes) {
                // Confirming does not finish this activity; when the user comes back from the
                // browser, onStart runs getVersion again and the prompt reappears if the installed
                // version is still older.
                if (isYes) {
                    //打开网页
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    //关闭对话框
                    messageDialog.dismiss();
                    finish();
                }
            }
        });
        nodataDialog = new MessageDialog(this, R.style.dialog);
        nodataDialog.setMessage("获取版本号失败，请稍后重试！");
        nodataDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isYes) {
                //关闭对话框
                nodataDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * On Lollipop and later, lays the content out behind transparent status and navigation bars;
     * on KitKat only the status bar is made translucent; older releases are left unchanged. The on
     * flag only adds the light-status-bar option, and onCreate passes false.
     */
    private void fullScreen(Activity activity, boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = activity.getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                if (on) {
                    option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(option);
                // setStatusBarColor and setNavigationBarColor only take effect while the window
                // draws the system bar backgrounds, so this flag must be set for the transparent
                // colors to apply.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(winParams);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called from onStart rather than onCreate, so each return to the foreground repeats the
        // check and routes the user again.
        getVersion();
    }

    /**
     * Overridden so every exit, including those from the dialogs and from routing to HomeActivity,
     * plays the reverse slide; overridePendingTransition has to follow super.finish to apply to
     * this exit.
     */
    @Override
    public void finish() {
        super.finish();
        // 设置进入退出动画效果
        overridePendingTransition(R.anim.in_from_left,
                R.anim.out_from_right);
    }

    /**
     * Posts an empty form to the version endpoint. OkHttp delivers the callback on a background
     * thread, so every UI action is posted with runOnUiThread and first checks isDestroyed,
     * because the activity may have been destroyed while the request was in flight.
     */
    private void getVersion() {
// 创建 OkHttpClient 对象
        OkHttpClient client = new OkHttpClient();
        // 创建 RequestBody
        okhttp3.FormBody.Builder formBody = new okhttp3.FormBody.Builder();
        // 创建 Request
        Request request = new Request.Builder()
                .url(API.Host + API.getVersionFunction)
                .post(formBody.build())
                .build();
        // 创建 Call 对象
        Call call = client.newCall(request);
        // 发起异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                WelComeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        nodataDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200 shows nodataDialog together with a network-error
                // toast.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            // The body is read once; a missing or mistyped message, code, data,
                            // edition or url field makes the JSON getters throw JSONException,
                            // which lands in the catch below and shows nodataDialog.
                            JSONObject root = new JSONObject(response.body().string());
                            final String message = root.getString("message");
                            final int code = root.getInt("code");
                            // Only code 10086 continues to the version comparison; any other code
                            // is handled as a failed check.
                            if (code == 10086) {
                                JSONObject data = root.getJSONObject("data");
                                final int edition = data.getInt("edition");
                                url = data.getString("url");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        try {
                                            PackageManager packageManager = getPackageManager();
                                            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                                            // Example: an installed versionCode of 5 with an
                                            // edition of 6 shows the update prompt; an edition of
                                            // 5 or lower lets the user through.
                                            int versionCode = packageInfo.versionCode;
                                            if (versionCode < edition) {
                                                //提示检测到新版本，是否进入网页下载更新
                                                messageDialog.show();
                                            } else {
                                                //进入主页获取用户信息
                                                if (PreferenceUtils.getInstance(App.getContext()).getToken().equals("")) {
                                                    startActivity(new Intent(WelComeActivity.this, HomeActivity.class));
                                                    finish();
                                                } else {
                                                    getUserInfo();
                                                }
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                            nodataDialog.show();
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        nodataDialog.show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    nodataDialog.show();
                                }
                            });
                        } catch (Exception e) {
                            // Any other exception while reading or parsing the body also ends in
                            // nodataDialog.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    nodataDialog.show();
                                }
                            });
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) {
                                return;
                            }
                            nodataDialog.show();
                            Toast.makeText(WelComeActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        });
    }

    /**
     * Posts an empty form with the stored token as a bearer Authorization header. Every outcome
     * starts HomeActivity and finishes; only HTTP 200 with code 10086 keeps the token, while a
     * network failure, another status, another code or a parse error clears it first.
     */
    private void getUserInfo() {
        OkHttpClient client = new OkHttpClient();
        // 创建 RequestBody
        okhttp3.FormBody.Builder formBody = new okhttp3.FormBody.Builder();
        // 创建 Request
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getUserInfoFunction)
                .post(formBody.build())
                .build();
        // 创建 Call 对象
        Call call = client.newCall(request);
        // 发起异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                WelComeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //清除缓存进入首页
                        PreferenceUtils.getInstance(App.getContext()).setToken("");
                        // Clearing the token means the next launch takes the empty-token path in
                        // getVersion and skips this request.
                        startActivity(new Intent(WelComeActivity.this, HomeActivity.class));
                        finish();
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
                            // With 10086 the token is kept and the user enters HomeActivity as is.
                            if (code == 10086) {
                                WelComeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //有效，进入首页
                                        startActivity(new Intent(WelComeActivity.this, HomeActivity.class));
                                        finish();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //无效（511）或其他错误，清除缓存进入首页
                                        PreferenceUtils.getInstance(App.getContext()).setToken("");
                                        startActivity(new Intent(WelComeActivity.this, HomeActivity.class));
                                        finish();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //清除缓存进入首页
                                    PreferenceUtils.getInstance(App.getContext()).setToken("");
                                    startActivity(new Intent(WelComeActivity.this, HomeActivity.class));
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //清除缓存进入首页
                                    PreferenceUtils.getInstance(App.getContext()).setToken("");
                                    startActivity(new Intent(WelComeActivity.this, HomeActivity.class));
                                    finish();
                                }
                            });
                        }
                    }
                } else {
                    WelComeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //清除缓存进入首页
                            PreferenceUtils.getInstance(App.getContext()).setToken("");
                            startActivity(new Intent(WelComeActivity.this, HomeActivity.class));
                            finish();
                        }
                    });
                }
            }
        });
    }
}
