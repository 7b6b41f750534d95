/*
 * Base for the app's screens: each one registers itself with ActivityUtil and shares one request
 * path. post sends a form or multipart body with the stored bearer token. It then hops back to the
 * UI thread to close the loading dialog and either hand the reply's "data" to an OnData callback
 * or show an error toast. upload and sendCode are thin callers of post.
 */
package wang.tianxiadatong.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.utils.ActivityUtil;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each subclass's onCreate must call super first, so that the screen is handed to
        // ActivityUtil.
        ActivityUtil.getInstance().addActivity(this);
    }

    /**
     * Posts the body to API.Host + path with the stored token while the loading dialog shows. On
     * 10086 the reply's data goes to onData on the UI thread; any other code shows the server's
     * message. Public for the fragments the screen holds.
     */
    public void post(String path, RequestBody body, final LoadingDialog loadingDialog, final OnData onData) {
        // Shown before the request is queued; the failure callback and the reply handler each
        // dismiss it on the UI thread.
        loadingDialog.show();
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + path)
                .post(body)
                .build();
        // A new OkHttpClient is made for each call. enqueue runs the request off the main thread,
        // so the callbacks below switch to the UI thread before touching views.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(BaseActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback's thread, before switching, because reading it
                // is network I/O.
                final String reply = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        try {
                            JSONObject root = new JSONObject(reply);
                            if (root.getInt("code") == 10086) {
                                // opt hands over the raw "data" value, and each callback casts it
                                // to the shape it expects: LoginActivity casts to JSONObject,
                                // MyAcceptActivity to JSONArray.
                                onData.onData(root.opt("data"));
                            } else {
                                Toast.makeText(BaseActivity.this, root.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(BaseActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /** Uploads the picture at uri; the reply's data, {url}, goes to onData. */
    protected void upload(Uri uri, LoadingDialog loadingDialog, OnData onData) {
        byte[] image;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // The whole image is read into memory before the multipart body is built.
            image = Okio.buffer(Okio.source(in)).readByteArray();
        } catch (IOException e) {
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "image.jpg", RequestBody.create(MediaType.parse("image/*"), image))
                .build();
        post(API.UpLoadImageFunction, body, loadingDialog, onData);
    }

    /** Sends a verification code to the phone by text message. */
    protected void sendCode(String phone, LoadingDialog loadingDialog) {
        if (phone.equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        post(API.sendCodeFunction, new FormBody.Builder().add("phone", phone).build(), loadingDialog, new OnData() {
            @Override
            public void onData(Object data) {
                Toast.makeText(BaseActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public interface OnData {
        void onData(Object data) throws JSONException;
    }
}
