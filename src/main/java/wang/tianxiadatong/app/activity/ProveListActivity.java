/*
 * Lists the proofs attached to one task. onCreate builds the list view, reads the task_id extra
 * and calls getData. That method posts the id with the stored access token as a bearer header. The
 * background callback turns the JSON data array into Prove objects, and on the UI thread they
 * replace the contents of proveList and the adapter is refreshed. Errors show a toast or just
 * close the loading dialog.
 */
package wang.tianxiadatong.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
import wang.tianxiadatong.app.adapter.ProveAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.Prove;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;

public class ProveListActivity extends BaseActivity {
    private LinearLayout ll_back;
    private TextView tv_title;
    /**
     * This is the same list object handed to ProveAdapter, so it is changed in place with clear
     * and addAll; assigning a new list would leave the adapter showing the old one.
     */
    private List<Prove> proveList = new ArrayList<>();
    private ListView lv;
    private ProveAdapter proveAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Starts empty and is overwritten from the Intent in onCreate; getStringExtra returns null if
     * the extra is absent.
     */
    private String task_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a generic list layout; the screen title is set in initView.
        setContentView(R.layout.activity_list);
        initView();
        // Read after initView and before getData, because getData sends this value.
        task_id = getIntent().getStringExtra("task_id");
        getData();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        tv_title = findViewById(R.id.tv_title);
        lv = findViewById(R.id.lv);
        proveAdapter = new ProveAdapter(this, proveList);
        lv.setAdapter(proveAdapter);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        tv_title.setText("证明列表");
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void getData() {
        // Shown before the request; the callbacks below dismiss it on the UI thread in both the
        // success and the error paths.
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("task_id", task_id);
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getZMListFunction)
                .post(formBody.build())
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once; the callbacks run on an OkHttp worker thread, so all view and
        // list changes go through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(ProveListActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("message");
                            // 10086 is the server's success code
                            if (code == 10086) {
                                // Rows are built in a local list off the UI thread and only
                                // swapped into proveList on the UI thread, so the adapter never
                                // sees a half-built list.
                                final List<Prove> rows = new ArrayList<>();
                                JSONArray data = jsonObject.getJSONArray("data");
                                // An empty data array gives an empty list, which clears any rows
                                // shown before.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jo = data.getJSONObject(i);
                                    Prove prove = new Prove();
                                    // Each of these keys must be present. One missing key throws
                                    // JSONException, which drops the whole batch and leaves the
                                    // earlier rows on screen.
                                    prove.name = jo.getString("user_name");
                                    prove.avatar = jo.getString("user_portrait");
                                    prove.gx = jo.getString("relation");
                                    prove.content = jo.getString("content");
                                    // sm is the reverse of the server flag: a self_certification
                                    // of 1 gives false, and any other value, such as 0 or 2, gives
                                    // true.
                                    if (jo.getInt("self_certification") == 1) {
                                        prove.sm = false;
                                    } else {
                                        prove.sm = true;
                                    }
                                    rows.add(prove);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        proveList.clear();
                                        proveList.addAll(rows);
                                        // Makes the ListView redraw from the refreshed list.
                                        proveAdapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A non-success code shows the server's message and leaves
                                        // the current list unchanged.
                                        Toast.makeText(ProveListActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; the dialog closes with no toast and
                            // the list stays as it was.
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
                    // A non-200 reply gets the same toast as a transport failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(ProveListActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
