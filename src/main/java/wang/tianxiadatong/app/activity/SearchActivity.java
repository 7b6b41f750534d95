/*
 * Searches tasks by keyword and opens the detail screen that fits each result. A search click with
 * non-blank text calls getData, which posts key_words with the bearer token. On a 10086 response
 * it parses every row into a MyCollection and swaps the rows into list on the UI thread. list is
 * shared with SearchAdapter, so onItemClick can read a tapped row by position. It then picks a
 * target activity from the row's typeA and typeB.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import wang.tianxiadatong.app.adapter.SearchAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.MyCollection;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;

public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout ll_back, ll_search;
    private EditText et_content;
    private ListView lv;
    /**
     * The same list object backs the adapter, so it is changed only on the UI thread and each
     * change is followed by notifyDataSetChanged.
     */
    private List<MyCollection> list = new ArrayList<>();
    private SearchAdapter adapter;
    private String key_words = "";
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        registerListener();
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_search.setOnClickListener(this);
    }

    private void initView() {
        et_content = findViewById(R.id.et_content);
        ll_search = findViewById(R.id.ll_search);
        ll_back = findViewById(R.id.ll_back);
        lv = findViewById(R.id.lv);
        adapter = new SearchAdapter(this, list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_search:
                String content = et_content.getText().toString().trim();
                // A blank or space-only query shows a prompt instead of sending a request.
                if(content.equals("")){
                    Toast.makeText(this, "请输入关键词", Toast.LENGTH_SHORT).show();
                }else{
                    getData(content);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes list directly, which matches the adapter because both use the same
        // list.
        MyCollection item = list.get(position);
        // Screens are chosen from typeA first, then typeB; the extras differ per screen.
        if (item.typeA == 1) {
            if (item.typeB < 4) {
                // typeB values below 4 are shifted down by one, so typeB 2 opens DetailsXQActivity
                // with type 1.
                Intent intent = new Intent(this, DetailsXQActivity.class).putExtra("type", item.typeB - 1).putExtra("id", item.id);
                startActivity(intent);
            } else if (item.typeB == 4) {
                Intent intent = new Intent(this, DetailsXWActivity.class).putExtra("id", item.id);
                startActivity(intent);
            } else if (item.typeB == 5) {
                Intent intent = new Intent(this, DetailsDBActivity.class).putExtra("id", item.id);
                startActivity(intent);
            } else{
                Intent intent = new Intent(this, DetailsPKActivity.class).putExtra("id", item.id);
                startActivity(intent);
            }
        } else if (item.typeA == 2) {
            // For typeA 2, typeB below 4 opens DetailsBZActivity with typeB minus 1; other values
            // open DetailsZCActivity with typeB minus 4, so typeB 5 gives type 1.
            if (item.typeB < 4) {
                Intent intent = new Intent(this, DetailsBZActivity.class).putExtra("type", item.typeB - 1).putExtra("id", item.id);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, DetailsZCActivity.class).putExtra("type", item.typeB - 4).putExtra("id", item.id);
                startActivity(intent);
            }
        } else {
            // Any other typeA, 3 included, opens DetailsGEQActivity, and the id goes under
            // "task_id" rather than "id".
            Intent intent= new Intent(this, DetailsGEQActivity.class).putExtra("task_id",item.id);
            startActivity(intent);
        }
    }

    //按关键词搜索任务
    private void getData(String key_words) {
        // Each outcome path below dismisses the dialog, on the UI thread.
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder body = new FormBody.Builder();
        body.add("key_words", key_words);
        Request request = new Request.Builder().addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken()).url(API.Host + API.searchFunction).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(SearchActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            // Only code 10086 replaces the results; any other code keeps the
                            // earlier list and shows no message.
                            if (object.getInt("code") == 10086) {
                                // Rows are built off the main thread in a local list and handed
                                // over whole, so the adapter's list never changes while the
                                // ListView reads it.
                                final List<MyCollection> rows = new ArrayList<>();
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject row = array.getJSONObject(i);
                                    // If any row lacks task_info or a field read below, a
                                    // JSONException abandons the whole batch and the earlier
                                    // results stay on screen.
                                    JSONObject task_info = row.getJSONObject("task_info");
                                    MyCollection item = new MyCollection();
                                    item.id = row.getString("task_id");
                                    item.time = row.getString("created_at");
                                    item.typeA = task_info.getInt("initiator_role");
                                    item.typeB = task_info.getInt("task_classification_id");
                                    item.title = task_info.getString("title");
                                    item.img = task_info.getString("pic");
                                    // The money fields depend on the type. typeA 1 with typeB
                                    // above 3 stores current and target amounts. typeA 1 with
                                    // typeB below 4 stores commission. typeA 3 builds one label
                                    // from money and price. typeA 2 leaves every money field
                                    // unset.
                                    if (item.typeA == 1 && item.typeB > 3) {
                                        item.nowMoney = task_info.getDouble("current");
                                        item.endMoney = task_info.getDouble("target");
                                    } else if (item.typeA == 1 && item.typeB < 4) {
                                        item.money = task_info.getString("commission");
                                    } else if (item.typeA == 3) {
                                        item.money = "提供线索奖：￥" + task_info.getString("money") + " 感恩：" + task_info.getString("price");
                                    }
                                    rows.add(item);
                                }
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Clearing before addAll replaces the previous search
                                        // entirely; an empty data array leaves the list empty.
                                        list.clear();
                                        list.addAll(rows);
                                        adapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    // A non-200 status keeps the previous results and shows the network error
                    // toast.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                            loadingDialog.dismiss();
                            Toast.makeText(SearchActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

}
