/*
 * Shows a paged, pull-to-refresh list of funding posts in one of three categories, picked by the
 * "type" intent extra, and lets the user open, comment on, like and share each post. onCreate
 * fixes the category, title and list endpoint, and onStart then loads page 0. Refresh and
 * load-more both go through getList, which fetches rows off the main thread and merges them into
 * the list that the adapter shows. Adapter callbacks feed onClick(int, int), which sends like and
 * forward-count requests and opens the share dialog. The share dialog reads shareIndex and
 * copyContent, which are set just before it is shown.
 */
package wang.tianxiadatong.app.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
 * Acts as its own back-button listener, row-tap listener and adapter action listener, so every
 * user action on this screen is routed back into the methods below.
 */
public class ZCBZActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, QRAdapter.OnCommentClickListener {

    private LinearLayout ll_back;
    private TextView tv_title;
    private ListView lv;
    /**
     * Backing list that the adapter holds by reference; it is changed only inside runOnUiThread
     * blocks or UI callbacks, and the adapter is notified after each change.
     */
    private List<QR> list = new ArrayList<>();
    private QRAdapter adapter;
    private LinearLayout ll_nodata;

    private int type = 0;//0-希望小学  1-大病众筹  2-贫困资助
    /**
     * Stays empty unless type is 0, 1 or 2, because onCreate sets it only in those three branches.
     */
    private String apiUrl = "";
    private com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout;
    /**
     * Zero-based page index sent with every list request; refresh resets it to 0 and load-more
     * raises it by one before fetching.
     */
    private int page_no = 0;
    private int page_size = 10;

