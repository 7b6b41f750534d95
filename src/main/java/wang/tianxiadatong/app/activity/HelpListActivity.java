/*
 * Loads and shows the list of helps given to one task. onCreate reads the "task_id" and
 * "task_classification_id" extras and getData posts them with the bearer token to the help-list
 * endpoint. The response's data array is turned into Help objects on the callback thread and then
 * swapped into helpList on the UI thread. helpList is the list HelpAdapter displays, so it must
 * exist before getData, and initView must run first.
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
import wang.tianxiadatong.app.adapter.HelpAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.Help;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;

public class HelpListActivity extends BaseActivity {
    /**
     * The same instance is handed to HelpAdapter, so it is only changed in place and never
     * reassigned; a new list object would not reach the adapter.
     */
    private List<Help> helpList = new ArrayList<>();
    private HelpAdapter helpAdapter;
    private LinearLayout ll_back;
    private TextView tv_title;
    private ListView lv;
    private LoadingDialog loadingDialog;
    /**
     * Replaced in onCreate by the Intent extras, which are sent unchanged as the request's form
     * fields.
     */
    private String task_id = "";
    private String task_classification_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initView();
        task_id = getIntent().getStringExtra("task_id");
        task_classification_id = getIntent().getStringExtra("task_classification_id");
        // Runs once per creation; nothing else here reloads the list.
        getData();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        tv_title = findViewById(R.id.tv_title);
        lv = findViewById(R.id.lv);
        helpAdapter = new HelpAdapter(this, helpList);
        lv.setAdapter(helpAdapter);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        tv_title.setText("帮助列表");
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getData() {
        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder formEncodingBuilder = new FormBody.Builder();
        formEncodingBuilder.add("task_id", task_id);
        formEncodingBuilder.add("task_classification_id", task_classification_id);
        okHttpClient.newCall(new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getHelpListFunction)
                .post(formEncodingBuilder.build())
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(HelpListActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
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
                            if (code == 10086) {
                                // Filled off the UI thread in a local list and only then copied
                                // into helpList, so the adapter never sees a half-built list.
                                final List<Help> helps = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    Help help = new Help();
                                    // Each key is read with getString, so a missing key in any
                                    // entry throws JSONException; the whole result is dropped and
                                    // helpList keeps its old contents.
                                    help.name = jsonObject1.getString("user_name");
                                    help.avatar = jsonObject1.getString("user_portrait");
                                    help.money = jsonObject1.getString("money");
                                    help.content = jsonObject1.getString("content");
                                    help.time = jsonObject1.getString("time");
                                    helps.add(help);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clear, then add, then notify, in that order, so the
                                        // ListView redraws with exactly the new entries.
                                        helpList.clear();
                                        helpList.addAll(helps);
                                        helpAdapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                // A code other than 10086 shows the server's message and leaves
                                // the list unchanged.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(HelpListActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed body only closes the loading dialog; the list stays as
                            // it was and no message appears.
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
                    // Any HTTP status other than 200 gets the same toast as a failed connection.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(HelpListActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
