/*
 * Shows the signed-in user's saved tasks as a paged list, lets the user remove one, and opens a
 * matching detail screen on tap. getData posts page_no and page_size with the stored bearer token,
 * parses the reply on OkHttp's background thread into MyCollection rows, then switches to the UI
 * thread to replace or extend list, the same list instance the adapter was built on. onStart,
 * pull-to-refresh and a successful cancel all reset page_no to 0 and reload, while load-more
 * increments page_no and appends. A row's cancel button records its position in cancelNumber and
 * opens a confirm dialog, whose confirm path calls cancelCollection with that row's id and typeB.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import wang.tianxiadatong.app.adapter.MyCollectionAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.MyCollection;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MessageDialog;
import wang.tianxiadatong.app.view.MyListView;

/**
 * Acts as its own listener for three sources: view clicks (only the back row is handled), the
 * adapter's per-row cancel button through onClick(int), and list item taps through onItemClick.
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener, MyCollectionAdapter.OnButtonClickListener,
        AdapterView.OnItemClickListener {

    private LinearLayout ll_back;
    private MyListView lv;
    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;
    private MyCollectionAdapter adapter;
    /**
     * Shared with the adapter by reference, so getData changes it in place on the UI thread and
     * then calls notifyDataSetChanged instead of handing the adapter a new list.
     */
    private List<MyCollection> list = new ArrayList<>();

    /**
     * Page index sent to the server, starting at 0. Load-more increments it before requesting, and
     * every full reload sets it back to 0, so after two load-mores it is 2.
     */
    private int page_no = 0;
    private int page_size = 10;

    private RefreshLayout refreshLayout;

    /**
     * Position of the row whose cancel button was pressed last. It is -1 until any button is
     * pressed, the confirm handler skips the cancel while it is negative, and nothing resets it
     * after a cancel.
     */
    private int cancelNumber = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollection);
        initView();
        registerListener();
    }

    /**
     * Runs each time the activity becomes visible, not only after onCreate, so returning from a
     * detail screen reloads the list from page 0.
     */
    @Override
    protected void onStart() {
        super.onStart();
        page_no = 0;
        // loadingDialog exists here because onCreate, which runs before onStart, builds it in
        // initView.
        loadingDialog.show();
        getData(true);
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        lv = findViewById(R.id.lv);
        // The adapter is built on the field-initialised list, which must exist before any getData
        // callback mutates it.
        adapter = new MyCollectionAdapter(this, list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        adapter.setClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts from page 0 and asks getData to replace the list rather
                // than append.
                page_no = 0;
                getData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request, so with page_size 10 the first
                // load-more sends page_no 1 and its rows are appended after the first 10.
                page_no++;
                getData(false);
            }
        });

        loadingDialog = new LoadingDialog(this, R.style.dialog);
        messageDialog = new MessageDialog(this, R.style.dialog);
        // One dialog is reused for every row; which row it applies to is carried in cancelNumber,
        // set by onClick(int) just before the dialog is shown.
        messageDialog.setMessage("是否确认取消此收藏？");
        messageDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    if (cancelNumber >= 0) {
                        // The row is looked up now against the current list, so cancelNumber must
                        // still index the row the user chose when confirm is pressed.
                        MyCollection myCollection = list.get(cancelNumber);
                        cancelCollection(myCollection.id, myCollection.typeB);
                    }
                    // The dialog is dismissed on both answers; cancelCollection shows its own
                    // loading dialog for the request that follows.
                    messageDialog.dismiss();
                } else {
                    messageDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back row is registered with this listener, so every other id falls through to
        // default.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * When isRefresh is true the received page replaces the list (refresh). When it is false the page
     * is appended (load-more).
     */
    private void getData(final boolean isRefresh) {
        // A fresh client is made for each request; nothing is shared between calls except the
        // token read below.
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder params = new FormBody.Builder();
        params.add("page_no", page_no + "");
        params.add("page_size", page_size + "");
        // The token is read from preferences at request time and sent with a lowercase "bearer "
        // prefix.
        Request request = new Request.Builder().addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getMyCollectionListFunction)
                .post(params.build())
                .build();
        // OkHttp delivers these callbacks off the main thread, so every touch of the views, list
        // or adapter is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both finishRefresh and finishLoadMore are called because the callback does not
                // track which gesture started the request; the list is left as it was.
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        loadingDialog.dismiss();
                        Toast.makeText(MyCollectionActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP status 200 goes on to parsing; any other status ends the spinners and
                // shows the error toast.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int code = jsonObject.getInt("code");
                            // Rows are parsed only when the body's code equals 10086; any other
                            // code leaves the list unchanged and just ends the spinners. Parsing
                            // fills a local list so that list itself is changed only on the UI
                            // thread.
                            if (code == 10086) {
                                final List<MyCollection> rows = new ArrayList<>();
                                JSONArray array = jsonObject.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    JSONObject task_info = object.getJSONObject("task_info");
                                    MyCollection myCollection = new MyCollection();
                                    // task_id and created_at come from the outer object and the
                                    // rest from the nested task_info; getString, getInt and
                                    // getDouble throw JSONException when a key is absent.
                                    myCollection.id = object.getString("task_id");
                                    myCollection.time = object.getString("created_at");
                                    myCollection.typeA = task_info.getInt("initiator_role");
                                    myCollection.typeB = task_info.getInt("task_classification_id");
                                    myCollection.title = task_info.getString("title");
                                    myCollection.img = task_info.getString("pic");
                                    // The money fields depend on the pair of initiator_role and
                                    // task_classification_id. Role 1 above 3 reads current and
                                    // target, role 1 up to 3 reads commission, and role 3 builds a
                                    // combined text from money and price.
                                    if ((myCollection.typeA == 1) && (myCollection.typeB > 3)) {
                                        // Example: initiator_role 1 with task_classification_id 5
                                        // fills nowMoney and endMoney from current and target and
                                        // leaves money unset.
                                        myCollection.nowMoney = task_info.getDouble("current");
                                        myCollection.endMoney = task_info.getDouble("target");
                                    } else if ((myCollection.typeA == 1) && (myCollection.typeB < 4)) {
                                        myCollection.money = task_info.getString("commission");
                                    } else if (myCollection.typeA == 3) {
                                        myCollection.money = "提供线索奖：￥" + task_info.getString("money") + " 感恩：" + task_info.getString("price");
                                    }
                                    // A missing field throws midway through the page. The rows read
                                    // before it are dropped, the list stays as it was, and the catch
                                    // still notifies the adapter.
                                    rows.add(myCollection);
                                }
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // A refresh with 7 rows leaves 7 in the list; a load-more
                                        // with 10 rows on top of 20 leaves 30. An empty page on
                                        // load-more leaves the list unchanged.
                                        if (isRefresh) {
                                            list.clear();
                                        }
                                        list.addAll(rows);
                                        adapter.notifyDataSetChanged();
                                        refreshLayout.finishRefresh();
                                        refreshLayout.finishLoadMore();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The adapter is notified here too, though the list has
                                        // not changed, before the spinners and dialog are closed.
                                        adapter.notifyDataSetChanged();
                                        refreshLayout.finishRefresh();
                                        refreshLayout.finishLoadMore();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            // Anything other than a JSONException thrown while parsing gets the
                            // same cleanup as the catch above.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    // Non-200 replies get the same cleanup as a network failure, including the
                    // error toast.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            loadingDialog.dismiss();
                            Toast.makeText(MyCollectionActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes one saved task on the server, identified by task_id and its task_classification_id
     * (the row's typeB), and on success reloads the list from page 0.
     */
    private void cancelCollection(String id, int type) {
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder params = new FormBody.Builder();
        params.add("task_id", id);
        params.add("task_classification_id", type + "");
        Request request = new Request.Builder().addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.cancelCollectionFunction)
                .post(params.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(MyCollectionActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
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
                            // message is read before the code is checked, so a reply without it
                            // goes to the catch even when the code is 10086; then only the dialog
                            // is dismissed, with no toast and no reload.
                            final String message = jsonObject.getString("message");
                            if (code == 10086) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // getData returns as soon as the request is enqueued, so
                                        // this dismisses the loading dialog before the refreshed
                                        // list arrives; the reload replaces the list because
                                        // isRefresh is true.
                                        page_no = 0;
                                        getData(true);
                                        Toast.makeText(MyCollectionActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // On a non-success code the server's message is shown and
                                        // the list is left as it is.
                                        Toast.makeText(MyCollectionActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(MyCollectionActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(int position) {
        // Called by the adapter with the row's position; the cancel itself waits for the dialog's
        // confirm.
        cancelNumber = position;
        messageDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Routes by initiator_role (typeA) and then task_classification_id (typeB). Role 1 with
        // class 2 opens DetailsXQActivity with type 1, class 4 opens DetailsXW, class 5 DetailsDB
        // and anything above 5 DetailsPK.
        MyCollection myCollection = list.get(i);
        if (myCollection.typeA == 1) {
            if (myCollection.typeB < 4) {
                startActivity(new Intent(MyCollectionActivity.this, DetailsXQActivity.class).putExtra("type", myCollection.typeB - 1).putExtra("id", myCollection.id));
            } else if (myCollection.typeB == 4) {
                startActivity(new Intent(MyCollectionActivity.this, DetailsXWActivity.class).putExtra("id", myCollection.id));
            } else if (myCollection.typeB == 5) {
                startActivity(new Intent(MyCollectionActivity.this, DetailsDBActivity.class).putExtra("id", myCollection.id));
            } else {
                startActivity(new Intent(MyCollectionActivity.this, DetailsPKActivity.class).putExtra("id", myCollection.id));
            }
        } else if (myCollection.typeA == 2) {
            if (myCollection.typeB < 4) {
                // For role 2, classes below 4 pass typeB - 1 and the rest pass typeB - 4, so class
                // 3 gives type 2 here and class 5 gives type 1 in DetailsZCActivity.
                startActivity(new Intent(MyCollectionActivity.this, DetailsBZActivity.class).putExtra("type", myCollection.typeB - 1).putExtra("id", myCollection.id));
            } else {
                startActivity(new Intent(MyCollectionActivity.this, DetailsZCActivity.class).putExtra("type", myCollection.typeB - 4).putExtra("id", myCollection.id));
            }
        } else {
            // Every role other than 1 and 2 opens this screen, and the id is passed under the key
            // "task_id" rather than "id".
            startActivity(new Intent(MyCollectionActivity.this, DetailsGEQActivity.class).putExtra("task_id", myCollection.id));
        }
    }

}
