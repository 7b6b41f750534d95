/*
 * Shows pages of one kind's tasks, optionally narrowed to a category, with pull-to-refresh and
 * load-more. Each load posts the city, page number and page size straight through OkHttp. The
 * reply is read on OkHttp's thread, and show parses the rows on the UI thread. Row buttons come
 * back through onClick as a flag and a position: likes and shares are posted without waiting, and
 * shareIndex tells the share dialog which row it serves.
 */
package wang.tianxiadatong.app.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.DetailsXQActivity;
import wang.tianxiadatong.app.activity.PLActivity;
import wang.tianxiadatong.app.adapter.QRAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.QR;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.utils.WechatShareManager;
import wang.tianxiadatong.app.view.ShareDialog;

/**
 * One category's requests for help of one kind, on BZTRFragment's pattern: pages of the kind's
 * list in the saved city, pulled to refresh and to load more; a row opens DetailsXQActivity; its
 * buttons comment, like and share. QRFragment (lost and found) and XRFragment (missing people) are
 * this list on their kind's route.
 */
public class XQFragment extends BaseFragment implements AdapterView.OnItemClickListener, QRAdapter.OnCommentClickListener {
    /**
     * The subclass constructor fixes path and type; type goes into every send and into each QR
     * row.
     */
    private final String path;
    private final int type;  //任务分类：1 拾金不昧，2 悬赏寻人；详情页的type为它减1
    private int id = 0;  //类别ID，0为全部
    /**
     * A zero-based page index: refresh resets it to 0, and each load-more adds 1 before fetching.
     */
    private int page_no = 0;
    private final int page_size = 10;
    /**
     * The list is final and shared with QRAdapter, so it is only cleared and refilled.
     */
    private final List<QR> list = new ArrayList<>();
    private QRAdapter adapter;
    private View view;
    private ListView lv;
    private LinearLayout ll_nodata;
    private RefreshLayout refreshLayout;
    private ShareDialog shareDialog;
    private int shareIndex = 0;

    /**
     * Protected, so each subclass supplies its own route and kind.
     */
    protected XQFragment(String path, int type) {
        this.path = path;
        this.type = type;
    }

