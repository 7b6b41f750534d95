/*
 * Shows a paged, pull-to-refresh list of items fetched for the user's stored city, and lets the
 * user open, comment on, like and share each one. getList posts the page request with a bearer
 * token and parses rows on OkHttp's background thread. It then switches to the UI thread to
 * replace or extend the shared list that QRAdapter renders. onStart and pull-to-refresh reset
 * page_no to 0 and replace the list, while load-more increments it and appends. Row buttons in the
 * adapter call onClick(type, position), which sends like or share-count requests or opens the
 * share dialog; that dialog reads shareIndex and copyContent, so both must be set before it is
 * shown.
 */
package wang.tianxiadatong.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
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
import wang.tianxiadatong.app.adapter.QRAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.QR;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.utils.WechatShareManager;
import wang.tianxiadatong.app.view.ShareDialog;

/**
 * Acts as three listeners at once: plain view clicks (only the back button is registered), taps on
 * list rows, and the adapter's per-row button callback. listPath is protected, so a subclass can
 * change which route getList posts to without touching the request or parsing code.
 */
public class QRBSActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, QRAdapter.OnCommentClickListener {
    private LinearLayout ll_back;

    private ListView lv;
    private QRAdapter adapter;
    /**
     * The same list instance is handed to QRAdapter, so it must be mutated in place and never
     * reassigned. All changes happen on the UI thread, either inside runOnUiThread blocks or in
     * click handlers, followed by notifyDataSetChanged.
     */
    private List<QR> list = new ArrayList<>();
    private RefreshLayout refreshLayout;
    /**
     * Zero-based page index, sent to the server as a decimal string alongside page_size.
     */
    private int page_no = 0;
    private int page_size = 10;
    private LinearLayout ll_nodata;

