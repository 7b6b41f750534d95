/*
 * Lists the entries returned by the login info endpoint, showing each one's client text and
 * creation time. onCreate builds the views and calls getList once, and nothing reloads the list on
 * return to the screen. getList posts an empty form with the stored bearer token and parses the
 * rows on OkHttp's callback thread. It then swaps them into the adapter's list on the UI thread.
 */
package wang.tianxiadatong.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.adapter.DeviceAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.Device;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;

public class DeviceActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;
    private ListView lv;
    private LoadingDialog loadingDialog;
    private DeviceAdapter adapter;
    /**
     * Handed to DeviceAdapter in initView, so it is refilled in place rather than replaced.
     */
    private List<Device> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        initView();
        registerListener();
        // Runs once per creation, after initView has built the dialog and adapter that the request
        // and its callbacks use.
        getList();
    }

    private void registerListener() {
        this.ll_back.setOnClickListener(this);
    }

    private void initView() {
        this.ll_back = findViewById(R.id.ll_back);
        this.lv = findViewById(R.id.lv);
        this.adapter = new DeviceAdapter(this, list);
        this.lv.setAdapter(adapter);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    private void getList() {
        // Every outcome below dismisses this on the UI thread.
        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        // No fields are added, so the request is a POST with an empty form body that carries only
        // the bearer token.
        FormBody.Builder builder = new FormBody.Builder();
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getLoginInfoFunction)
                .post(builder.build())
                .build();
        // Callbacks arrive on an OkHttp worker thread, so list, adapter and dialog are only
        // touched inside posted Runnables.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DeviceActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only onFailure shows a toast. A non-200 status, like the other failure paths,
                // just closes the dialog.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            int code = object.getInt("code");
                            // Only code 10086 fills the list. Any other code closes the dialog and
                            // keeps the rows already shown.
                            if (code == 10086) {
                                // Rows are collected into a new list off the UI thread, and list
                                // itself changes only inside the posted Runnable.
                                final List<Device> rows = new ArrayList<>();
                                JSONArray data = object.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    Device device = new Device();
                                    // A missing "client" or "created_at" key throws JSONException,
                                    // which discards every row from this response.
                                    device.title = jsonObject.getString("client");
                                    device.time = jsonObject.getString("created_at");
                                    rows.add(device);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing first makes the shown list match this response
                                        // exactly, so an empty data array empties the list.
                                        list.clear();
                                        list.addAll(rows);
                                        adapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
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
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
        });
    }
}