    /** The category (task_detail_classification_id), 0 for all; set before the view is created. */
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_qr, container, false);
        initView();
        // The first page loads as the view is created; after that, only the refresh and load-more
        // gestures reload.
        getList(true);
        return view;
    }

    private void initView() {
        ll_nodata = view.findViewById(R.id.ll_nodata);
        lv = view.findViewById(R.id.lv);
        adapter = new QRAdapter(getActivity(), list, this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting before fetching makes a refresh ask for page 0, and clear=true makes
                // show replace the rows rather than append.
                page_no = 0;
                getList(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page_no++;
                getList(false);
            }
        });
        shareDialog = new ShareDialog(getActivity());
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int index) {
                // shareIndex is read when a target is chosen, so it names the row whose share
                // button opened the dialog.
                QR qr = list.get(shareIndex);
                String copyContent = "链接：" + qr.fxUrl + "\n --分享自天下大同App";
                switch (index) {
                    case 1:  //微信好友
                    case 2:  //朋友圈
                        // Choices 1 and 2 both share a web page with the app's share image as
                        // thumbnail; index - 1 maps them to 0 and 1.
                        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        new WechatShareManager(getActivity()).shareWeb(qr.fxUrl, qr.title, qr.content, bitmap, index - 1);
                        break;
                    case 3:  //复制链接
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("Label", copyContent));
                        Toast.makeText(getActivity(), "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:  //qq好友
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // Targets one fixed external activity by name; if that app is missing,
                        // startActivity throws ActivityNotFoundException.
                        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, copyContent);
                        startActivity(intent);
                        break;
                }
                // The dialog closes after any index, including ones outside 1 to 4 that do
                // nothing.
                shareDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen's type is the kind minus one, so kind 2 gives 1.
        startActivity(new Intent(getActivity(), DetailsXQActivity.class).putExtra("type", type - 1).putExtra("id", list.get(position).id));
    }

    /** The row's buttons: 0 comment, 1 like or unlike (the adapter has moved the count), 2 share. */
    @Override
    public void onClick(int flag, int position) {
        QR qr = list.get(position);
        switch (flag) {
            case 0:
                // PLActivity receives the kind as a string, plus the row's like state and count,
                // share link and owner id.
                startActivity(new Intent(getActivity(), PLActivity.class).putExtra("type", "" + type).putExtra("tid", qr.id)
                        .putExtra("isZan", qr.isZan).putExtra("shareUrl", qr.fxUrl).putExtra("zanNumber", qr.zan)
                        .putExtra("title", qr.title).putExtra("content", qr.content).putExtra("lz_id", qr.user_id));
                break;
            case 1:
                // The route follows the state before the toggle, so a liked row sends unlike; the
                // local flag then flips at once without waiting for the reply.
                send(qr.isZan ? API.unLikeFunction : API.likeFunction, qr.id);
                qr.isZan = !qr.isZan;
                break;
            case 2:
                shareIndex = position;
                shareDialog.show();
                // The share count is posted as soon as the dialog opens, whether or not a target
                // is chosen.
                send(API.addZFNumberFunction, qr.id);
                break;
        }
    }

    private void getList(final boolean clear) {
        FormBody.Builder form = new FormBody.Builder();
        // Category 0 (all) sends no category field at all.
        if (id > 0) {
            form.add("task_detail_classification_id", "" + id);
        }
        // The city is read from saved preferences on each request, so a changed city takes effect
        // on the next load.
        form.add("city", PreferenceUtils.getInstance(App.getContext()).getCity())
                .add("page_no", "" + page_no).add("page_size", "" + page_size);
        request(path, form, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed connection passes null, which show reports as an error while keeping
                // the current rows.
                show(clear, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONArray data = null;
                try {
                    JSONObject reply = new JSONObject(response.body().string());
                    // Only code 10086 yields a page; any other code or an unparsable body also
                    // ends in null.
                    if (reply.getInt("code") == 10086) {
                        data = reply.getJSONArray("data");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                show(clear, data);
            }
        });
    }

    /** Puts the page into the list on the UI thread (a failed load keeps the list) and ends the indicators. */
    private void show(final boolean clear, final JSONArray data) {
        // BaseFragment's runOnUiThread drops a page that arrives after the fragment has left its
        // activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing waits for a real page, so a failed refresh keeps the old rows,
                    // while a successful refresh with zero items empties the list.
                    if (clear && data != null) {
                        list.clear();
                    }
                    // A JSONException partway through stops the loop and keeps the rows parsed so
                    // far.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        QR qr = new QR();
                        qr.id = json.getString("id");
                        qr.imgUrl = json.getString("pic");
                        qr.title = json.getString("title");
                        qr.money = json.getString("commission");
                        qr.time = json.getString("time");
                        qr.user_id = json.getString("user_id");
                        qr.type = type;
                        qr.zan = json.getInt("zan");
                        qr.zf = json.getInt("zf_number");
                        qr.pl = json.getInt("cnumber");
                        // Any non-zero zan_sta counts as liked.
                        qr.isZan = json.getInt("zan_sta") != 0;
                        qr.fxUrl = json.getString("share_url");
                        list.add(qr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null page reports a network error, and an empty page on load-more reports that
                // there is no more data; an empty refresh shows only the placeholder.
                if (data == null) {
                    Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                } else if (data.length() == 0 && !clear) {
                    Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
                lv.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                ll_nodata.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                adapter.notifyDataSetChanged();
                // Both indicators are finished whichever gesture started the load.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /** Tells the server of a like, unlike or share of the task; the reply changes nothing here. */
    private void send(String path, String tid) {
        // Only the kind and the task id are sent; the reply is closed unread to release the
        // connection, and failures are ignored.
        request(path, new FormBody.Builder().add("type", "" + type).add("tid", tid), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /**
     * Each call builds a new OkHttpClient and reads the saved token afresh, so a changed token
     * applies to the next request. Callbacks run on OkHttp's threads, not the main thread.
     */
    private void request(String path, FormBody.Builder form, Callback callback) {
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + path)
                .post(form.build())
                .build();
        new OkHttpClient().newCall(request).enqueue(callback);
    }
}
