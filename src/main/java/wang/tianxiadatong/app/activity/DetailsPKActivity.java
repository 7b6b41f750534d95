/*
 * Shows the details of one task. On each onStart it posts the task id, with the stored bearer
 * token, to a detail endpoint, parses the reply off the main thread and fills the header, a
 * three-column image grid, a help list and the collect state. The fields that load writes (phone,
 * rongId, fxUrl, other, helpData, is_collection) are what the click handlers read later. Calling,
 * messaging, sharing, reporting and the avatar link therefore carry real data only after one load
 * has succeeded. Collect and uncollect requests flip is_collection and its icon only when the
 * server returns its success code. The share dialog sends fxUrl to WeChat, to the clipboard or to
 * QQ.
 */
package wang.tianxiadatong.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.wildfire.chat.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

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
import wang.tianxiadatong.app.adapter.HelpAdapter;
import wang.tianxiadatong.app.adapter.MyGridAdapter;
import wang.tianxiadatong.app.adapter.ProveAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.Help;
import wang.tianxiadatong.app.model.HelpData;
import wang.tianxiadatong.app.model.Other;
import wang.tianxiadatong.app.model.Prove;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.utils.WechatShareManager;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MessageDialog;
import wang.tianxiadatong.app.view.MyListView;
import wang.tianxiadatong.app.view.ShareDialog;

/**
 * Handles the eight LinearLayout buttons itself through onClick. The avatar, the two message
 * dialogs, the share dialog and the image grid each use their own anonymous listener.
 */
