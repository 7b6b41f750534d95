/*
 * Lists the tasks a given user has published and opens the matching detail screen when a row is
 * tapped. After setUser_id, onStart and each pull-down post the id with the stored bearer token.
 * On the OkHttp thread each JSON row becomes a MyCollection item, and a runOnUiThread runnable
 * then moves these items into the list shared with SearchAdapter. onItemClick reads that same list
 * and uses each item's typeA and typeB pair to pick the activity and the extras to send.
 */
package wang.tianxiadatong.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.DetailsBZActivity;
import wang.tianxiadatong.app.activity.DetailsDBActivity;
import wang.tianxiadatong.app.activity.DetailsGEQActivity;
import wang.tianxiadatong.app.activity.DetailsPKActivity;
import wang.tianxiadatong.app.activity.DetailsXQActivity;
import wang.tianxiadatong.app.activity.DetailsXWActivity;
import wang.tianxiadatong.app.activity.DetailsZCActivity;
import wang.tianxiadatong.app.adapter.SearchAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.MyCollection;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class OtherPublishFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View view;
    private ListView lv;
    private LinearLayout ll_nodata;
    /**
     * Shared by the adapter and onItemClick, which indexes it with the tapped position. It is
     * changed only on the UI thread, together with notifyDataSetChanged, so positions and rows
     * stay in step.
     */
    private List<MyCollection> list = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private int page_no = 0, page_size = 10;
    private SearchAdapter adapter;
    /**
     * Posted as the user_id field. It is empty until setUser_id is called, so it has to be set
     * before onStart for the first load to target a user.
     */
    private String user_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_otherpublish, null);
        initView();
        return view;
    }

    /**
     * 从外部设置用户id
     */
    public void setUser_id(String id) {
        // Only stores the id. The next getData call picks it up.
        user_id = id;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start with is_refresh true, so the shown rows are replaced, not
        // appended to.
        getData(true);
    }

    private void initView() {
        ll_nodata = view.findViewById(R.id.ll_nodata);
        lv = view.findViewById(R.id.lv);
        adapter = new SearchAdapter(getActivity(), list);
        lv.setAdapter(adapter);
        // The fragment handles taps itself through onItemClick.
        lv.setOnItemClickListener(this);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets the page counter and reloads with is_refresh true, so the old rows are
                // cleared first.
                page_no = 0;
                getData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Routes a tap by typeA, then typeB. With typeA 1, a typeB below 4 opens DetailsXQActivity
     * with type typeB minus 1 (typeB 2 sends 1), 4 opens DetailsXWActivity, 5 opens
     * DetailsDBActivity, and anything else opens DetailsPKActivity. With typeA 2, a typeB below 4
     * opens DetailsBZActivity with typeB minus 1; otherwise DetailsZCActivity gets typeB minus 4
     * (typeB 5 sends 1). Any other typeA opens DetailsGEQActivity, with the id under the task_id
     * key instead of id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyCollection collection = list.get(position);
        if (collection.typeA == 1) {
            if (collection.typeB < 4)
                startActivity(new Intent(getActivity(), DetailsXQActivity.class).putExtra("type", collection.typeB - 1).putExtra("id", collection.id));
            else if (collection.typeB == 4)
                startActivity(new Intent(getActivity(), DetailsXWActivity.class).putExtra("id", collection.id));
            else if (collection.typeB == 5)
                startActivity(new Intent(getActivity(), DetailsDBActivity.class).putExtra("id", collection.id));
            else
                startActivity(new Intent(getActivity(), DetailsPKActivity.class).putExtra("id", collection.id));
        } else if (collection.typeA == 2) {
            if (collection.typeB < 4)
                startActivity(new Intent(getActivity(), DetailsBZActivity.class).putExtra("type", collection.typeB - 1).putExtra("id", collection.id));
            else
                startActivity(new Intent(getActivity(), DetailsZCActivity.class).putExtra("type", collection.typeB - 4).putExtra("id", collection.id));
        } else
            startActivity(new Intent(getActivity(), DetailsGEQActivity.class).putExtra("task_id", collection.id));
    }

    /**
     * Uses the same request shape as the evaluation list, with the user_id form field and the
     * bearer token, but targets getOtherOrderFunction. The reply is handled on OkHttp's background
     * thread, and each branch ends by stopping both indicators on the UI thread.
     */
    private void getData(final boolean is_refresh) {
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id", user_id)
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getOtherOrderFunction)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a status of exactly 200 is parsed. Any other status, including other 2xx
                // codes, shows the network error toast and leaves the list untouched.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            // string() reads the whole body once, and the stream cannot be read
                            // again afterwards.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // Rows are read only when the code field equals 10086. Any other value
                            // just stops the indicators.
                            if (jsonObject.getInt("code") == 10086) {
                                // Items are collected in a local list on the network thread and
                                // reach the shared list only inside the runnable below.
                                final List<MyCollection> rows = new ArrayList<>();
                                final JSONArray data = jsonObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    // Every row must carry task_id, created_at, initiator_role,
                                    // task_classification_id, title and pic. A missing key throws
                                    // and ends the loop, and the list stays as it was.
                                    JSONObject this_json = data.getJSONObject(i);
                                    MyCollection collection = new MyCollection();
                                    collection.id = this_json.getString("task_id");
                                    collection.time = this_json.getString("created_at");
                                    // initiator_role and task_classification_id become typeA and
                                    // typeB. These decide which money fields are read below and
                                    // which screen onItemClick opens.
                                    collection.typeA = this_json.getInt("initiator_role");
                                    collection.typeB = this_json.getInt("task_classification_id");
                                    collection.title = this_json.getString("title");
                                    collection.img = this_json.getString("pic");
                                    // Which money fields are read depends on the pair. typeA 1
                                    // with typeB above 3 reads current and target as doubles, and
                                    // typeA 1 with typeB below 3 reads commission as text. typeA 3
                                    // builds one display string from money and price, so money 50
                                    // and price 10 give the reward text with ￥50 followed by 10.
                                    // Every other pair, such as typeA 1 with typeB exactly 3 or
                                    // any typeA 2, reads no money key, so those rows need not
                                    // carry one.
                                    if (collection.typeA == 1 && collection.typeB > 3) {
                                        collection.nowMoney = this_json.getDouble("current");
                                        collection.endMoney = this_json.getDouble("target");
                                    } else if (collection.typeA == 1 && collection.typeB < 3) {
                                        collection.money = this_json.getString("commission");
                                    } else if (collection.typeA == 3)
                                        collection.money = "提供线索奖：￥" + this_json.getString("money") + " 感恩：" + this_json.getString("price");
                                    rows.add(collection);
                                }
                                // Merges on the UI thread: a refresh clears the list first, then
                                // the parsed rows are appended.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //刷新将数据清除
                                        if (is_refresh) {
                                            list.clear();
                                        }
                                        list.addAll(rows);
                                        // Visibility is decided by the row count of this response
                                        // alone, not by the size of the merged list.
                                        if (data.length() > 0) {
                                            lv.setVisibility(View.VISIBLE);
                                            ll_nodata.setVisibility(View.GONE);
                                        } else {
                                            lv.setVisibility(View.GONE);
                                            ll_nodata.setVisibility(View.VISIBLE);
                                        }
                                        // The no-more-data toast shows only for an appending call
                                        // that got no rows. A refresh with no rows just shows the
                                        // placeholder.
                                        if (data.length() == 0 && !is_refresh) {
                                            Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                                        }
                                        adapter.notifyDataSetChanged();
                                        refreshLayout.finishRefresh();
                                        refreshLayout.finishLoadMore();
                                    }
                                }); //通知数据变化
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                        refreshLayout.finishRefresh();
                                        refreshLayout.finishLoadMore();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing key lands here. The earlier rows stay,
                            // the adapter is notified again, and the indicators stop.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                }
                            });
                        } catch (Exception e) {
                            // Any other exception is handled the same way as a JSON error, so the
                            // view stays consistent with the unchanged list.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                }
                            });
                        }
                    }
                } else {
                    // Reached for every status other than 200. It only stops the indicators and
                    // shows the same toast as a transport failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