    private ShareDialog shareDialog;
    /**
     * Row index and copy text for the share dialog, both written by the share action before the
     * dialog opens; its listener reads them, not the row that was tapped.
     */
    private String copyContent = "";
    private int shareIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the share dialog must exist before the title is set below, so initView runs
        // first.
        setContentView(R.layout.activity_qrbs);
        initView();
        registerListener();
        // Falls back to 0 when the extra is missing; onStart runs after onCreate, so apiUrl is
        // ready before the first getList.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            tv_title.setText("希望小学");
            apiUrl = API.Host + API.getXWXXBZDataListFunction;
        } else if (type == 1) {
            tv_title.setText("大病众筹");
            apiUrl = API.Host + API.getDBZCBZDataListFunction;
        } else if (type == 2) {
            tv_title.setText("贫困资助");
            apiUrl = API.Host + API.getPKZZBZDataListFunction;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads from page 0 each time the screen becomes visible again, for example after
        // returning from a detail or comment screen.
        page_no = 0;
        getList(true);
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
    }

    private void initView() {
        // Creates the share dialog once per activity and reuses it; its listener handles all four
        // share options.
        shareDialog = new ShareDialog(this);
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int index) {
                // Uses shareIndex, not a value captured when the listener was built, so it always
                // picks the row whose share button was last pressed.
                QR qr = list.get(shareIndex);
                switch (index) {
                    // Options 1 and 2 build the same web share from the app's share image, the row
                    // title and content, and the row's share URL; only the last argument to
                    // shareWeb differs, 0 versus 1.
                    case 1:
                        Resources resources1 = getResources();
                        Drawable drawable1 = resources1.getDrawable(R.mipmap.share);
                        BitmapDrawable bd1 = (BitmapDrawable) drawable1;
                        Bitmap thumb1 = bd1.getBitmap();
                        String title1 = qr.title;
                        String word1 = qr.content;
                        WechatShareManager wechatShareManager1 = new WechatShareManager(ZCBZActivity.this);
                        wechatShareManager1.shareWeb(qr.fxUrl, title1, word1, thumb1, 0);
                        break;
                    case 2:
                        Resources resources2 = getResources();
                        Drawable drawable2 = resources2.getDrawable(R.mipmap.share);
                        BitmapDrawable bd2 = (BitmapDrawable) drawable2;
                        Bitmap thumb2 = bd2.getBitmap();
                        String title2 = qr.title;
                        String word2 = qr.content;
                        WechatShareManager wechatShareManager2 = new WechatShareManager(ZCBZActivity.this);
                        wechatShareManager2.shareWeb(qr.fxUrl, title2, word2, thumb2, 1);
                        break;
                    // Copies the prepared text (the label plus the share URL) to the clipboard and
                    // confirms with a toast.
                    case 3:
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("Label", copyContent);
                        cmb.setPrimaryClip(clipData);
                        Toast.makeText(ZCBZActivity.this, "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // Sends the same text as plain text to an explicit component of another
                        // app; if that app is not installed, startActivity throws
                        // ActivityNotFoundException, which is caught and turned into a toast.
                        ComponentName componentName = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(componentName);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT,copyContent);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ZCBZActivity.this, "未检测到安装有QQ", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Closes the dialog after any option, including unknown indexes that match no
                // case.
                shareDialog.dismiss();
            }
        });
        ll_nodata = findViewById(R.id.ll_nodata);
        ll_back = findViewById(R.id.ll_back);
        tv_title = findViewById(R.id.tv_title);
        lv = findViewById(R.id.lv);
        // The adapter gets the shared list and this activity as its action listener, so like,
        // comment and share taps arrive in onClick(int, int).
        adapter = new QRAdapter(this, list, this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-down refresh restarts paging and replaces the list contents.
                page_no = 0;
                getList(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Moves to the next page before the request; onFailure undoes this if the fetch
                // fails.
                page_no++;
                getList(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back area is registered, so every other view id falls through and does nothing.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QR qr = list.get(position);
        // All three categories open the same detail screen with the category and row id; for any
        // other type value the tap does nothing.
        if (type == 0) {
            startActivity(new Intent(this, DetailsZCActivity.class).putExtra("type", type).putExtra("id", qr.id));
        } else if (type == 1) {
            startActivity(new Intent(this, DetailsZCActivity.class).putExtra("type", type).putExtra("id", qr.id));
        } else if (type == 2) {
            startActivity(new Intent(this, DetailsZCActivity.class).putExtra("type", type).putExtra("id", qr.id));
        }
    }

    /**
     * Fetches one page and either replaces the list (isRefresh true) or appends to it; every
     * outcome ends with both refresh spinners stopped on the UI thread.
     */
    private void getList(final boolean isRefresh) {
        // Builds a new client for each call; the request runs on OkHttp's background thread
        // through enqueue.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        // Sends an empty city filter with the current page number and a fixed page size of 10.
        formBody.add("city", "");
        formBody.add("page_no", page_no + "");
        formBody.add("page_size", page_size + "");
        // The bearer token is read from preferences each time, so a token saved after this screen
        // opened is still used.
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(apiUrl)
                .post(formBody.build())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200 skips parsing and shows a network error toast.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // Rows are parsed only when the body's code field equals 10086; any
                            // other value just stops the spinners and leaves the list as it was.
                            if (jsonObject.getInt("code") == 10086) {
                                // Rows collect in a local list so the shared list is never touched
                                // from the network thread.
                                final List<QR> rows = new ArrayList<>();
                                final JSONArray data = jsonObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    QR qr = new QR();
                                    // getString and getInt throw JSONException when a key is
                                    // missing, so one bad row drops the whole page through the
                                    // catch below.
                                    qr.id = object.getString("id");
                                    qr.imgUrl = object.getString("pic");
                                    qr.title = object.getString("title");
                                    qr.time = object.getString("created_at");
                                    qr.money = object.getString("target");
                                    qr.user_id = object.getString("user_id");
                                    // The category is sent to the server as type + 4; for example,
                                    // type 1 gives 5, and the same number is used in the share
                                    // URL, the like and forward calls, and the comment screen.
                                    qr.type = type + 4;
                                    qr.zan = object.getInt("zan");
                                    qr.zf = object.getInt("zf_number");
                                    qr.pl = object.getInt("cnumber");

                                    // Chooses the share URL's category segment; for a type outside
                                    // 0 to 2 it stays empty.
                                    String url = "";
                                    if (type == 0) {
                                        url = "hopep";
                                    } else if (type == 1) {
                                        url = "patientp";
                                    } else if (type == 2) {
                                        url = "poorp";
                                    }
                                    qr.fxUrl = "http://m.charity-app.example/pages/details/detail-price.html?id=" + qr.id + "&url=" + url + "&classification=" + (4 + type) + "&type=1";//分享的url
                                    // The like flag is false only when zan_sta is 0; any other
                                    // value counts as liked.
                                    if (object.getInt("zan_sta") == 0) {
                                        qr.isZan = false;
                                    } else {
                                        qr.isZan = true;
                                    }

                                    rows.add(qr);
                                }
                                // Merging runs on the UI thread because the adapter reads the list
                                // there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On refresh the old rows are cleared first; on load-more
                                        // the new rows are appended after the existing ones.
                                        if (isRefresh) {
                                            list.clear();
                                        }
                                        list.addAll(rows);
                                        // Switches between the list and the empty-state view
                                        // according to the total count after merging, not the size
                                        // of this page.
                                        if (list.size() > 0) {
                                            lv.setVisibility(View.VISIBLE);
                                            ll_nodata.setVisibility(View.GONE);
                                        } else {
                                            lv.setVisibility(View.GONE);
                                            ll_nodata.setVisibility(View.VISIBLE);
                                        }

                                        // An empty page during load-more means paging has reached
                                        // the end; an empty refresh shows the empty-state view
                                        // instead of a toast.
                                        if (data.length() == 0 && !isRefresh) {
                                            Toast.makeText(ZCBZActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                                        }
                                        adapter.notifyDataSetChanged();
                                        // Both finish calls are made whichever gesture started the
                                        // load, so either spinner stops.
                                        refreshLayout.finishRefresh();
                                        refreshLayout.finishLoadMore();
                                    }
                                });
                            } else {
                                // A code other than 10086 leaves the data unchanged and only ends
                                // the loading state.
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
                            // JSON and other parsing errors behave alike: the page is discarded
                            // and the spinners are stopped.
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
                                    adapter.notifyDataSetChanged();
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                }
                            });
                        }
                    }
                } else {
                    // Only a non-200 status shows the error toast; parse errors stay silent apart
                    // from the stack trace.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            Toast.makeText(ZCBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures, such as no connection or a timeout, arrive here instead of
                // in onResponse.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the increment from load-more so a retry asks for the same page;
                        // for example, page_no 2 fails, falls back to 1, and the next load-more
                        // requests 2 again. A refresh already used page 0, so it is left as it is.
                        if (!isRefresh) {
                            page_no--;
                        }
                        Toast.makeText(ZCBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
            }
        });
    }

    /**
     * 增加转发数量
     *
     * @param tid id
     */
    private void addZF(String tid) {
        // Reports one forward for the given row id under category type + 4; the result does not
        // change the UI, since every callback branch is empty.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        // Uses the same type + 4 category number as the list rows.
        formBody.add("type", (type + 4) + "");
        formBody.add("tid", tid);
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.addZFNumberFunction)
                .post(formBody.build())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getInt("code") == 10086) {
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

            // A failed forward report is ignored, so sharing works whether or not the count is
            // recorded.
            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * 赞和取消赞
     *
     * @param tid  id
     * @param zan  点赞/取消点赞
     */
    private void zan(String tid, boolean zan) {
        // The flag is the row's current state: true (already liked) calls the unlike endpoint,
        // false calls the like endpoint.
        String url = "";
        if (zan) {
            url = API.Host + API.unLikeFunction;
        } else {
            url = API.Host + API.likeFunction;
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        // Posts the type + 4 category and the row id, matching addZF.
        formBody.add("type", (type + 4) + "");
        formBody.add("tid", tid);
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(url)
                .post(formBody.build())
                .build();
        Call call = okHttpClient.newCall(request);
        // The response does not affect the UI; the caller has already flipped the row's like flag
        // locally.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getInt("code") == 10086) {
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

            // A failed like request is ignored, so the local flag can differ from the server until
            // the next reload in onStart or refresh.
            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * Handles row buttons reported by the adapter: action 0 opens comments, 1 toggles the like, 2
     * shares; index is the row position in list.
     */
    @Override
    public void onClick(int action, int index) {
        switch (action) {
            case 0:
                // Passes the row's category as a string (type + 4), along with its id, like state
                // and count, share URL, title, content and author id, to the comment screen.
                Intent intent = new Intent().setClass(this, PLActivity.class);
                intent.putExtra("type", (type + 4) + "");
                intent.putExtra("tid",list.get(index).id);
                intent.putExtra("isZan", list.get(index).isZan);
                intent.putExtra("shareUrl", list.get(index).fxUrl);
                intent.putExtra("zanNumber", list.get(index).zan);
                intent.putExtra("title", list.get(index).title);
                intent.putExtra("content", list.get(index).content);
                intent.putExtra("lz_id", list.get(index).user_id);
                startActivity(intent);
                break;
            // zan is called with the old like state before it is flipped, because that state
            // decides whether the like or unlike endpoint is used.
            case 1:
                //index-点击的是第几条数据
                zan(list.get(index).id, list.get(index).isZan);
                // Updates the flag at once instead of waiting for the server, so the icon changes
                // straight away.
                list.get(index).isZan = !list.get(index).isZan;
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // shareIndex and copyContent must be set before show(), because the dialog's
                // listener reads both when an option is picked.
                shareIndex = index;
                copyContent = "链接：" + list.get(index).fxUrl + "\n --分享自天下大同App";
                shareDialog.show();
                // Sends the forward report as soon as the dialog opens, before and apart from any
                // option the user picks.
                addZF(list.get(index).id);
                break;
        }
    }
}