public class DetailsPKActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back,ll_phone,ll_message,ll_collect,ll_share,ll_btn,ll_jb,ll_all;
    private ImageView iv_avatar,iv_sf,iv_zf,iv_collect;
    private ProgressBar progressBar;
    private TextView tv_name,tv_num,tv_title,tv_content,tv_now,tv_end,tv_sf,tv_zf,tv_collect,tv_zz_name;
    private RecyclerView rv;
    private MyListView lv_bz;
    private MyGridAdapter adapter;
    /**
     * Image URLs for the grid. MyGridAdapter and ShowImageActivity both get this same ArrayList
     * instance, so it is only cleared and refilled, never replaced.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Help entries shown by HelpAdapter, which holds this list itself; getData refills it in place
     * and then notifies the adapter.
     */
    private List<Help> helpList = new ArrayList<>();
    private MessageDialog callDialog,btnDialog;
    private HelpAdapter helpAdapter;
    private LoadingDialog loadingDialog;
    private ShareDialog shareDialog;
    private List<Prove> proveList = new ArrayList<>();
    private ProveAdapter proveAdapter;
    private String task_id = "";//任务ID
    private String phone = "";//联系电话
    private int is_collection = 2;//是否收藏：1.已收藏2.未收藏
    private String rongName = "";//聊天用户名称
    private String rongId = "";//聊天用户id
    /**
     * Owner of the task, built from user_info during a load and passed to ShowOtherInfoActivity;
     * it stays null until a load has reached that point.
     */
    private Other other;
    /**
     * Filled in the load's UI step and handed to HelpActivity; before any load it is the empty
     * object created here.
     */
    private HelpData helpData = new HelpData();
    /**
     * Share link from the reply's share_url; it is "" until a load has set it, and both the WeChat
     * and QQ options send it.
     */
    private String fxUrl = "";
    /**
     * Built in onClick just before the share dialog opens, so the copy option puts the link that
     * was current at that tap on the clipboard.
     */
    private String copyContent = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailspk);
        initView();
        registerListener();

        // task_id only has to be set before the first getData, and Android calls onStart after
        // onCreate returns, so reading it after the views are set up is enough.
        task_id = getIntent().getStringExtra("id");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate fetches the task again each time the screen becomes
        // visible, for example on return from HelpActivity, so the help list and collect state
        // catch up.
        getData();//获取数据
    }

    /**
     * 事件点击
     */
    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        ll_jb.setOnClickListener(this);
        ll_all.setOnClickListener(this);
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // other is null until a load has parsed user_info, so a tap before that sends a
                // null extra.
                startActivity(new Intent(DetailsPKActivity.this,ShowOtherInfoActivity.class).putExtra("other",other));
            }
        });
    }

    /**
     * 控件初始化
     */
    private void initView() {
        // ShareDialog reports the chosen option as an index; indices 1 to 4 each have a case, and
        // any other index only closes the dialog.
        shareDialog = new ShareDialog(this);
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int i) {
                switch (i) {
                    case 1:
                        //微信好友
                        Bitmap bitmap0 = ((BitmapDrawable)getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title0 = tv_title.getText().toString().trim();
                        String content0 = tv_content.getText().toString().trim();
                        WechatShareManager mWechatShareManager0 = new WechatShareManager(DetailsPKActivity.this);
                        mWechatShareManager0.shareWeb(fxUrl,title0, content0, bitmap0, 0);
                        break;
                    case 2:
                        //微信朋友圈
                        Bitmap bitmap1 = ((BitmapDrawable)getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title1 = tv_title.getText().toString().trim();
                        String content1 = tv_content.getText().toString().trim();
                        WechatShareManager mWechatShareManager1 = new WechatShareManager(DetailsPKActivity.this);
                        mWechatShareManager1.shareWeb(fxUrl,title1, content1, bitmap1, 1);
                        break;
                    case 3:
                        //复制
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies copyContent, which the share case in onClick sets just before
                        // showing this dialog, so the text matches the link at that moment.
                        ClipData mClipData = ClipData.newPlainText("Label", copyContent);
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(DetailsPKActivity.this,"链接已复制到剪切板",Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        //QQ
                        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        Intent intentqq = new Intent(android.content.Intent.ACTION_SEND);
                        intentqq.setComponent(comp);
                        intentqq.setType("text/plain");
                        intentqq.putExtra(Intent.EXTRA_TEXT, "链接：" + fxUrl + "\n --分享自天下大同App");
                        startActivity(intentqq);
                        break;
                    default:
                        break;
                }
                // Runs after the switch for every index, including unknown ones, so the dialog
                // closes whatever was picked.
                shareDialog.dismiss();
            }
        });

        ll_all = findViewById(R.id.ll_all);
        ll_jb = findViewById(R.id.ll_jb);
        iv_collect = findViewById(R.id.iv_collect);
        tv_collect = findViewById(R.id.tv_collect);
        tv_zz_name = findViewById(R.id.tv_zz_name);
        ll_phone = findViewById(R.id.ll_phone);
        ll_message = findViewById(R.id.ll_message);
        ll_collect = findViewById(R.id.ll_collect);
        ll_share = findViewById(R.id.ll_share);
        ll_btn = findViewById(R.id.ll_btn);
        // One loading dialog is shared by all four network methods. Each shows it before its
        // request and dismisses it in its callbacks.
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        iv_avatar = findViewById(R.id.iv_avatar);
        iv_sf = findViewById(R.id.iv_sf);
        iv_zf = findViewById(R.id.iv_zf);
        progressBar = findViewById(R.id.progressBar);
        tv_name = findViewById(R.id.tv_name);
        tv_title = findViewById(R.id.tv_title);
        tv_num = findViewById(R.id.tv_num);
        tv_now = findViewById(R.id.tv_now);
        tv_end = findViewById(R.id.tv_end);
        tv_content = findViewById(R.id.tv_content);
        tv_sf = findViewById(R.id.tv_sf);
        tv_zf = findViewById(R.id.tv_zf);

        // Confirms before dialing, since the dial action leaves the app.
        callDialog = new MessageDialog(this, R.style.dialog);
        callDialog.setMessage("是否要拨打电话？");
        callDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isOk) {
                if (isOk) {
                    // phone is "" before a load or when the server sends an empty leader_phone;
                    // confirming then does nothing but close the dialog.
                    if (!phone.equals("")) {
                        Intent intent = new Intent();
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to press call.
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                }
                callDialog.dismiss();
            }
        });

        btnDialog = new MessageDialog(this, R.style.dialog);
        btnDialog.setMessage("您要进行帮助？");
        // Either button only closes this dialog; no request is sent from it.
        btnDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isOk) {
                btnDialog.dismiss();
            }
        });

        lv_bz = findViewById(R.id.lv_bz);
        helpAdapter = new HelpAdapter(this, helpList);
        lv_bz.setAdapter(helpAdapter);

        rv = findViewById(R.id.rv);
        ll_back = findViewById(R.id.ll_back);

        // Turns off nested scrolling for the grid so that it does not take part in its parent's
        // nested scrolling.
        rv.setNestedScrollingEnabled(false);
        // Images are laid out three per row, e.g. seven images fill two full rows and one image on
        // a third.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        adapter = new MyGridAdapter(this, list);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyGridAdapter.OnItemClickListener() {
            @Override
            public void onItem(int i) {
                Intent intent = new Intent(DetailsPKActivity.this, ShowImageActivity.class);
                intent.putExtra("index", i);
                // The cast holds because list is created as an ArrayList and never reassigned. i
                // is the tapped position, so the viewer opens on that image.
                intent.putStringArrayListExtra("images", (ArrayList<String>) list);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each case below relies on fields that getData sets, so before a successful load several
        // buttons send empty values or do nothing.
        switch (view.getId()) {
            case R.id.ll_back://返回
                finish();
                break;
            case R.id.ll_phone://给负责人打电话
                callDialog.show();
                break;
            case R.id.ll_message://发送消息
                // rongId comes from user_info.im_id; while it is still "" a tap does nothing.
                if (!rongId.equals("")) {

                    Intent intent = new Intent(this, ConversationActivity.class);
                    // Opens a single chat with the task owner's im id; the third argument is
                    // passed as 0.
                    Conversation conversation = new Conversation(Conversation.ConversationType.Single, rongId,0);
                    intent.putExtra("conversation", conversation);
                    startActivity(intent);
                }
                break;
            case R.id.ll_collect://收藏
                // Only the value 1 counts as collected. Any other value, including the starting 2,
                // sends a collect request. The id 6 is sent as task_classification_id.
                if (is_collection == 1) {
                    cancelCollection(6);
                }else {
                    collection(6);
                }
                break;
            case R.id.ll_share://分享
                // Rebuilt on each tap so the copy option uses the current fxUrl, e.g. the link
                // from the most recent load.
                copyContent = "链接："+fxUrl+ "\n --分享自天下大同App";
                shareDialog.show();
                break;
            case R.id.ll_jb://举报
                // The report screen gets rongId, the owner's im id, not task_id; before a load it
                // gets "".
                startActivity(new Intent(this,ReportActivity.class).putExtra("id",rongId));
                break;
            case R.id.ll_btn://进行帮助
                startActivity(new Intent(this,HelpActivity.class).putExtra("help",helpData));
                break;
            case R.id.ll_all://查看全部帮助
                // Sends the same classification id, here as the string "6", that the collect calls
                // send as an int.
                startActivity(new Intent(this,HelpListActivity.class).putExtra("task_id",task_id).putExtra("task_classification_id","6"));
                break;
        }
    }

    /**
     * 获取该任务所有信息
     */
    private void getData() {
        // Shown here and dismissed on the UI thread by each callback path below. A new
        // OkHttpClient is built for each call.
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        //填充参数
        builder.add("task_id", task_id);
        Request request = new Request.Builder()
                .addHeader("Authorization",
                        "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getXQPKDetailsFunction)
                .post(builder.build())
                .build();
        // enqueue runs the callback on an OkHttp worker thread, so every view update and dialog
        // dismiss is posted through runOnUiThread. Every branch dismisses the loading dialog shown
        // at the start of this method, unless the screen was left by then.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //连接失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsPKActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //连接成功
                if (response.code() == 200) {
                    if (response.isSuccessful()) {//回调的方法执行在子线程。
                        try {
                            final JSONObject jsonObject = new JSONObject(response.body().string());
                            // Only code 10086 updates the screen. Any other code just closes the
                            // loading dialog and redraws the unchanged lists, with no message to
                            // the user.
                            int code = jsonObject.getInt("code");
                            if (code == 10086) {
                                // The rows are read into new lists here; the adapters' lists are
                                // emptied and refilled on the UI thread, because onStart runs this
                                // load every time the screen comes back into view. Without the
                                // clear, each return would append the same images and help entries
                                // again.
                                final List<String> imgList = new ArrayList<>();
                                final List<Help> helps = new ArrayList<>();
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                JSONArray images = dataObj.getJSONArray("imgs");
                                JSONArray get_task = dataObj.getJSONArray("get_task");
                                JSONObject user_info = dataObj.getJSONObject("user_info");
                                final String name = user_info.getString("name");
                                final String avatar = user_info.getString("portrait");
                                // rongId, rongName, is_collection, phone, fxUrl and other are
                                // written here on the worker thread, before the UI post. If a
                                // later getString or getJSONObject throws, they keep these new
                                // values while the views still show the previous load.
                                rongId = user_info.getString("im_id");
                                rongName = user_info.getString("name");
                                final String poor_name = dataObj.getString("poor_name");
                                final String leader = dataObj.getString("leader");
                                final String title = dataObj.getString("title");
                                final String content = dataObj.getString("info");
                                final int now = dataObj.getInt("current");
                                final int end = dataObj.getInt("target");
                                // These three keys must be present: getString throws on a missing
                                // key, which sends the whole load to the JSONException branch.
                                String latitude = dataObj.getString("latitude");
                                String longitude = dataObj.getString("longitude");
                                String address = dataObj.getString("address");
                                is_collection = dataObj.getInt("is_collection");
                                phone = dataObj.getString("leader_phone");
                                fxUrl = dataObj.getString("share_url");
                                other = new Other();
                                other.id = user_info.getString("id");
                                other.im_id = rongId;
                                other.name = name;
                                other.avatar = avatar;
                                // Each image entry must be an object with an "img" key. A missing
                                // key throws and ends the whole update, leaving the lists shown as
                                // they were.
                                for (int i = 0; i < images.length(); i++) {
                                    JSONObject object = images.getJSONObject(i);
                                    String urlPic = object.getString("img");
                                    imgList.add(urlPic);
                                }
                                // Each get_task entry needs all five string keys. Entries keep the
                                // reply's order, and HelpAdapter shows them in that order.
                                for (int i = 0; i < get_task.length(); i++) {
                                    JSONObject object = get_task.getJSONObject(i);
                                    Help help = new Help();
                                    help.avatar = object.getString("user_portrait");
                                    help.money = object.getString("money");
                                    help.name = object.getString("user_name");
                                    help.time = object.getString("time");
                                    help.content = object.getString("content");
                                    helps.add(help);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        list.clear();
                                        list.addAll(imgList);
                                        helpList.clear();
                                        helpList.addAll(helps);
                                        // CircleCrop draws the avatar round. Glide.with(activity)
                                        // ties the request to this activity's lifecycle.
                                        Glide.with(DetailsPKActivity.this).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_avatar);
                                        // Overwrites helpData on each load; type is fixed at 2,
                                        // and id is the task_id this screen was opened with.
                                        helpData.avatar = avatar;
                                        helpData.id = task_id;
                                        helpData.name = name;
                                        helpData.type = 2;
                                        tv_name.setText(name);
                                        tv_title.setText(title);
                                        tv_content.setText(content);
                                        tv_now.setText(now + "");
                                        tv_end.setText(end + "");
                                        // Counts only the entries in this reply's get_task, e.g.
                                        // three entries give 帮助了3次.
                                        tv_num.setText("帮助了" + helpList.size() + "次");
                                        // Integer percentage, truncated. For now 45 and end 200
                                        // this gives 4500 / 200 = 22. Multiplying first matters,
                                        // since 45 / 200 alone is 0 in integer math.
                                        progressBar.setProgress((now * 100) / end);
                                        tv_zz_name.setText("被资助人姓名：" + poor_name + "  负责人姓名：" + leader);
                                        // Sets the icon and label from the is_collection value
                                        // just read from the reply, so a change made on another
                                        // screen shows up on return.
                                        if (is_collection == 1) {
                                            iv_collect.setImageResource(R.mipmap.detail_col_act);
                                            tv_collect.setText("已收藏");
                                        } else {
                                            iv_collect.setImageResource(R.mipmap.detail_col);
                                            tv_collect.setText("收藏");
                                        }
                                        adapter.notifyDataSetChanged();
                                        helpAdapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                // Lists are unchanged here; notifying only redraws the current
                                // content.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        adapter.notifyDataSetChanged();
                                        helpAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    adapter.notifyDataSetChanged();
                                    helpAdapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    adapter.notifyDataSetChanged();
                                    helpAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            adapter.notifyDataSetChanged();
                            helpAdapter.notifyDataSetChanged();
                            Toast.makeText(DetailsPKActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 接受任务接口
     */
    private void accept(int value) {
        // Posts the task id and the amount as a decimal string, e.g. 50 becomes "50". It shows the
        // server's message whatever the code and does not reload, so the help list and totals
        // change only at the next getData.
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        //填充参数
        builder.add("task_id", task_id);
        builder.add("money", value + "");
        Request request = new Request.Builder()
                .addHeader("Authorization",
                        "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.acceptXQPKFunction)
                .post(builder.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //连接失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsPKActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //连接成功
                if (response.code() == 200) {
                    if (response.isSuccessful()) {//回调的方法执行在子线程。
                        try {
                            final JSONObject jsonObject = new JSONObject(response.body().string());
                            final int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("message");
                            // Both branches do the same thing. A reply without a message key
                            // throws before this point and only closes the loading dialog.
                            if (code == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsPKActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsPKActivity.this, message, Toast.LENGTH_SHORT).show();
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
                        }catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DetailsPKActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 收藏任务接口
     */
    private void collection(int type) {
        // Sends the collect request with the given classification id. Only code 10086 changes
        // is_collection and the icon; on any other code the server message is shown and the state
        // stays as it was, so a later tap sends collect again.
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        //填充参数
        builder.add("task_id", task_id);
        builder.add("task_classification_id", type+"");
        Request request = new Request.Builder()
                .addHeader("Authorization",
                        "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.collectionFunction)
                .post(builder.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //连接失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsPKActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //连接成功
                if (response.code() == 200) {
                    if (response.isSuccessful()) {//回调的方法执行在子线程。
                        try {
                            final JSONObject jsonObject = new JSONObject(response.body().string());
                            final int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("message");
                            if (code == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set on the UI thread, so the next ll_collect tap, which
                                        // also runs there, sends cancelCollection.
                                        is_collection = 1;
                                        iv_collect.setImageResource(R.mipmap.detail_col_act);
                                        tv_collect.setText("已收藏");
                                        Toast.makeText(DetailsPKActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsPKActivity.this, message, Toast.LENGTH_SHORT).show();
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
                        }catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DetailsPKActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 取消收藏任务接口
     */
    private void cancelCollection(int type) {
        // Does the same as collection against the cancel endpoint. Only a success code resets
        // is_collection to 2 and the icon to its plain form.
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        //填充参数
        builder.add("task_id", task_id);
        builder.add("task_classification_id", type+"");
        Request request = new Request.Builder()
                .addHeader("Authorization",
                        "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.cancelCollectionFunction)
                .post(builder.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //连接失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsPKActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //连接成功
                if (response.code() == 200) {
                    if (response.isSuccessful()) {//回调的方法执行在子线程。
                        try {
                            final JSONObject jsonObject = new JSONObject(response.body().string());
                            final int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("message");
                            if (code == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With 2 stored, the next ll_collect tap sends a collect
                                        // request again.
                                        is_collection = 2;
                                        iv_collect.setImageResource(R.mipmap.detail_col);
                                        tv_collect.setText("收藏");
                                        Toast.makeText(DetailsPKActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                // A failed cancel leaves is_collection at 1, so the button keeps
                                // showing 已收藏 and the next tap retries the cancel.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsPKActivity.this, message, Toast.LENGTH_SHORT).show();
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
                        }catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DetailsPKActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