    private ShareDialog shareDialog;
    /**
     * Index into list of the row whose share button was pressed last; the share dialog's listener
     * looks the row up through it.
     */
    private int shareIndex = 0;
    /**
     * Built when the share button is pressed, from the row's share URL plus a fixed suffix, and
     * used by both the copy-link and QQ options.
     */
    private String copyContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrbs);

        initView();
        registerListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible again, including on return from the detail
        // or comment screens, so it reloads page 0 and discards any appended pages.
        page_no = 0;
        getList(true);
    }

    private void registerListener() {

        ll_back.setOnClickListener(this);
    }

    private void initView() {
        shareDialog = new ShareDialog(QRBSActivity.this);
        // Options 1 and 2 send the same web share through WechatShareManager and differ only in
        // the last argument, 0 or 1. Option 3 copies copyContent to the clipboard and option 4
        // sends it as plain text. The dialog is dismissed after any type, including values that
        // match no case.
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int type) {
                // This lookup runs before the switch for every option, even 3 and 4, which don't
                // use qr, so shareIndex must still be a valid index into list when any option is
                // picked.
                QR qr = list.get(shareIndex);
                switch (type) {
                    case 1:
                        //微信好友
                        Bitmap bitmap1 = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title1 = qr.title;
                        String content1 = qr.content;
                        WechatShareManager mWechatShareManager1 = new WechatShareManager(QRBSActivity.this);
                        mWechatShareManager1.shareWeb(qr.fxUrl, title1, content1, bitmap1, 0);
                        break;
                    case 2:
                        //微信朋友圈
                        Bitmap bitmap2 = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title2 = qr.title;
                        String content2 = qr.content;
                        WechatShareManager mWechatShareManager2 = new WechatShareManager(QRBSActivity.this);
                        mWechatShareManager2.shareWeb(qr.fxUrl, title2, content2, bitmap2, 1);
                        break;
                    case 3:
                        //复制链接
                        ClipboardManager clipboard3 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip3 = ClipData.newPlainText("Label", copyContent);
                        clipboard3.setPrimaryClip(clip3);
                        Toast.makeText(QRBSActivity.this, "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        //QQ
                        ComponentName comp4 = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        Intent share4 = new Intent(Intent.ACTION_SEND);
                        share4.setComponent(comp4);
                        share4.setType("text/plain");
                        share4.putExtra(Intent.EXTRA_TEXT, copyContent);
                        QRBSActivity.this.startActivity(share4);
                        break;
                }

                shareDialog.dismiss();
            }
        });
        ll_nodata = findViewById(R.id.ll_nodata);
        ll_back = findViewById(R.id.ll_back);
        lv = findViewById(R.id.lv);
        // Passing this as the third argument routes the adapter's row buttons to onClick(int, int)
        // below.
        adapter = new QRAdapter(this, list, this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // page_no is reset before the call because getList reads the field when it builds
                // the form, and the true flag makes the callback clear the list rather than
                // append.
                page_no = 0;
                getList(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request, so getList sends the next page number and the
                // false flag appends the rows it returns.
                page_no++;
                getList(false);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only ll_back has this class registered as its click listener, so no other id reaches
        // this switch.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /** The route of the list; QRBSBZActivity lists the offers of help on its own. */
    protected String listPath() {
        return API.getQRBSDataListFunction;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen with a fixed type of 2 and the row's id as the extras; the rest
        // of the row's fields are not passed along.
        QR qr = list.get(position);
        startActivity(new Intent(QRBSActivity.this, DetailsXQActivity.class).putExtra("type", 2).putExtra("id", qr.id));
    }

    /**
     * Sends city, page_no and page_size as form fields, with a bearer token from PreferenceUtils.
     * The URL is API.Host plus listPath(), so a subclass changes only the endpoint. isRefresh
     * decides whether the callback replaces or extends list.
     */
    private void getList(final boolean isRefresh) {
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder requestBody = new FormBody.Builder();
        requestBody.add("city", PreferenceUtils.getInstance(App.getContext()).getCity());
        requestBody.add("page_no", page_no + "");
        requestBody.add("page_size", page_size + "");
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken());
        Request request = requestBuilder.url(API.Host + listPath()).post(requestBody.build()).build();
        Call call = client.newCall(request);     //创建Call对象，参数为Request
        //发送请求并设置回调函数
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(QRBSActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful is true for any 2xx code, so the inner check always passes once
                // code is 200. Any other status, including other 2xx codes such as 201, takes the
                // outer else and shows the error toast.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        //回调的方法执行在子线程。
                        try {
                            JSONObject obj = new JSONObject(response.body().string());
                            // Rows are parsed only when the body's code field equals 10086. Any
                            // other value just stops the spinners, leaving list unchanged and
                            // showing no message.
                            if (obj.getInt("code") == 10086) {
                                // Rows are gathered into a local list on the background thread and
                                // merged into list only on the UI thread, so the adapter's list is
                                // never changed from a background thread.
                                final List<QR> rows = new ArrayList<>();
                                final JSONArray data = obj.getJSONArray("data");
                                // getString and getInt throw JSONException when a key is missing
                                // or can't be converted. One bad row therefore abandons the whole
                                // page through the catch below, and list keeps its old contents.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    QR qr = new QR();
                                    qr.id = object.getString("id");
                                    qr.imgUrl = object.getString("pic");
                                    qr.title = object.getString("title");
                                    qr.money = object.getString("commission");
                                    qr.time = object.getString("time");
                                    qr.user_id = object.getString("user_id");
                                    // Fixed at 3, the same value sent as the type field by zan and
                                    // addZF and passed to PLActivity as its type extra.
                                    qr.type = 3;
                                    qr.zan = object.getInt("zan");
                                    qr.zf = object.getInt("zf_number");
                                    qr.pl = object.getInt("cnumber");
                                    // The share link is built on the client from the row id and a
                                    // fixed query string rather than read from the response.
                                    qr.fxUrl = "http://m.helpnet.example/pages/details/detail-help.html?id=" + qr.id + "&url=help&classification=3&type=1";
                                    // A zan_sta of 0 means not liked and any other integer means
                                    // liked.
                                    if (object.getInt("zan_sta") == 0) {
                                        qr.isZan = false;
                                    } else {
                                        qr.isZan = true;
                                    }
                                    rows.add(qr);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On refresh the old rows are cleared first; on load-more
                                        // they are kept. For example, with 10 rows shown, a
                                        // load-more page of 4 rows gives 14.
                                        if (isRefresh) {
                                            list.clear();
                                        }
                                        list.addAll(rows);
                                        // Visibility is decided by the whole list, not by this
                                        // page. An empty load-more page after earlier rows keeps
                                        // the list visible, while an empty first page shows the
                                        // no-data view.
                                        if (list.size() > 0) {
                                            lv.setVisibility(View.VISIBLE);
                                            ll_nodata.setVisibility(View.GONE);
                                        } else {
                                            lv.setVisibility(View.GONE);
                                            ll_nodata.setVisibility(View.VISIBLE);
                                        }
                                        // The no-more-data toast appears only for an empty
                                        // load-more page; an empty refresh instead relies on the
                                        // no-data view above.
                                        if (data.length() == 0 && !isRefresh) {
                                            Toast.makeText(QRBSActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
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
                            // This also catches a response body that is not valid JSON at all,
                            // since the JSONObject constructor throws the same exception.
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
                            // Catches any other exception thrown while reading or parsing the
                            // body, so the spinners are still stopped.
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
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            Toast.makeText(QRBSActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the share count for one row, with type 3 and the row id as tid, using the same token
     * header as getList. The response changes no local state: the row's zf count is not updated
     * here, so a new count shows only after the list is reloaded.
     */
    private void addZF(String tid) {
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder requestBody = new FormBody.Builder();
        requestBody.add("type", "3");
        requestBody.add("tid", tid);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken());
        Request request = requestBuilder.url(API.Host + API.addZFNumberFunction).post(requestBody.build()).build();
        Call call = client.newCall(request);     //创建Call对象，参数为Request
        //发送请求并设置回调函数
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        //回调的方法执行在子线程。
                        try {
                            JSONObject obj = new JSONObject(response.body().string());
                            if (obj.getInt("code") == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        });
    }

    /**
     * isZan is the row's current state before the tap. True posts to the unlike route and false to
     * the like route, so passing the already-flipped flag would send the opposite request.
     */
    private void zan(String tid, boolean isZan) {
        String url = "";
        if (isZan) {
            url = API.Host + API.unLikeFunction;
        } else {
            url = API.Host + API.likeFunction;

        }
        // Apart from the chosen URL, the request matches addZF: the form fields are type 3 and the
        // row id, with the same bearer header. The response does not change list or the view.
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder requestBody = new FormBody.Builder();
        requestBody.add("type", "3");
        requestBody.add("tid", tid);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken());
        Request request = requestBuilder.url(url).post(requestBody.build()).build();
        Call call = client.newCall(request);     //创建Call对象，参数为Request
        //发送请求并设置回调函数
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        //回调的方法执行在子线程。
                        try {
                            JSONObject obj = new JSONObject(response.body().string());
                            if (obj.getInt("code") == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        });
    }

    /**
     * Called by QRAdapter for a row's buttons. Type 0 opens the comment screen with the row's
     * fields, type 1 toggles its like, and type 2 opens the share dialog; other types do nothing.
     */
    @Override
    public void onClick(int type, int position) {
        switch (type) {
            case 0:
                Intent intent = new Intent().setClass(QRBSActivity.this, PLActivity.class);
                intent.putExtra("type", "3");
                // PLActivity receives the row's like state, like count and share URL as extras, so
                // it starts from what this list shows rather than from a new fetch.
                intent.putExtra("tid", list.get(position).id);
                intent.putExtra("isZan", list.get(position).isZan);
                intent.putExtra("shareUrl", list.get(position).fxUrl);
                intent.putExtra("zanNumber", list.get(position).zan);
                intent.putExtra("title", list.get(position).title);
                intent.putExtra("content", list.get(position).content);
                intent.putExtra("lz_id", list.get(position).user_id);

                startActivity(intent);
                break;
            case 1:
                // The request is sent with the state before the flip, then the flag is flipped and
                // redrawn at once without waiting for the server. The row's zan count is not
                // changed here.
                zan(list.get(position).id, list.get(position).isZan);
                list.get(position).isZan = !list.get(position).isZan;
                adapter.notifyDataSetChanged();

                break;
            case 2:
                // Both fields must be set before show(), because the dialog's listener reads them
                // when an option is picked. addZF is posted as soon as the dialog opens, whether
                // or not the user then picks an option.
                shareIndex = position;
                copyContent = "链接：" + list.get(position).fxUrl + "\n --分享自天下大同App";
                shareDialog.show();
                addZF(list.get(position).id);

                break;
        }
    }
}
