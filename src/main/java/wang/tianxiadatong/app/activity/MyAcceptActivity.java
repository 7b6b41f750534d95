/*
 * Lists the tasks the user has taken. getData posts to getMyAcceptListFunction on each onStart and
 * after each action, rebuilding list from the reply and keeping the raw rows beside it in the same
 * order. A row tap opens a detail screen chosen by the task's set and kind. The adapter's buttons
 * either show a cancel or confirm dialog, send a hurry message, or open CommentActivity. The
 * dialogs act on item, the row whose button was tapped last: they post its task_log_id to a route
 * picked from SURE or CANCEL, then reload.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.wildfire.chat.kit.ChatManagerHolder;
import okhttp3.FormBody;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.adapter.MyAcceptAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.fragment.MyPublishFragment;
import wang.tianxiadatong.app.model.MyAccept;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MessageDialog;

/**
 * The tasks I took (/my_get_task). A row opens the taker's view of its task; its buttons cancel the
 * take, hurry the publisher with a message, confirm the help got (an offer's taker) or comment on
 * the publisher, each confirm and cancel through the route of the task's kind and set.
 */
public class MyAcceptActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** The confirm routes by set (typeA 1 asks, 2 offers) and kind (typeB 1..6); the wall's is sureGEQFunction. */
    private static final String[][] SURE = {
            {API.sureXQSJOrderFunction, API.sureXQXROrderFunction, API.sureXQBSOrderFunction, null, null, null},
            {API.sureBZSJFunction, API.sureBZXRFunction, API.sureBZBRFunction, API.sureBZXWFunction, API.sureBZDBFunction, API.sureBZPKFunction}};
    /** The cancel routes, as SURE; the wall's is cancelGEQFunction. */
    private static final String[][] CANCEL = {
            {API.cancelXQSJOrderFunction, API.cancelXQXROrderFunction, API.cancelXQBSOrderFunction, null, null, null},
            {API.cancelBZSJFunction, API.cancelBZXRFunction, API.cancelBZBRFunction, API.cancelBZXWFunction, API.cancelBZDBFunction, API.cancelBZPKFunction}};
    private LinearLayout ll_back;
    private TextView tv_title;
    private ListView lv;
    /**
     * Index i here matches index i in rows, since both are filled from the same reply; hurry
     * relies on this.
     */
    private List<MyAccept> list = new ArrayList<>();
    /** The rows as the server gave them, for the publisher's IM id. */
    private JSONArray rows = new JSONArray();
    private MyAcceptAdapter adapter;
    private LoadingDialog loadingDialog;
    private MessageDialog cancelDialog, sureDialog;
    /** The row whose button was tapped last. */
    private MyAccept item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // again after commenting, so the row shows it
        getData();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        tv_title = findViewById(R.id.tv_title);
        lv = findViewById(R.id.lv);
        tv_title.setText("我的接单");
        ll_back.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        adapter = new MyAcceptAdapter(this, list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        adapter.setOnMyAcceptButtonClickListener(new MyAcceptAdapter.OnMyAcceptButtonClickListener() {
            @Override
            public void onClick(int status, int position) {
                // item is set before any dialog opens, so the dialog's OK handler acts on this row
                // even though it runs later.
                item = list.get(position);
                // The status values come from the adapter: 1 cancel, 2 hurry, 3 confirm the help,
                // 4 comment; any other value does nothing.
                switch (status) {
                    case 1:
                        cancelDialog.show();
                        break;
                    case 2:
                        hurry(position);
                        break;
                    case 3:
                        sureDialog.show();
                        break;
                    case 4:
                        startActivity(new Intent(MyAcceptActivity.this, CommentActivity.class).putExtra("item", item));
                        break;
                }
            }
        });

        cancelDialog = new MessageDialog(this, R.style.dialog);
        cancelDialog.setMessage("是否取消此任务？");
        cancelDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isOK) {
                if (isOK) {
                    // For example, a take with typeA 2 and typeB 4 cancels through CANCEL[1][3],
                    // cancelBZXWFunction; typeA 3 skips the tables and uses the wall route.
                    act(item.typeA == 3 ? API.cancelGEQFunction : CANCEL[item.typeA - 1][item.typeB - 1], "已取消");
                }
                // Dismissed either way; the post, if any, has already been queued.
                cancelDialog.dismiss();
            }
        });
        sureDialog = new MessageDialog(this, R.style.dialog);
        sureDialog.setMessage("请确认已得到对方的帮助，点击确认完成则此单全部结束！");
        sureDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isOK) {
                if (isOK) {
                    // Same lookup as cancel: typeA 1 with typeB 2 confirms through SURE[0][1],
                    // sureXQXROrderFunction.
                    act(item.typeA == 3 ? API.sureGEQFunction : SURE[item.typeA - 1][item.typeB - 1], "已确认完成");
                }
                sureDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyAccept myAccept = list.get(position);
        // Asks (typeA 1) of kinds 1..3 open AcceptXQActivity with a zero-based type, so kind 3
        // becomes type 2. Wall tasks (typeA 3) open AcceptGEQActivity, and all others go to
        // MyPublishFragment.detail.
        if (myAccept.typeA == 1 && myAccept.typeB < 4) {
            startActivity(new Intent(this, AcceptXQActivity.class).putExtra("type", myAccept.typeB - 1).putExtra("id", myAccept.id));
        } else if (myAccept.typeA == 3) {
            startActivity(new Intent(this, AcceptGEQActivity.class).putExtra("task_id", myAccept.id));
        } else {
            startActivity(MyPublishFragment.detail(this, myAccept.typeA, myAccept.typeB, myAccept.id));
        }
    }

    /** Sends the publisher a message asking them to see to the task. */
    private void hurry(int position) {
        try {
            // position indexes rows as well as list, so the publisher's IM id comes from the same
            // row as the tapped button. A row without user_info or im_id leaves the message unsent
            // and only logs the error.
            String imId = rows.getJSONObject(position).getJSONObject("user_info").getString("im_id");
            // The message goes out through the chat manager directly rather than through
            // BaseActivity.post, so no loading dialog shows.
            ChatManagerHolder.gChatManager.sendMessage(imId, "催单：请尽快处理任务「" + item.title + "」");
            Toast.makeText(this, "已提醒发布者", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Posts the tapped row's take to the path; on success shows done and reloads. */
    private void act(String path, final String done) {
        // Only task_log_id is sent; the path carries which action and which kind of task it is.
        post(path, new FormBody.Builder().add("task_log_id", item.task_log_id).build(), loadingDialog, new OnData() {
            @Override
            public void onData(Object data) {
                Toast.makeText(MyAcceptActivity.this, done, Toast.LENGTH_SHORT).show();
                // Reloading after the action refreshes each row's state and buttons from the
                // server.
                getData();
            }
        });
    }

    private void getData() {
        post(API.getMyAcceptListFunction, new FormBody.Builder().build(), loadingDialog, new OnData() {
            @Override
            public void onData(Object data) throws JSONException {
                // The list is cleared inside the callback, so the old rows stay on screen until
                // the new reply arrives, and a failed load keeps them.
                list.clear();
                rows = (JSONArray) data;
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    MyAccept myAccept = new MyAccept();
                    myAccept.task_log_id = row.getString("task_log_id");
                    myAccept.id = row.getString("task_id");
                    myAccept.title = row.getString("title");
                    myAccept.money = row.getString("money");
                    myAccept.time = row.getString("time");
                    myAccept.state = row.getString("state");
                    myAccept.img = row.getString("pic");
                    myAccept.user_id = row.getString("user_id");
                    // typeA and typeB, each minus one, are the indexes into SURE and CANCEL;
                    // onItemClick also uses them to choose the detail screen.
                    myAccept.typeA = row.getInt("initiator_role");
                    myAccept.typeB = row.getInt("task_classification_id");
                    myAccept.visable_cx = row.getBoolean("visable_cx");
                    myAccept.visable_ts = row.getBoolean("visable_ts");
                    myAccept.btn_status = row.getInt("btn_status");
                    list.add(myAccept);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
