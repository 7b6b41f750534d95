/*
 * Loads the evaluations tied to one user and shows them in a pull-to-refresh list. The caller
 * passes the user id through setUser_id before the fragment starts. After that, onStart and each
 * pull-down post that id with the stored bearer token, and OkHttp delivers the reply on a
 * background thread. Each JSON row becomes an Evaluate in a local list, and a runnable handed to
 * runOnUiThread merges those rows into the list the adapter reads. That runnable also toggles the
 * list and the empty placeholder and stops the refresh indicators.
 */
package wang.tianxiadatong.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import wang.tianxiadatong.app.adapter.OtherEvaluateAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.Evaluate;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class OtherEvaluateFragment extends BaseFragment {
    private View view;
    private OtherEvaluateAdapter adapter;
    private ListView lv;
    /**
     * Backing list shared with the adapter. It is changed only inside the UI-thread runnables,
     * each followed by notifyDataSetChanged, so the same instance must stay in place for the
     * adapter to see new rows.
     */
    private List<Evaluate> list = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private int id = 1, page_no = 0, page_size = 10;
    private LinearLayout ll_nodata;
    /**
     * Sent as the user_id form field. It stays empty unless setUser_id runs before onStart, so the
     * first request can go out with an empty value.
     */
    private String user_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_evaluate, container, false);
        initView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches again each time the fragment starts. It passes true so the reply replaces the
        // rows already shown instead of appending to them.
        getList(true);
    }

    /**
     * 传用户id进来
     */
    public void setUser_id(String id) {
        // Only stores the id. It takes effect on the next getList call, from onStart or a
        // pull-down.
        user_id = id;
    }

    /**
     * Must run after view is inflated, since every lookup goes through it. The adapter wraps the
     * same list instance that getList later fills.
     */
    private void initView() {
        ll_nodata = view.findViewById(R.id.ll_nodata);
        lv = view.findViewById(R.id.lv);
        adapter = new OtherEvaluateAdapter(getActivity(), list);
        lv.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets the page counter and reloads with is_refresh true, so the old rows are
                // cleared before the new ones are added.
                page_no = 0;
                getList(true);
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
     * Posts user_id as a form body with an Authorization header built from the stored token. Each
     * branch shown ends by calling finishRefresh and finishLoadMore on the UI thread: transport
     * failure, non-200 status, another code value, and both exception catches.
     */
    private void getList(final boolean is_refresh) {
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id", user_id)
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getOtherEvaluateFunction)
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
                // Only a status of exactly 200 is parsed, and for it isSuccessful is already true.
                // Any other status, including other 2xx codes, falls to the outer else and shows
                // the network error toast.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            // string() reads the whole body in one go, and the stream cannot be
                            // read a second time.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // Rows are read only when the code field equals 10086. Any other value
                            // leaves the list as it is and just stops the indicators.
                            if (jsonObject.getInt("code") == 10086) {
                                // Rows are collected here off the UI thread and merged into the
                                // shared list only inside the runnable, so the adapter's list is
                                // never changed from the network thread.
                                final List<Evaluate> rows = new ArrayList<>();
                                final JSONArray data = jsonObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    // getJSONObject, getString and getInt throw on a missing key,
                                    // which ends the loop in the JSONException branch; the list
                                    // then stays as it was.
                                    JSONObject this_json = data.getJSONObject(i);
                                    JSONObject user_json = this_json.getJSONObject("user_info");
                                    Evaluate evaluate = new Evaluate();
                                    evaluate.name = user_json.getString("name");
                                    evaluate.avatar = user_json.getString("portrait");
                                    evaluate.content = this_json.getString("evaluation");
                                    evaluate.time = this_json.getString("updated_at");
                                    evaluate.star = this_json.getInt("grade");
                                    evaluate.task_log_id = this_json.getString("task_log_id");
                                    evaluate.to_user_id = this_json.getString("to_user_id");
                                    // The evaluation's own id is stored as parent_id, beside
                                    // task_log_id and to_user_id.
                                    evaluate.parent_id = this_json.getString("id");
                                    rows.add(evaluate);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //刷新将数据清除
                                        if (is_refresh) {
                                            list.clear();
                                        }
                                        list.addAll(rows);
                                        // Visibility follows the row count of this response, not
                                        // of the merged list. For example, an appending call that
                                        // gets 0 rows hides the list even though the earlier rows
                                        // are still in it.
                                        if (data.length() > 0) {
                                            lv.setVisibility(View.VISIBLE);
                                            ll_nodata.setVisibility(View.GONE);
                                        } else {
                                            lv.setVisibility(View.GONE);
                                            ll_nodata.setVisibility(View.VISIBLE);
                                        }
                                        // The no-more-data toast applies only when appending. A
                                        // refresh that returns nothing just shows the placeholder.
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
                            // A malformed body or a missing key ends up here. The list keeps its
                            // earlier rows, and the adapter is notified so the view matches it.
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
                            // Any other exception only stops the indicators and leaves the list
                            // and adapter as they were.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                }
                            });
                        }
                    }
                } else {
                    // Reached for every status other than 200. It shows the same toast as a
                    // transport failure in onFailure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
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
