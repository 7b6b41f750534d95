/*
 * Loads one status's tasks through the host BaseActivity's post helper into a pull-to-refresh
 * ListView, and reloads them on every onStart. A tap on a row's button first stores that row in
 * item, then either posts at once or opens a dialog whose OK posts. An action's onData shows its
 * message and reloads the list. A row tap picks a screen from typeA and typeB, falling back to the
 * static detail method.
 */
package wang.tianxiadatong.app.fragment;

import android.content.Context;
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.BaseActivity;
import wang.tianxiadatong.app.activity.DetailsBZActivity;
import wang.tianxiadatong.app.activity.DetailsDBActivity;
import wang.tianxiadatong.app.activity.DetailsGEQActivity;
import wang.tianxiadatong.app.activity.DetailsPKActivity;
import wang.tianxiadatong.app.activity.DetailsXQActivity;
import wang.tianxiadatong.app.activity.DetailsXWActivity;
import wang.tianxiadatong.app.activity.DetailsZCActivity;
import wang.tianxiadatong.app.activity.MyDetailsBZActivity;
import wang.tianxiadatong.app.activity.MyDetailsXQActivity;
import wang.tianxiadatong.app.adapter.MyPublishAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.model.MyPublish;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MessageDialog;

/**
 * One tab of my publications: the tasks of one task_status (1 未完成, 2 已完成, 3 推广中, 4 审核中)
 * from /my_release_task. A row opens the publisher's view of its task; its buttons refresh the task
 * (/task_refresh), buy it a place at the top of the lists (推广, /task_top_buy, paid from the
 * balance) or delete it (/cancel_task).
 */
