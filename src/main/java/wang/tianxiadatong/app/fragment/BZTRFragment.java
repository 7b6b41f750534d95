/*
 * Shows a paged, pull-to-refresh list of QR rows for one category and one of two list kinds (type
 * 1 or 2), and handles comment, like and share taps on each row. onCreateView inflates the layout,
 * wires the views and share dialog in initView, then loads page 0. The refresh and load-more
 * listeners drive getList, whose OkHttp callback parses the JSON rows off the UI thread and posts
 * list and view updates back through runOnUiThread. The fields id and type, set through setId,
 * pick the endpoint and filter for getList and are also sent by zan and addZF. Row button taps
 * from BZAdapter arrive in onClick, which sets shareIndex and copyContent before the share
 * dialog's listener reads them.
 */
package wang.tianxiadatong.app.fragment;

import android.content.ActivityNotFoundException;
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
import wang.tianxiadatong.app.activity.DetailsBZActivity;
import wang.tianxiadatong.app.activity.PLActivity;
import wang.tianxiadatong.app.adapter.BZAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.QR;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.utils.WechatShareManager;
import wang.tianxiadatong.app.view.ShareDialog;

/**
 * Two click paths meet here: a tap on a whole row (onItemClick) opens the detail screen, while the
 * adapter's per-row buttons call onClick with an action code.
 */
public class BZTRFragment extends BaseFragment implements AdapterView.OnItemClickListener, BZAdapter.OnCommentClickListener {

    /**
     * Rows shown by the adapter; getList clears and appends to this same object rather than
     * assigning a new list, because this instance is the one handed to BZAdapter in initView.
     */
    private List<QR> list;
    private BZAdapter adapter;
    private ListView lv;
    private LinearLayout ll_nodata;
    private View view;
    private RefreshLayout refreshLayout;
    /**
     * Sent as task_detail_classification_id only when above 0, so 0 or a negative value loads the
     * list without that filter.
     */
    private int id = 1;//分类ID
    /**
     * Chooses the list endpoint in getList, the detail extra in onItemClick and the url and
     * classification parts of each share link; a value other than 1 or 2 matches no case in those
     * switches.
     */
    private int type = 1;//类型：1 pickupp，2 seekp
    /**
     * Zero-based page index posted to the server: reset to 0 on refresh, raised by one on
     * load-more, and stepped back when a load-more request fails.
     */
    private int page_no = 0;
    private int page_size = 10;

    private ShareDialog shareDialog;//分享菜单
    /**
     * Row index the share dialog acts on; onClick case 2 sets it just before showing the dialog,
     * so the dialog's listener reads the row that was tapped.
     */
    private int shareIndex;//分享的下标
    /**
     * Text used by the copy and send-text choices; it stays empty until a share is first requested
     * in onClick.
     */
    private String copyContent = "";//复制的内容

