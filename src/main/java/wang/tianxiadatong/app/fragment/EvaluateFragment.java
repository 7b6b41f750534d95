/*
 * Shows a pull-to-refresh list of evaluations fetched from one of two server endpoints, chosen by
 * mType, and lets the user reply to, edit, delete or open each entry. getList posts an authorized
 * request, parses the JSON on OkHttp's background thread into Evaluate rows, and then hands them
 * to the main thread, where they are merged into the list the adapter reads. delete posts an
 * item's id, and on success calls getList(true) so the list comes from the server again. setmType
 * must be called before onStart for the first load to use the intended endpoint.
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.ChangeCommentActivity;
import wang.tianxiadatong.app.activity.DetailsEvaluateActivity;
import wang.tianxiadatong.app.activity.ReplyActivity;
import wang.tianxiadatong.app.adapter.EvaluateAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.Evaluate;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MessageDialog;

public class EvaluateFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Root of the inflated layout, kept so initView can look up child views after inflation.
     */
    private View view;
    private LinearLayout ll_nodata;
    private ListView lv;
    /**
     * The same list instance is handed to EvaluateAdapter, so it must be changed in place
     * (clear/addAll) and followed by notifyDataSetChanged rather than replaced.
     */
    private List<Evaluate> list = new ArrayList<>();
    private EvaluateAdapter adapter;
    private RefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;

    private int id = 1;
    private int page_no = 0;
    private int page_size = 10;

    /**
     * 0 selects getEvaluateForMeFunction and any other value selects getEvaluateForOtherFunction;
     * it is also copied into each row's state field.
     */
    private int mType = 0;
    /**
     * Position in list of the entry awaiting delete confirmation; -1 until a delete button is
     * tapped.
     */
    private int deleteNum=-1;

    /**
     * initView depends on view already being assigned, so inflation has to come first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_evaluate, container,false);
        initView();
        return view;
    }

    /**
     * Runs each time the fragment starts, including when the user returns from the reply, edit or
     * details screens, so the list is reloaded from scratch every time.
     */
    @Override
    public void onStart() {
        super.onStart();
        getList(true);
    }

    /**
     * Only read when getList builds its URL, so a change shows after the next load (onStart,
     * pull-to-refresh or a successful delete).
     */
    public void setmType(int mType) {
        this.mType = mType;
    }

    private void initView() {
        loadingDialog = new LoadingDialog(getActivity(), R.style.dialog);
        messageDialog = new MessageDialog(getActivity(), R.style.dialog);
        messageDialog.setMessage("您确认删除此评价？");
        // The confirmation dialog is built once and reused; the entry it deletes is whatever
        // deleteNum points to when OK is pressed.
        messageDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isOK) {
                if (isOK) {
                    // Sends the row's parent_id (the server "id" of the evaluation), not the list
                    // position.
                    delete(list.get(deleteNum).parent_id);
                }
                messageDialog.dismiss();
            }
        });
        ll_nodata = view.findViewById(R.id.ll_nodata);
        lv = view.findViewById(R.id.lv);
        // The adapter reports which button was pressed as a type code (0 reply, 1 edit, 2 delete)
        // plus the row position.
        adapter = new EvaluateAdapter(getActivity(), list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        adapter.setOnEvaluateClickListener(new EvaluateAdapter.OnEvaluateClickListener() {
            @Override
            public void onClick(int type, int position) {
                Evaluate item = list.get(position);
                switch (type) {
                    case 0://回复
                        startActivity(new Intent(getActivity(), ReplyActivity.class).putExtra("item",item));
                        break;
                    case 1://修改
                        // The edit screen receives the evaluation id plus its current text and
                        // star grade, so it can pre-fill them.
                        startActivity(new Intent(getActivity(), ChangeCommentActivity.class).putExtra("id",item.parent_id).putExtra("content",item.content).putExtra("star",item.star));
                        break;
                    case 2://删除
                        // Must be stored before the dialog opens, because the dialog callback has
                        // no access to the position itself.
                        deleteNum=position;
                        messageDialog.show();
                        break;
                }
            }
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Only pull-to-refresh resets page_no; the request below does not send it.
                page_no = 0;
                getList(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * isRefresh true replaces the list contents; false appends to them. Every outcome path ends by
     * stopping both refresh and load-more indicators, so the spinner never stays on.
     */
    private void getList(final boolean isRefresh) {
        String url = "";
        if (mType == 0) {
            url = API.Host + API.getEvaluateForMeFunction;
        } else {
            url = API.Host + API.getEvaluateForOtherFunction;
        }
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        // The token from PreferenceUtils is sent as "bearer <token>" in the Authorization header;
        // the form body is empty.
        client.newCall(new Request.Builder()
                .addHeader("Authorization", "bearer "+PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(url).post(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back off the main thread, so all view and Toast work is posted
                // through runOnUiThread.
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
                if (response.code()==200) {
                    if (response.isSuccessful()) {
                        try {
                            // The body can be read only once, so it is parsed straight into a
                            // JSONObject here.
                            final JSONObject jsonObject = new JSONObject(response.body().string());
                            int code = jsonObject.getInt("code");
                            // Only code 10086 leads to rows being parsed; any other code just
                            // stops the indicators and leaves the list as it was.
                            if (code == 10086) {
                                // Rows are collected in a local list on the background thread and
                                // only added to the shared list inside the UI runnable, so the
                                // adapter never sees a half-filled list.
                                final List<Evaluate> rows = new ArrayList<>();
                                final JSONArray data = jsonObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    // Each item needs a user_info object plus all the keys read
                                    // below; one missing key throws JSONException and the whole
                                    // response is dropped.
                                    JSONObject userInfo = item.getJSONObject("user_info");
                                    Evaluate e = new Evaluate();
                                    e.name = userInfo.getString("name");
                                    e.avatar = userInfo.getString("portrait");
                                    e.content = item.getString("evaluation");
                                    e.time = item.getString("updated_at");
                                    e.star = item.getInt("grade");
                                    e.task_log_id = item.getString("task_log_id");
                                    e.to_user_id = item.getString("to_user_id");
                                    // The server's "id" is stored as parent_id; edit, delete and
                                    // details all identify the evaluation by this value.
                                    e.parent_id = item.getString("id");
                                    e.state=mType;

                                    rows.add(e);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing happens on the UI thread right before addAll,
                                        // so the old rows stay on screen until the new ones
                                        // arrive.
                                        if (isRefresh) {
                                            list.clear();
                                        }
                                        list.addAll(rows);
                                        // Visibility depends on the length of this response's
                                        // array: for example, 0 items hides lv and shows
                                        // ll_nodata, while 3 items does the opposite.
                                        if (data.length()>0) {
                                            lv.setVisibility(View.VISIBLE);
                                            ll_nodata.setVisibility(View.GONE);
                                        }else{
                                            lv.setVisibility(View.GONE);
                                            ll_nodata.setVisibility(View.VISIBLE);
                                        }
                                        // The "no more data" toast only shows for a non-refresh
                                        // load that returned nothing.
                                        if (data.length() == 0 && !isRefresh) {
                                            Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                                        }
                                        adapter.notifyDataSetChanged();
                                        refreshLayout.finishRefresh();
                                        refreshLayout.finishLoadMore();
                                    }
                                });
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
                            // Malformed or incomplete JSON ends up here: the list is left
                            // unchanged and only the indicators are stopped.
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
                }else{
                    // Any HTTP status other than 200 is reported with the same network-error toast
                    // used for a failed connection.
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

    /**
     * Shows the loading dialog at the start; every response and failure path dismisses it again.
     */
    private void delete(String id){
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        // The evaluation id goes in a form field named "id".
        builder.add("id",id);
        client.newCall(new Request.Builder()
                .addHeader("Authorization", "bearer "+PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.deleteCommentFunction).post(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(getActivity(),"网络连接错误",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code()==200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int code = jsonObject.getInt("code");
                            // message is read before the code check, so a response without
                            // "message" falls into the JSONException branch and only closes the
                            // dialog, with no toast.
                            final String message = jsonObject.getString("message");
                            if (code == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                        // After a successful delete the list is fetched again with
                                        // isRefresh true, so the removed entry disappears without
                                        // any local editing of list.
                                        getList(true);
                                    }
                                });
                            }else{
                                // On any code other than 10086 the server's message is shown and
                                // the list is left alone.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(getActivity(),"网络连接错误",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * A tap on a row opens the details screen with that row's parent_id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Evaluate item = list.get(position);
        startActivity(new Intent(getActivity(),DetailsEvaluateActivity.class).putExtra("id",item.parent_id));
    }
}
