/*
 * Shows the details of one wish task, chosen by the "id" intent extra: its pictures, owner, raised
 * and target amounts, the people who helped, and actions for calling, chatting, reporting,
 * sharing, helping and collecting. onCreate builds the views and dialogs and attaches the
 * handlers, and onStart calls getData each time the screen starts. getData posts the task id to
 * the server and, on code 10086, refills the image and helper lists and the texts on the UI
 * thread. The values that load stores (phone, rongId, fxUrl, is_collection, other, helpData) are
 * what the click handlers later use. collection and cancelCollection flip is_collection and the
 * collect icon, and all three requests share one loadingDialog.
 */
package wang.tianxiadatong.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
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
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.Help;
import wang.tianxiadatong.app.model.HelpData;
import wang.tianxiadatong.app.model.Other;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.utils.WechatShareManager;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MessageDialog;
import wang.tianxiadatong.app.view.MyListView;
import wang.tianxiadatong.app.view.ShareDialog;

/**
 * 心愿详情
 */
public class DetailsXWActivity extends BaseActivity implements View.OnClickListener {
    //图片数据
    private List<String> list = new ArrayList<>();
    //帮助的列表数据
    private List<Help> helpList = new ArrayList<>();
    //图片grid
    private RecyclerView rv;
    //适配器
    private MyGridAdapter adapter;
    //帮助列表
    private MyListView lv_bz;
    //帮助列表适配器
    private HelpAdapter helpAdapter;
    //求助id
    private String task_id = "";
    //拨打电话按钮
    private LinearLayout ll_phone;
    //收藏的按钮
    private LinearLayout ll_collect;
    //分享的按钮
    private LinearLayout ll_share;
    //对话的按钮
    private LinearLayout ll_message;
    //收藏图标
    private ImageView iv_collect;
    //收藏文字
    private TextView tv_collect;
    //负责人姓名的文字
    private TextView tv_cl_name;
    //拨打电话对话框
    private MessageDialog callDialog;
    //用于拨打电话的号码
    private String phone = "";
    //是否收藏 1是已收藏  2是未收藏
    private int is_collection = 2;
    //聊天用户名字
    private String rongName = "";
    //聊天用户id
    private String rongId = "";
    //帮助按钮
    private LinearLayout ll_btn;
    //帮助对话框
    private MessageDialog btnDialog;
    //求助信息实体类
    private HelpData helpData = new HelpData();
    //加载框
    private LoadingDialog loadingDialog;
    //头像
    private ImageView iv_avatar;
    //标志
    private ImageView iv_sf;
    private ImageView iv_zf;
    //进度
    private ProgressBar progressBar;
    //文字
    private TextView tv_name;
    /**
     * tv_title and tv_content also supply the title and description for both WeChat share options,
     * so a share made before the load finishes sends whatever text these views hold at that
     * moment.
     */
    private TextView tv_title;
    private TextView tv_num;
    private TextView tv_now;
    private TextView tv_end;
    private TextView tv_content;
    private TextView tv_sf;
    private TextView tv_zf;
    //分享弹窗
    private ShareDialog shareDialog;
    //分享链接
    private String fxUrl = "";
    //更多
    private LinearLayout ll_all;
    //举报
    private LinearLayout ll_jb;
    //返回
    private LinearLayout ll_back;
    //用户信息
    private Other other;
    //复制内容
    private String copyContent = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsxw);
        // initView has to run first because registerListener attaches handlers to the views it
        // looks up; swapping the two calls would dereference null fields.
        initView();
        registerListener();

        // Read after the views are built but before onStart, where getData sends it as the task_id
        // form field; a missing extra makes getStringExtra return null, replacing the empty
        // default.
        task_id = getIntent().getStringExtra("id");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching here rather than in onCreate sends a fresh request each time the screen becomes
        // visible again, for example after returning from HelpActivity or ShowImageActivity.
        getData();
    }

    //设置点击监听
    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        ll_jb.setOnClickListener(this);
        ll_all.setOnClickListener(this);
        // other stays null until getData has parsed user_info, so a tap before the first
        // successful load passes a null extra.
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DetailsXWActivity.this, ShowOtherInfoActivity.class).putExtra("other", other));
            }
        });
    }

    //初始化控件
    private void initView() {
        shareDialog = new ShareDialog(DetailsXWActivity.this);
        // Options 1 and 2 differ only in the last argument to shareWeb (0 for a friend, 1 for
        // moments); both send fxUrl, the trimmed title and content, and the share mipmap as the
        // thumbnail. The dialog is dismissed after any index, including one no case matches.
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int index) {
                switch (index) {
                    case 1://分享到好友
                        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title = tv_title.getText().toString().trim();
                        String content = tv_content.getText().toString().trim();
                        WechatShareManager wechatShareManager = new WechatShareManager(DetailsXWActivity.this);
                        wechatShareManager.shareWeb(fxUrl, title, content, bitmap, 0);
                        break;
                    case 2://分享到朋友圈
                        Bitmap bitmap1 = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title1 = tv_title.getText().toString().trim();
                        String content1 = tv_content.getText().toString().trim();
                        WechatShareManager wechatShareManager1 = new WechatShareManager(DetailsXWActivity.this);
                        wechatShareManager1.shareWeb(fxUrl, title1, content1, bitmap1, 1);
                        break;
                    case 3://复制链接
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // copyContent is built in onClick for ll_share just before this dialog is
                        // shown, so it carries the fxUrl that was current at that tap.
                        ClipData mClipData = ClipData.newPlainText("Label", copyContent);
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(DetailsXWActivity.this, "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 4://qq分享

                        // An explicit component sends a plain-text ACTION_SEND straight to the QQ
                        // app's JumpActivity instead of a system chooser; the text is the same
                        // link string that the copy option uses.
                        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(comp);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, "链接：" + fxUrl + "\n --分享自天下大同App");
                        startActivity(intent);
                        break;
                }
                shareDialog.dismiss();
            }
        });
        ll_all = findViewById(R.id.ll_all);
        ll_jb = findViewById(R.id.ll_jb);
        iv_collect = findViewById(R.id.iv_collect);
        tv_collect = findViewById(R.id.tv_collect);
        tv_cl_name = findViewById(R.id.tv_cl_name);
        ll_phone = findViewById(R.id.ll_phone);
        ll_message = findViewById(R.id.ll_message);
        ll_collect = findViewById(R.id.ll_collect);
        ll_share = findViewById(R.id.ll_share);
        ll_btn = findViewById(R.id.ll_btn);
        loadingDialog = new LoadingDialog(DetailsXWActivity.this, R.style.dialog);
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
        callDialog = new MessageDialog(this, R.style.dialog);
        callDialog.setMessage("是否要拨打电话？");
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // An empty phone, as before the first load, skips the intent, and the dialog closes on
        // either button.
        callDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isSelect) {
                if (isSelect) {
                    if (!phone.equals("")) {
                        Intent intent = new Intent();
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
        // Either button only closes this dialog; the help button in onClick opens HelpActivity
        // directly.
        btnDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isSelect) {
                btnDialog.dismiss();
            }
        });
        lv_bz = findViewById(R.id.lv_bz);
        // helpList is handed to the adapter once; getData clears and refills this same object, so
        // it is never reassigned.
        helpAdapter = new HelpAdapter(DetailsXWActivity.this, helpList);
        lv_bz.setAdapter(helpAdapter);


        rv = findViewById(R.id.rv);
        ll_back = findViewById(R.id.ll_back);

        // Turned off so the image grid does not take part in nested scrolling inside the page.
        rv.setNestedScrollingEnabled(false);
        // Pictures are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        adapter = new MyGridAdapter(DetailsXWActivity.this, list);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyGridAdapter.OnItemClickListener() {
            @Override
            public void onItem(int position) {

                Intent intent = new Intent(DetailsXWActivity.this, ShowImageActivity.class);
                intent.putExtra("index", position);
                // The cast holds because list is created as an ArrayList and only cleared and
                // refilled, never reassigned; position indexes into the same list the grid shows.
                intent.putStringArrayListExtra("images", (ArrayList<String>) list);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_all://更多
                // "4" is the same classification that onClick passes to collection and
                // cancelCollection, so every request from this screen names this wish the same
                // way.
                startActivity(new Intent(DetailsXWActivity.this, HelpListActivity.class).putExtra("task_id", task_id).putExtra("task_classification_id", "4"));
                break;
            case R.id.ll_back://返回
                finish();
                break;
            case R.id.ll_jb://举报
                // rongId is the owner's im_id from user_info; before the first load it is still
                // the empty string.
                startActivity(new Intent(DetailsXWActivity.this, ReportActivity.class).putExtra("id", rongId));
                break;
            case R.id.ll_phone://拨打电话
                callDialog.show();
                break;
            case R.id.ll_message://对话
                if (!rongId.equals("")) {
                    //自己组装会话，启动会话界面
                    Intent intent = new Intent(DetailsXWActivity.this, ConversationActivity.class);
                    Conversation conversation = new Conversation(Conversation.ConversationType.Single, rongId, 0);
                    intent.putExtra("conversation", conversation);
                    startActivity(intent);
                }
                break;
            case R.id.ll_collect://收藏
                // is_collection starts at 2, so a tap before the first load always calls
                // collection; any value other than 1 also goes that way.
                if (is_collection == 1) {
                    cancelCollection(4);
                } else {
                    collection(4);
                }
                break;
            case R.id.ll_btn://帮助
                // helpData is filled by getData on the UI thread; before that it is the fresh
                // HelpData built with the field.
                startActivity(new Intent(DetailsXWActivity.this, HelpActivity.class).putExtra("help", helpData));
                break;
            case R.id.ll_share://分享
                copyContent = "链接：" + fxUrl + "\n --分享自天下大同App";
                shareDialog.show();
                break;
        }
    }


    //获取数据
    private void getData() {
        // Every callback branch below dismisses the dialog on the UI thread, unless the screen was
        // left by then. Any new branch must do the same, or the dialog stays on screen.
        loadingDialog.show();
        // A new client is built for each request; the token from PreferenceUtils goes in a bearer
        // Authorization header, and task_id is the only form field.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id",task_id);
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer "+PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getXQXWDetailsFunction)
                .post(builder.build()).build();
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                Toast.makeText(DetailsXWActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only HTTP 200 reaches the parsing; any other status goes to the final
                        // else, which shows the network error toast. For 200, isSuccessful is also
                        // true.
                        if (response.code() == 200) {//如果请求成功
                            if (response.isSuccessful()) {//判断请求是否成功
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    // 10086 is the only code treated as success, the same value
                                    // collection and cancelCollection check; any other code
                                    // reaches the else below, which closes the dialog without a
                                    // message.
                                    int code = jsonObject.getInt("code");
                                    if (code == 10086) {
                                        // The rows are read into new lists here, and the lists the
                                        // adapters hold are emptied and refilled in place on the UI
                                        // thread. A parse error further down leaves them as they
                                        // were, and the catch branches notify both adapters of
                                        // their unchanged contents.
                                        final List<String> imgList = new ArrayList<>();
                                        final List<Help> helps = new ArrayList<>();
                                        // getJSONObject, getJSONArray and the typed getters throw
                                        // JSONException when a key is missing or has the wrong
                                        // type, which jumps to the catch branch with the lists
                                        // untouched.
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        JSONArray imgs = data.getJSONArray("imgs");
                                        JSONArray get_task = data.getJSONArray("get_task");
                                        JSONObject user_info = data.getJSONObject("user_info");
                                        final String name = user_info.getString("name");
                                        final String avatar = user_info.getString("portrait");
                                        // These fields are written on the OkHttp callback thread
                                        // before anything is posted to the UI. If a later key
                                        // fails to parse, rongId, rongName and any of
                                        // is_collection, phone and fxUrl already reached keep
                                        // their new values although the screen is not refreshed.
                                        rongId = user_info.getString("im_id");
                                        rongName = user_info.getString("name");
                                        final String leader = data.getString("leader");
                                        final String title = data.getString("title");
                                        final String content = data.getString("info");
                                        final int nowMoney= data.getInt("current");
                                        final int endMoney= data.getInt("target");
                                        // The values are not kept, but a missing key still throws
                                        // JSONException and sends control to the catch branch.
                                        data.getString("latitude");
                                        data.getString("longitude");
                                        data.getString("address");
                                        is_collection = data.getInt("is_collection");
                                        phone = data.getString("leader_phone");
                                        fxUrl=data.getString("share_url");
                                        // A new Other is built on each successful parse and
                                        // replaces the one the avatar click passes on.
                                        other= new Other();
                                        other.id= user_info.getString("id");
                                        other.im_id=rongId;
                                        other.name=name;
                                        other.avatar=avatar;

                                        // Each element of imgs must be an object with a "pic"
                                        // string; server order is kept, and that order is what the
                                        // grid and ShowImageActivity index by.
                                        for (int i=0;i<imgs.length();i++){
                                            JSONObject img = imgs.getJSONObject(i);
                                            String pic = img.getString("pic") ;
                                            imgList.add(pic);
                                        }

                                        // Each get_task row becomes one Help; one row missing any
                                        // of the five keys aborts the whole parse.
                                        for (int i=0;i<get_task.length();i++){
                                            JSONObject object = get_task.getJSONObject(i);
                                            Help help= new Help();
                                            help.avatar=object.getString("user_portrait");
                                            help.money=object.getString("money");
                                            help.name=object.getString("user_name");
                                            help.time=object.getString("time");
                                            help.content=object.getString("content");
                                            helps.add(help);
                                        }

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Glide.with throws for a destroyed activity, so the
                                                // check comes before any view work; the loading
                                                // dialog is left alone in that case.
                                                if (isDestroyed()) {
                                                    return;
                                                }
                                                // Clearing and refilling keeps the same list objects
                                                // the grid, the help list and ShowImageActivity's
                                                // cast depend on.
                                                list.clear();
                                                list.addAll(imgList);
                                                helpList.clear();
                                                helpList.addAll(helps);
                                                Glide.with(DetailsXWActivity.this).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_avatar);
                                                // helpData is what ll_btn hands to HelpActivity; the
                                                // id is this task_id and type is always 0 here.
                                                helpData.avatar=avatar;
                                                helpData.id=task_id;
                                                helpData.name=name;
                                                helpData.type=0;
                                                tv_name.setText(name);
                                                tv_title.setText(title);
                                                tv_content.setText(content);
                                                tv_now.setText(nowMoney+"");
                                                tv_end.setText(endMoney+"");
                                                // The count is the number of get_task rows just
                                                // returned, not a separate server total.
                                                tv_num.setText("帮助了"+helpList.size()+"次");
                                                //目标金额为0时不计算进度
                                                progressBar.setProgress(endMoney != 0 ? nowMoney*100/endMoney : 0);
                                                tv_cl_name.setText("负责人姓名："+leader);
                                                // The same icon and text pair that collection and
                                                // cancelCollection set, so a reload after a toggle
                                                // shows the server's view of the state.
                                                if (is_collection==1){
                                                    iv_collect.setImageResource(R.mipmap.detail_col_act);
                                                    tv_collect.setText("已收藏");
                                                }else {
                                                    iv_collect.setImageResource(R.mipmap.detail_col);
                                                    tv_collect.setText("收藏");
                                                }
                                                // Notified only after both lists are refilled, so
                                                // the adapters never see a half-filled list.
                                                adapter.notifyDataSetChanged();
                                                helpAdapter.notifyDataSetChanged();
                                                loadingDialog.dismiss();
                                            }
                                        });

                                    } else {
                                        // For a non-success code nothing was moved into the lists,
                                        // so the notifications redraw the old contents.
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

                        } else {//如果请求不成功
                            // A status other than 200 also leaves the lists and fields as they
                            // were.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    adapter.notifyDataSetChanged();
                                    helpAdapter.notifyDataSetChanged();
                                    Toast.makeText(DetailsXWActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }

    //收藏
    private void collection(final int type) {
        // The same loadingDialog instance is shown and dismissed by getData, collection and
        // cancelCollection.
        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        // The type is sent as a string; onClick passes 4, giving "4".
        builder.add("task_classification_id", type + "");
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.collectionFunction)
                .post(builder.build()).build();
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                Toast.makeText(DetailsXWActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.code() == 200) {//如果请求成功
                            if (response.isSuccessful()) {//判断请求是否成功
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    int code = jsonObject.getInt("code");
                                    // message is read before the code is checked, so a response
                                    // without it goes to the catch branch and closes the dialog
                                    // without a toast, even when code is 10086.
                                    final String message = jsonObject.getString("message");
                                    if (code == 10086) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // is_collection changes only here, on the UI thread
                                                // and after a success code, so the next collect tap
                                                // calls cancelCollection.
                                                is_collection = 1;
                                                iv_collect.setImageResource(R.mipmap.detail_col_act);
                                                tv_collect.setText("已收藏");
                                                Toast.makeText(DetailsXWActivity.this, message, Toast.LENGTH_SHORT).show();
                                                loadingDialog.dismiss();
                                            }
                                        });

                                    } else {
                                        // Other codes leave is_collection and the icon as they
                                        // were and show the server's message.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(DetailsXWActivity.this, message, Toast.LENGTH_SHORT).show();
                                                loadingDialog.dismiss();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // Parse failures close the dialog silently and leave the
                                    // collect state unchanged.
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

                        } else {//如果请求不成功
                            // A status other than 200 leaves the collect state unchanged and shows
                            // the network error toast.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    Toast.makeText(DetailsXWActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }

    //取消收藏
    private void cancelCollection(final int type) {
        // Sends the same form fields and header as collection, but to cancelCollectionFunction.
        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        builder.add("task_classification_id", type + "");
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.cancelCollectionFunction)
                .post(builder.build()).build();
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                Toast.makeText(DetailsXWActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.code() == 200) {//如果请求成功
                            if (response.isSuccessful()) {//判断请求是否成功
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    int code = jsonObject.getInt("code");
                                    // As in collection, a missing message sends a success response
                                    // to the catch branch, so is_collection stays 1.
                                    final String message = jsonObject.getString("message");
                                    if (code == 10086) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Setting 2 here makes the next collect tap call
                                                // collection again.
                                                is_collection = 2;
                                                iv_collect.setImageResource(R.mipmap.detail_col);
                                                tv_collect.setText("收藏");
                                                Toast.makeText(DetailsXWActivity.this, message, Toast.LENGTH_SHORT).show();
                                                loadingDialog.dismiss();
                                            }
                                        });

                                    } else {
                                        // Other codes keep the collected state and icon and show
                                        // the server's message.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(DetailsXWActivity.this, message, Toast.LENGTH_SHORT).show();
                                                loadingDialog.dismiss();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // Parse failures close the dialog and leave the state at 1.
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

                        } else {//如果请求不成功
                            // A status other than 200 also keeps the collected state and shows the
                            // network error toast.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    Toast.makeText(DetailsXWActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }

}