    public BZTRFragment() {
        this.list = new ArrayList<>();
        this.shareIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_qr, container, false);
        // initView must run before getList, because the network callbacks touch adapter, lv,
        // ll_nodata and refreshLayout, which are only assigned there.
        initView();
        this.page_no = 0;
        // Passing true makes the reply replace any rows already in the list.
        getList(true);//获取列表
        return this.view;
    }

    private void initView() {
        this.shareDialog = new ShareDialog(getActivity());
        // Choices 1 and 2 differ only in the last argument given to shareWeb (0 or 1); 3 copies
        // copyContent and 4 sends it as text; any other index just closes the dialog.
        this.shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(final int index) {
                // The row is looked up at choice time, so it follows the shareIndex that onClick
                // stored; choices 3 and 4 use copyContent instead of this row.
                final QR qr = BZTRFragment.this.list.get(BZTRFragment.this.shareIndex);
                switch (index) {
                    case 1:
                        // Both web-share choices use the bundled share image as the thumbnail and
                        // the row's title and content as the shared text, with the row's fxUrl as
                        // the link.
                        Bitmap bitmap = ((BitmapDrawable) BZTRFragment.this.getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title = qr.title;
                        String desc = qr.content;
                        WechatShareManager mWechatShareManager = new WechatShareManager(BZTRFragment.this.getActivity());
                        mWechatShareManager.shareWeb(qr.fxUrl, title, desc, bitmap, 0);
                        break;
                    case 2:
                        Bitmap bitmap2 = ((BitmapDrawable) BZTRFragment.this.getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title2 = qr.title;
                        String desc2 = qr.content;
                        WechatShareManager mWechatShareManager2 = new WechatShareManager(BZTRFragment.this.getActivity());
                        mWechatShareManager2.shareWeb(qr.fxUrl, title2, desc2, bitmap2, 1);
                        break;
                    case 3:
                        //获取剪贴板管理器
                        ClipboardManager cm = (ClipboardManager) BZTRFragment.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("Label", BZTRFragment.this.copyContent);
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(BZTRFragment.this.getActivity(), "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // Sends copyContent as plain text straight to the activity named here. If
                        // that package is not installed, the user is told so.
                        ComponentName componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(componentName);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, BZTRFragment.this.copyContent);
                        try {
                            BZTRFragment.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(BZTRFragment.this.getActivity(), "未检测到安装有QQ", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every choice, including unknown indices and a failed send, so the
                // dialog always closes.
                BZTRFragment.this.shareDialog.dismiss();
            }
        });
        this.ll_nodata = this.view.findViewById(R.id.ll_nodata);
        this.lv = this.view.findViewById(R.id.lv);
        // The fragment is passed as the adapter's comment listener, which is how row buttons reach
        // onClick below.
        this.adapter = new BZAdapter(getActivity(), this.list, this);
        this.lv.setAdapter(this.adapter);
        this.lv.setOnItemClickListener(this);
        this.refreshLayout = this.view.findViewById(R.id.refreshLayout);
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts from page 0 and clears the list, so earlier appended pages
                // are dropped.
                BZTRFragment.this.page_no = 0;
                BZTRFragment.this.getList(true);
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more appends the next page; with pages 0 and 1 shown, page_no is 1 and a
                // swipe requests page 2 with clear false.
                BZTRFragment.this.page_no = BZTRFragment.this.page_no + 1;
                BZTRFragment.this.getList(false);
            }
        });
    }

    /**
     * Stores the category and list kind; onCreateView starts loading at once, so this must be
     * called before the view is created for the first load to use these values, while later
     * changes apply only on the next refresh or load-more.
     */
    public void setId(int id, int type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Opens the detail screen with the row id; list type 1 is sent as detail type 0, and any other
     * list type as detail type 1.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        QR qr = this.list.get(position);
        if (this.type == 1) {
            startActivity(new Intent(getActivity(), DetailsBZActivity.class).putExtra("type", 0).putExtra("id", qr.id));
        } else {
            startActivity(new Intent(getActivity(), DetailsBZActivity.class).putExtra("type", 1).putExtra("id", qr.id));
        }
    }

    /**
     * Posts the filter and page to the endpoint for the current type and fills list from the
     * reply; clear true replaces the rows (first load, refresh) and false appends them
     * (load-more). Each branch of the callback ends both the refresh and load-more indicators, so
     * the layout does not stay in its loading state.
     */
    private void getList(final boolean clear) {
        String url = "";
        // Only types 1 and 2 set a url; any other value leaves it empty.
        switch (this.type) {
            case 1:
                url = API.Host + API.getSJBMBZDataListFunction;
                break;
            case 2:
                url = API.Host + API.getXSXRBZDataListFunction;
                break;
        }

        // A new OkHttpClient is built for each request rather than shared.
        OkHttpClient client = new OkHttpClient(); //创建OkHttpClient对象
        FormBody.Builder formBody = new FormBody.Builder();
        if (this.id > 0) {
            formBody.add("task_detail_classification_id", "" + this.id); //传递键值对参数
        }
        // The city and the bearer token both come from the stored preferences at call time.
        formBody.add("city", PreferenceUtils.getInstance(App.getContext()).getCity());
        formBody.add("page_no", "" + this.page_no); //传递键值对参数
        formBody.add("page_size", "" + this.page_size); //传递键值对参数
        Request request = new Request.Builder()//创建Request 对象。
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(url)//请求接口。如果需要传参拼接到接口后面。
                .post(formBody.build())//传递请求体
                .build();
        // enqueue runs the callback off the UI thread, which is why every list and view change
        // below is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BZTRFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more undoes its increment, so a retry asks for the same
                        // page: page_no 2 becomes 3 on the swipe and returns to 2 here.
                        if (!clear) {
                            BZTRFragment.this.page_no = BZTRFragment.this.page_no - 1;
                        }
                        BZTRFragment.this.adapter.notifyDataSetChanged();
                        BZTRFragment.this.refreshLayout.finishRefresh();
                        BZTRFragment.this.refreshLayout.finishLoadMore();
                        Toast.makeText(BZTRFragment.this.getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 is parsed; a 200 status already makes isSuccessful() true, so the
                // inner check always passes on this path.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject responseJson = new JSONObject(response.body().string());
                            // Only a body field code of 10086 is read as data; any other value
                            // ends the indicators without changing the list.
                            if (responseJson.getInt("code") == 10086) {
                                // Rows are built into a local list on the network thread and
                                // handed over whole, so list itself is only changed inside the
                                // posted Runnable.
                                final List<QR> rows = new ArrayList<>();
                                final JSONArray data = responseJson.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    // A missing field makes getString or getInt throw, and the
                                    // list is left as it was.
                                    JSONObject json = data.getJSONObject(i);
                                    QR qr = new QR();
                                    qr.id = json.getString("id");
                                    qr.imgUrl = json.getString("pic");
                                    qr.title = json.getString("title");
                                    qr.time = json.getString("time");
                                    qr.user_id = json.getString("user_id");//用户ID
                                    // Each row records the list kind in effect when its page was
                                    // parsed.
                                    qr.type = BZTRFragment.this.type;
                                    qr.zan = json.getInt("zan");
                                    qr.zf = json.getInt("zf_number");
                                    qr.pl = json.getInt("cnumber");
                                    // u and c come from type: type 1 gives pickupp and 1, type 2
                                    // gives seekp and 2, and any other type leaves both empty.
                                    String u = "";
                                    String c = "";
                                    switch (BZTRFragment.this.type) {
                                        case 1:
                                            u = "pickupp";
                                            c = "1";
                                            break;
                                        case 2:
                                            u = "seekp";
                                            c = "2";
                                            break;
                                    }
                                    // For id 42 and type 2 the query becomes
                                    // ?id=42&url=seekp&classification=2&type=1; the final type=1
                                    // is fixed whatever the list kind.
                                    qr.fxUrl = "http://m.sharing.example/pages/details/detail-others.html" + "?id=" + qr.id + "&url=" + u + "&classification=" + c + "&type=1";
                                    // zan_sta 0 means not liked; any other number is taken as
                                    // liked.
                                    if (json.getInt("zan_sta") == 0) {
                                        qr.isZan = false;
                                    } else {
                                        qr.isZan = true;
                                    }
                                    rows.add(qr);
                                }
                                BZTRFragment.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing happens on the UI thread just before addAll, so
                                        // the old rows stay visible until the new page is ready.
                                        if (clear) {
                                            BZTRFragment.this.list.clear();
                                        }
                                        BZTRFragment.this.list.addAll(rows);
                                        // Visibility follows the total row count, not this page:
                                        // an empty load-more keeps the list shown, while an empty
                                        // refresh shows the no-data view.
                                        if (BZTRFragment.this.list.size() > 0) {
                                            BZTRFragment.this.lv.setVisibility(View.VISIBLE);
                                            BZTRFragment.this.ll_nodata.setVisibility(View.GONE);
                                        } else {
                                            BZTRFragment.this.lv.setVisibility(View.GONE);
                                            BZTRFragment.this.ll_nodata.setVisibility(View.VISIBLE);
                                        }
                                        // The no-more-data toast appears only for an empty
                                        // load-more page, never for an empty first load or
                                        // refresh.
                                        if (data.length() == 0 && !clear) {
                                            Toast.makeText(BZTRFragment.this.getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                                        }
                                        BZTRFragment.this.adapter.notifyDataSetChanged();
                                        BZTRFragment.this.refreshLayout.finishRefresh();
                                        BZTRFragment.this.refreshLayout.finishLoadMore();
                                    }
                                });
                            } else {
                                BZTRFragment.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Non-success codes leave list as it was and only redraw
                                        // and end the indicators.
                                        BZTRFragment.this.adapter.notifyDataSetChanged();
                                        BZTRFragment.this.refreshLayout.finishRefresh();
                                        BZTRFragment.this.refreshLayout.finishLoadMore();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing field lands here and is handled like a
                            // non-success code, with no partial rows added.
                            e.printStackTrace();
                            BZTRFragment.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BZTRFragment.this.adapter.notifyDataSetChanged();
                                    BZTRFragment.this.refreshLayout.finishRefresh();
                                    BZTRFragment.this.refreshLayout.finishLoadMore();
                                }
                            });
                        } catch (Exception e) {
                            // Any other exception from reading or parsing the body gets the same
                            // treatment as a JSON error.
                            e.printStackTrace();
                            BZTRFragment.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BZTRFragment.this.adapter.notifyDataSetChanged();
                                    BZTRFragment.this.refreshLayout.finishRefresh();
                                    BZTRFragment.this.refreshLayout.finishLoadMore();
                                }
                            });
                        }
                    }
                } else {
                    BZTRFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-200 HTTP status shows the network-error toast, like onFailure.
                            BZTRFragment.this.adapter.notifyDataSetChanged();
                            BZTRFragment.this.refreshLayout.finishRefresh();
                            BZTRFragment.this.refreshLayout.finishLoadMore();
                            Toast.makeText(BZTRFragment.this.getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the current type and the row id tid to the forward-count endpoint with the stored
     * token; onClick calls it when the share dialog opens, before any target is picked, and no
     * callback branch changes the list or views.
     */
    private void addZF(String tid) {
        OkHttpClient client = new OkHttpClient(); //创建OkHttpClient对象
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("type", "" + this.type); //传递键值对参数
        formBody.add("tid", tid); //传递键值对参数
        Request request = new Request.Builder()//创建Request 对象。
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.addZFNumberFunction)//请求接口。如果需要传参拼接到接口后面。
                .post(formBody.build())//传递请求体
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject responseJson = new JSONObject(response.body().string());
                            if (responseJson.getInt("code") == 10086) {
                                BZTRFragment.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            } else {
                                BZTRFragment.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            BZTRFragment.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            BZTRFragment.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                } else {
                    BZTRFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    /**
     * isZan is the row's state before the tap: true posts to the unlike endpoint and false to the
     * like endpoint, for example a liked row sends an unlike.
     */
    private void zan(String tid, boolean isZan) {
        String url = "";

        if (isZan) {//取消点赞
            url = API.Host + API.unLikeFunction;
        } else {//点赞
            url = API.Host + API.likeFunction;
        }

        OkHttpClient client = new OkHttpClient(); //创建OkHttpClient对象
        FormBody.Builder formBody = new FormBody.Builder();
        // The same type and tid pair identifies the row here as in addZF.
        formBody.add("type", "" + this.type); //传递键值对参数
        formBody.add("tid", tid); //传递键值对参数
        Request request = new Request.Builder()//创建Request 对象。
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(url)//请求接口。如果需要传参拼接到接口后面。
                .post(formBody.build())//传递请求体
                .build();
        // No callback branch changes state, because onClick has already flipped the row's flag
        // locally.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject responseJson = new JSONObject(response.body().string());
                            if (responseJson.getInt("code") == 10086) {
                                BZTRFragment.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            } else {
                                BZTRFragment.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            BZTRFragment.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            BZTRFragment.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                } else {
                    BZTRFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    /**
     * type here is the adapter's action code (0 comment, 1 like, 2 share) and hides the field,
     * which is read as this.type inside.
     */
    @Override
    public void onClick(int type, int position) {
        switch (type) {
            case 0://留言
                Intent intent = new Intent().setClass(getActivity(), PLActivity.class);
                // The list kind goes to PLActivity as a String, unlike onItemClick, which sends an
                // int detail type.
                intent.putExtra("type", "" + this.type);
                intent.putExtra("tid", this.list.get(position).id);
                intent.putExtra("isZan", this.list.get(position).isZan);
                intent.putExtra("shareUrl", this.list.get(position).fxUrl);
                intent.putExtra("zanNumber", this.list.get(position).zan);
                intent.putExtra("title", this.list.get(position).title);
                intent.putExtra("content", this.list.get(position).content);
                intent.putExtra("lz_id", this.list.get(position).user_id);
                this.startActivity(intent);
                break;
            case 1://点赞
                // zan must read isZan before the next line flips it; swapping the two lines would
                // call the opposite endpoint.
                zan(this.list.get(position).id, this.list.get(position).isZan);
                // The like state is flipped and redrawn at once, without waiting for the server's
                // reply.
                this.list.get(position).isZan = !this.list.get(position).isZan;
                this.adapter.notifyDataSetChanged();
                break;
            case 2://分享
                // shareIndex and copyContent are set before show() so the dialog's listener acts
                // on this row.
                this.shareIndex = position;
                this.copyContent = "链接：" + this.list.get(position).fxUrl + "\n --分享自天下大同App";
                this.shareDialog.show();
                // The share is reported as soon as the dialog opens, whether or not the user then
                // picks a target.
                addZF(this.list.get(position).id);
                break;
        }
    }
}