public class MyPublishFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View view;
    private ListView lv;
    private LinearLayout ll_nodata;
    private RefreshLayout refreshLayout;
    /**
     * The adapter shares this list by reference; getData clears and refills this same object
     * instead of replacing it.
     */
    private List<MyPublish> list = new ArrayList<>();
    private MyPublishAdapter adapter;
    private LoadingDialog loadingDialog;
    private MessageDialog topDialog, deleteDialog;
    /**
     * setTask_status has to run before the first onStart, because that is when getData first reads
     * this value.
     */
    private int task_status = 1;
    /** What promoting costs, as the list gives it. */
    private String top_money = "";
    /** The row whose button was tapped last. */
    private MyPublish item;

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mypublish, null);
        initView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start shows the current rows after returning from a detail screen;
        // this requires the host to be a BaseActivity.
        getData();
    }

    private void initView() {
        ll_nodata = view.findViewById(R.id.ll_nodata);
        lv = view.findViewById(R.id.lv);
        adapter = new MyPublishAdapter(getActivity(), list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        loadingDialog = new LoadingDialog(getActivity(), R.style.dialog);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        adapter.setOnMyPublishButtonClickListener(new MyPublishAdapter.OnMyPublishButtonClickListener() {
            @Override
            public void onClick(int type, int position) {
                // act reads item only when it builds the request, so for the confirmed actions the
                // task sent is the row tapped last before OK.
                item = list.get(position);
                // Type 1 acts at once, while 2 and 3 ask first; any other type only sets item.
                switch (type) {
                    case 1:
                        act(API.refreshFunction, "刷新成功");
                        break;
                    case 2:
                        // The price is top_money from the last load; with top_money 5 the message
                        // asks the user to pay 5元.
                        topDialog.setMessage("推广此任务需支付" + top_money + "元，是否继续？");
                        topDialog.show();
                        break;
                    case 3:
                        deleteDialog.show();
                        break;
                }
            }
        });

        topDialog = new MessageDialog(getActivity(), R.style.dialog);
        topDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isOK) {
                if (isOK) {
                    act(API.buyTopFunction, "推广成功");
                }
                topDialog.dismiss();
            }
        });
        deleteDialog = new MessageDialog(getActivity(), R.style.dialog);
        deleteDialog.setMessage("是否删除此任务？");
        deleteDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isOK) {
                if (isOK) {
                    act(API.cancelOrderFunction, "删除成功");
                }
                deleteDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyPublish myPublish = list.get(position);
        // Rows of typeA 1 or 2 with typeB below 4 open the publisher's own screens, where type is
        // typeB minus one (typeB 2 gives 1). Only the typeA 1 screen learns whether this is the
        // finished tab (task_status 2).
        if (myPublish.typeA == 1 && myPublish.typeB < 4) {
            startActivity(new Intent(getActivity(), MyDetailsXQActivity.class).putExtra("type", myPublish.typeB - 1)
                    .putExtra("id", myPublish.id).putExtra("isOver", task_status == 2));
        } else if (myPublish.typeA == 2 && myPublish.typeB < 4) {
            startActivity(new Intent(getActivity(), MyDetailsBZActivity.class).putExtra("type", myPublish.typeB - 1).putExtra("id", myPublish.id));
        } else {
            startActivity(detail(getActivity(), myPublish.typeA, myPublish.typeB, myPublish.id));
        }
    }

    /** The task's detail screen by its set (typeA) and kind (typeB), as the lists of tasks open it. */
    public static Intent detail(Context context, int typeA, int typeB, String id) {
        // Branch order matters. TypeA 1 below 4 goes to DetailsXQActivity; other typeA 1 rows go
        // by typeB: 4 to DetailsXWActivity, 5 to DetailsDBActivity, anything else to
        // DetailsPKActivity. TypeA 2 below 4 goes to DetailsBZActivity; other typeA 2 rows go to
        // DetailsZCActivity with typeB minus 4, so typeB 5 gives type 1. Any other typeA goes to
        // DetailsGEQActivity, with the id under task_id.
        if (typeA == 1 && typeB < 4) {
            return new Intent(context, DetailsXQActivity.class).putExtra("type", typeB - 1).putExtra("id", id);
        } else if (typeA == 1) {
            return new Intent(context, typeB == 4 ? DetailsXWActivity.class : typeB == 5 ? DetailsDBActivity.class : DetailsPKActivity.class).putExtra("id", id);
        } else if (typeA == 2 && typeB < 4) {
            return new Intent(context, DetailsBZActivity.class).putExtra("type", typeB - 1).putExtra("id", id);
        } else if (typeA == 2) {
            return new Intent(context, DetailsZCActivity.class).putExtra("type", typeB - 4).putExtra("id", id);
        }
        return new Intent(context, DetailsGEQActivity.class).putExtra("task_id", id);
    }

    /** Posts the tapped row's task to the path; on success shows done and reloads. */
    private void act(String path, final String done) {
        ((BaseActivity) getActivity()).post(path, new FormBody.Builder().add("task_id", item.id).build(), loadingDialog, new BaseActivity.OnData() {
            @Override
            public void onData(Object data) {
                // The reload that follows the toast makes the rows show what the server now
                // reports for the task.
                Toast.makeText(getActivity(), done, Toast.LENGTH_SHORT).show();
                getData();
            }
        });
    }

    private void getData() {
        // task_status is sent as decimal text, so 3 becomes "3".
        FormBody body = new FormBody.Builder().add("task_status", task_status + "").build();
        ((BaseActivity) getActivity()).post(API.getMyPublishFunction, body, loadingDialog, new BaseActivity.OnData() {
            @Override
            public void onData(Object data) throws JSONException {
                // The list is cleared inside the callback, not before the request, so the old rows
                // stay visible until the answer arrives.
                list.clear();
                JSONArray rows = (JSONArray) data;
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    MyPublish myPublish = new MyPublish();
                    myPublish.id = row.getString("task_id");
                    myPublish.title = row.getString("title");
                    myPublish.time = row.getString("time");
                    myPublish.state = row.getString("state");
                    myPublish.img = row.getString("pic");
                    myPublish.typeA = row.getInt("initiator_role");
                    myPublish.typeB = row.getInt("task_classification_id");
                    // a request's commission, the wall's reward, else the target
                    myPublish.money = row.getString(myPublish.typeA == 1 && myPublish.typeB < 4 ? "commission" : myPublish.typeA == 3 ? "money" : "target");
                    // The progress values are truncated toward zero, so 12.9 becomes 12.
                    myPublish.now = (int) row.getDouble("current");
                    myPublish.end = (int) row.getDouble("target");
                    myPublish.visable_sx = row.getBoolean("visable_sx");
                    myPublish.visable_tg = row.getBoolean("visable_tg");
                    myPublish.visable_delete = row.getBoolean("visable_delete");
                    // Every row carries top_money and each one overwrites the field, so the last
                    // row wins; an empty reply leaves the previous value.
                    top_money = row.getString("top_money");
                    list.add(myPublish);
                }
                // Exactly one of the list and the empty placeholder is visible.
                lv.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                ll_nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
                // Runs after every load, pulled or not, so a pull gesture's spinner stops once the
                // rows are in place.
                refreshLayout.finishRefresh();
            }
        });
    }
}
