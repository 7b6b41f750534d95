/*
 * Shows one of three paged lists of fundraising items, chosen by the integer "type" extra, and
 * lets the user open, like, comment on or share each one. getList posts page_no and page_size to
 * the list endpoint picked in onCreate and parses each JSON row into a ZC on the OkHttp thread. It
 * then switches to the UI thread to change the list that the adapter renders. The list, the page
 * counter and the share selection are plain fields, so they are only changed inside runOnUiThread
 * blocks or UI callbacks. Pull-to-refresh and onStart reload from page 0, and load-more asks for
 * the next page.
 */
package wang.tianxiadatong.app.activity;

import android.content.ActivityNotFoundException;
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
import wang.tianxiadatong.app.adapter.ZCAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.ZC;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.utils.WechatShareManager;
import wang.tianxiadatong.app.view.ShareDialog;

/**
 * Acts as its own listener three ways: View clicks handle the back button, list item clicks open a
 * detail screen, and ZCAdapter row actions (comment, like, share) come back through onClick(int,
 * int).
 */
public class ZCActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ZCAdapter.OnCommentClickListener {

    private LinearLayout ll_back, ll_nodata;
    private TextView tv_title;
    private ListView lv;
    private ZCAdapter adapter;
    private List<ZC> list = new ArrayList<>();
    /**
     * Besides the title and list endpoint, this value picks the detail screen, the share-link
     * path, and the classification sent to the server as type + 4, so type 2 sends 6.
     */
    private int type = 0;//0--希望小学  1--大病众筹  2--贫困资助
    private String apiUrl = "";
    /**
     * page_no is zero-based and is only incremented by load-more; page_size stays at 10 for every
     * request.
     */
    private int page_no = 0, page_size = 10;
    private RefreshLayout refreshLayout;
    private ShareDialog shareDialog;
    /**
     * Index into list of the item the share dialog is open for; it is set just before the dialog
     * is shown and read when an option is chosen.
     */
    private int shareIndex = 0;
    /**
     * Share text built for the item at shareIndex; the copy option and the text-send option reuse
     * it.
     */
    private String copyContent = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_zc);
        initView();
        registerListener();

        Intent intent = getIntent();
        // A missing extra falls back to 0; a value outside 0 to 2 matches no branch below and sets
        // no title or endpoint.
        type = intent.getIntExtra("type", 0);
        if (type == 0) {
            tv_title.setText("希望小学");
            apiUrl = API.Host + API.getXWXXDataListFunction;
        } else if (type == 1) {
            tv_title.setText("大病众筹");
            apiUrl = API.Host + API.getDBZCDataListFunction;
        } else if (type == 2) {
            tv_title.setText("贫困资助");
            apiUrl = API.Host + API.getPKZZDataListFunction;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs after onCreate has set apiUrl and runs again on every return to this
        // screen, so the list is reloaded from the first page and replaced each time.
        page_no = 0;
        getList(true);
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
    }

    private void initView() {
        // The dialog listener only reads list and shareIndex when an option is tapped, so it can
        // be set up before the views and adapter exist.
        shareDialog = new ShareDialog(this);
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int index) {
                ZC zc = list.get(shareIndex);
                // Options 1 and 2 build the same web share from the item's title, content, link
                // and a bundled image; they differ only in the last shareWeb argument, 0 or 1.
                if (index == 1) {
                    Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                    String shareTitle = zc.title;
                    String shareContent = zc.content;
                    new WechatShareManager(ZCActivity.this).shareWeb(zc.fxUrl, shareTitle, shareContent, bmp, 0);
                } else if (index == 2) {
                    Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                    String shareTitle = zc.title;
                    String shareContent = zc.content;
                    new WechatShareManager(ZCActivity.this).shareWeb(zc.fxUrl, shareTitle, shareContent, bmp, 1);
                } else if (index == 3) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", copyContent));
                    Toast.makeText(ZCActivity.this, "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                } else if (index == 4) {
                    // Targets another app's activity by explicit package and class name; if that
                    // app is absent, startActivity throws ActivityNotFoundException, and the catch
                    // below turns it into a toast.
                    ComponentName component = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setComponent(component);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, copyContent);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ZCActivity.this, "未检测到安装有QQ", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after every option, including an index that matches no branch, so the
                // dialog always closes.
                shareDialog.dismiss();
            }
        });
        ll_nodata = findViewById(R.id.ll_nodata);
        ll_back = findViewById(R.id.ll_back);
        tv_title = findViewById(R.id.tv_title);
        lv = findViewById(R.id.lv);
        // The adapter holds this same list instance, so later clear or addAll calls show up once
        // notifyDataSetChanged is called.
        adapter = new ZCAdapter(ZCActivity.this, list, ZCActivity.this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page_no = 0;
                getList(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request is sent; getList(false) steps it back on
                // a network failure, so a retried load-more asks for the same page again.
                page_no++;
                getList(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes list directly, and zc.id is passed to the detail screen that matches
        // the current type.
        ZC zc = list.get(position);
        if (type == 0) {
            startActivity(new Intent(ZCActivity.this, DetailsXWActivity.class).putExtra("id", zc.id));
        } else if (type == 1) {
            startActivity(new Intent(ZCActivity.this, DetailsDBActivity.class).putExtra("id", zc.id));
        } else if (type == 2) {
            startActivity(new Intent(ZCActivity.this, DetailsPKActivity.class).putExtra("id", zc.id));
        }
    }

    /**
     * With clear true the fetched page replaces the list (refresh), and with clear false it is
     * appended (load-more); page_no must already hold the wanted page when this is called.
     */
    private void getList(final boolean clear) {
        OkHttpClient client = new OkHttpClient();
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("city", "");
        builder.add("page_no", "" + page_no);
        builder.add("page_size", "" + page_size);
        // Sends the stored token as a bearer Authorization header; the same header is built in
        // addZF and zan.
        Request request = new Request.Builder().addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken()).url(apiUrl).post(builder.build()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the main thread, so page_no, the toast and the refresh
                // widget are only touched inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (clear == false) {
                            page_no--;
                        }
                        Toast.makeText(ZCActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // For a 200 code isSuccessful is also true; the body is read once as a string and
                // parsed as a JSON object.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonO = new JSONObject(response.body().string());
                            int code = jsonO.getInt("code");
                            // Only code 10086 is treated as a list result; any other code just
                            // ends the refresh and load-more spinners and leaves the list as it
                            // was.
                            if (code == 10086) {
                                final List<ZC> rows = new ArrayList<>();
                                JSONArray data = jsonO.getJSONArray("data");
                                // The strict getters throw JSONException when a field is missing
                                // or of the wrong type, so one bad row drops the whole page and
                                // goes to the catch below.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    ZC zc = new ZC();
                                    zc.id = jsonObject.getString("id");
                                    zc.imgUrl = jsonObject.getString("pic");
                                    zc.title = jsonObject.getString("title");
                                    zc.nowMoney = jsonObject.getDouble("current");
                                    zc.endMoney = jsonObject.getDouble("target");
                                    zc.user_id = jsonObject.getString("user_id");
                                    zc.zan = jsonObject.getInt("zan");
                                    zc.zf = jsonObject.getInt("zf_number");
                                    zc.pl = jsonObject.getInt("cnumber");
                                    zc.type = type;
                                    String url = "";
                                    String fxLxTitle = "";
                                    if (type == 0) {
                                        url = "hope";
                                        fxLxTitle = "school";
                                    } else if (type == 1) {
                                        url = "patient";
                                        fxLxTitle = "disease";
                                    } else if (type == 2) {
                                        url = "poor";
                                        fxLxTitle = "poor";
                                    }
                                    // The share link is built from the type and id; for example,
                                    // type 1 with id 7 gives the disease page with id=7,
                                    // url=patient and classification=5.
                                    zc.fxUrl = "http://m.charity-app.example/pages/details/detail-" + fxLxTitle + ".html?id=" + zc.id + "&url=" + url + "&classification=" + (type + 4) + "&type=1";
                                    // Any nonzero zan_sta marks the item as already liked, which
                                    // later picks the unlike endpoint in zan.
                                    if (jsonObject.getInt("zan_sta") == 0) {
                                        zc.isZan = false;
                                    } else {
                                        zc.isZan = true;
                                    }
                                    rows.add(zc);
                                }
                                // Rows are collected into a local list off the main thread and
                                // only merged into the adapter's list here on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (clear == true) {
                                            list.clear();
                                        }
                                        list.addAll(rows);
                                        // Visibility follows the merged list, not the fetched
                                        // page, so an empty load-more page still leaves earlier
                                        // rows on screen.
                                        if (list.size() > 0) {
                                            lv.setVisibility(View.VISIBLE);
                                            ll_nodata.setVisibility(View.GONE);
                                        } else {
                                            lv.setVisibility(View.GONE);
                                            ll_nodata.setVisibility(View.VISIBLE);
                                        }
                                        // data is the array parsed for this request; zero rows on
                                        // a load-more means the server has no further page.
                                        if (data.length() == 0 && clear == false) {
                                            Toast.makeText(ZCActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                                        }
                                        // Both finish calls are made because this method serves
                                        // both refresh and load-more; finishing the one that is
                                        // not running has no visible effect.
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
                            // Both catch blocks only stop the spinners, so a parse error leaves
                            // the list as it was and shows no message.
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
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            Toast.makeText(ZCActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
    }

    /**
     * Posts a share-count increment for item tid, with the classification type + 4 and the bearer
     * token; it is called from the share action in onClick(int, int).
     */
    private void addZF(final String tid) {
        OkHttpClient client = new OkHttpClient();
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("type", "" + (type + 4));
        builder.add("tid", tid);
        Request request = new Request.Builder().addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken()).url(API.Host + API.addZFNumberFunction).post(builder.build()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonO = new JSONObject(response.body().string());
                            int code = jsonO.getInt("code");
                            if (code == 10086) {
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

    private void zan(final String tid, boolean isZan) {
        String url = API.Host + API.likeFunction;
        // isZan is the item's state before the tap: an item already liked is sent to the unlike
        // endpoint, otherwise to the like endpoint.
        if (isZan == true) {
            url = API.Host + API.unLikeFunction;
        }
        OkHttpClient client = new OkHttpClient();
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("type", "" + (type + 4));
        builder.add("tid", tid);
        Request request = new Request.Builder().addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken()).url(url).post(builder.build()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonO = new JSONObject(response.body().string());
                            int code = jsonO.getInt("code");
                            if (code == 10086) {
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

    @Override
    public void onClick(int action, int position) {
        if (action == 0) {
            Intent intent = new Intent().setClass(this, PLActivity.class);
            // The classification goes as a string, type + 4, matching the value posted by addZF
            // and zan.
            intent.putExtra("type", "" + (type + 4));
            intent.putExtra("tid", list.get(position).id);
            intent.putExtra("isZan", list.get(position).isZan);
            intent.putExtra("shareUrl", list.get(position).fxUrl);
            intent.putExtra("zanNumber", list.get(position).zan);
            intent.putExtra("title", list.get(position).title);
            intent.putExtra("content", list.get(position).content);
            intent.putExtra("lz_id", list.get(position).user_id);
            startActivity(intent);
        } else if (action == 1) {
            // zan reads isZan before the flip below, so the request uses the old state while the
            // row redraws with the new state at once.
            zan(list.get(position).id, list.get(position).isZan);
            list.get(position).isZan = !list.get(position).isZan;
            adapter.notifyDataSetChanged();
        } else if (action == 2) {
            // remember which item the share dialog acts on
            shareIndex = position;
            // The chosen option reads this text when tapped, so it has to be set before the dialog
            // is shown.
            copyContent = "链接：" + list.get(position).fxUrl + "\n --分享自天下大同App";
            shareDialog.show();
            // The share count request is sent as soon as the dialog opens, before any option is
            // picked.
            addZF(list.get(position).id);
        }
    }
}
