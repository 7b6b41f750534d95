/*
 * Shows one task's details on a screen where the user has taken, or may take, the task, and lets
 * the user act on it. onCreate picks a pair of endpoints from the "type" extra, and getData loads
 * the task from the first endpoint each time the screen starts. That fills the map, the image grid
 * and the text views, and stores the contact, chat, share and favourite state that the click
 * handlers read later. Each network call runs on an OkHttp worker thread and posts its UI changes
 * back with runOnUiThread. The favourite toggle and the accept call change local state only after
 * the server returns its success code.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.wildfire.chat.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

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
import wang.tianxiadatong.app.adapter.MyGridAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.Other;
import wang.tianxiadatong.app.utils.MapUtil;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.utils.WechatShareManager;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MessageDialog;
import wang.tianxiadatong.app.view.ShareDialog;

/**
 * Forwards every lifecycle callback to the embedded MapView, which the map SDK requires for the
 * view to create, pause and release correctly.
 */
public class AcceptXQActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Image URLs shared with the grid adapter; getData replaces its contents in place so the
     * adapter keeps the same list instance.
     */
    private List<String> list = new ArrayList<>();
    private int type = 0; //进入详情类型  0 拾取  1 求助  2 帮助
    private String task_id = "";
    private String phone = "";
    /**
     * Favourite flag as the server reports it: 1 means favourited, any other value means not; 2 is
     * used locally for not favourited.
     */
    private int is_collection = 2;
    /**
     * apiUrl loads the details and btnUrl accepts the task; onCreate sets both from type, and they
     * stay null if type is outside 0–2.
     */
    private String rongName = "", rongId = "", apiUrl, btnUrl;


    private MapView mapview = null;

    // 布局
    private LinearLayout ll_back, ll_address, ll_phone, ll_message, ll_collect, ll_share, ll_btn, ll_map, ll_jb;

    //dialog
    private MessageDialog callDialog, btnDialog, mapDialog;

    private TextView tv_collect, tv_address, tv_name, tv_time, tv_title, tv_content, tv_money, tv_btn;
    private RecyclerView rv;
    private MyGridAdapter adapter;
    private ImageView iv_avatar, iv_collect;
    /**
     * Publisher profile built in getData; it stays null until the first successful load.
     */
    private Other other;
    private LoadingDialog loadingDialog;
    private ShareDialog shareDialog;
    /**
     * Navigation target, filled by getData from the task's coordinates or from fixed fallback
     * values.
     */
    private double mapLat, mapLng;
    /**
     * fxUrl comes from the server's share_url. copyContent is rebuilt from fxUrl each time the
     * share dialog opens, so the copy action uses the latest link.
     */
    private String mapAddress, fxUrl = "", copyContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsxq);
        initView();
        // initView must run first because it assigns tv_btn; a subclass whose taken() returns
        // false keeps the layout's own button text.
        if (taken()) tv_btn.setText("任务凭证");
        mapview = findViewById(R.id.mapview);
        // The saved state is handed to the map view so its lifecycle starts together with the
        // activity.
        mapview.onCreate(savedInstanceState);
        registerListener();
        // A missing "type" extra defaults to 0. The same value plus one is later sent as the task
        // classification and the voucher type; for example, type 2 sends 3.
        type = getIntent().getIntExtra("type", 0);
        task_id = getIntent().getStringExtra("id");
        // Each case pairs a details endpoint with the matching accept endpoint, so getData and
        // accept always target the same task category.
        switch (type) {
            case 0:  //拾取
                apiUrl = API.Host + API.getXQSJDetailsFunction;
                btnUrl = API.Host + API.acceptXQSJFunction;
                break;
            case 1:  //求助
                apiUrl = API.Host + API.getXQXRDetailsFunction;
                btnUrl = API.Host + API.acceptXQXRFunction;
                break;
            case 2:  //帮助
                apiUrl = API.Host + API.getXQQRDetailsFunction;
                btnUrl = API.Host + API.acceptXQQRFunction;
                break;
        }

    }

    /** The taker's view, with the voucher button; DetailsXQActivity is the screen before taking the task. */
    protected boolean taken() {
        // Returning true here means the ll_btn click always opens the voucher screen in this
        // class. A subclass can return false to show the confirm-and-accept dialog instead.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate refetches the task whenever the screen becomes
        // visible again, for example after returning from the voucher or favourite screens. apiUrl
        // has already been set by then.
        getData();
    }


    @Override
    protected void onDestroy() {
        // The map view is released before the activity's own teardown, mirroring the onCreate
        // order.
        mapview.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapview.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapview.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        mapview.onStop();
        super.onStop();
    }

    /**
     * Needs initView to have run first, because every view wired here is looked up there.
     */
    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_map.setOnClickListener(this);
        ll_jb.setOnClickListener(this);
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //跳转到对方主页
                // Passes the profile built by getData; before the first successful load, other is
                // still null.
                startActivity(
                        new Intent(AcceptXQActivity.this, ShowOtherInfoActivity.class)
                                .putExtra("other", other));
            }
        });
    }

    private void initView() {
        // The share dialog's callback reads tv_title, tv_content and fxUrl when the option is
        // chosen, so it shares whatever getData last displayed.
        shareDialog = new ShareDialog(this);
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int type) {
                // The share dialog reports option 1 or 2 for the two WeChat scenes, 3 for copying
                // the link and 4 for sending text to a fixed external app; any other value only
                // closes the dialog.
                switch (type) {
                    case 1:  //微信分享，场景 0
                        Bitmap dra1 = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title = tv_title.getText().toString().trim();
                        String content = tv_content.getText().toString().trim();
                        WechatShareManager manager = new WechatShareManager(AcceptXQActivity.this);
                        // Scene 0 here and scene 1 in case 2 are the only difference between the
                        // two web-share branches; both use the bundled share image as the
                        // thumbnail.
                        manager.shareWeb(fxUrl, title, content, dra1, 0);
                        break;
                    case 2:   //微信分享，场景 1
                        Bitmap dra = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title1 = tv_title.getText().toString().trim();
                        String content1 = tv_content.getText().toString().trim();
                        WechatShareManager manager1 = new WechatShareManager(AcceptXQActivity.this);
                        manager1.shareWeb(fxUrl, title1, content1, dra, 1);
                        break;
                    case 3:   //复制链接
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // copyContent was set by the ll_share click just before this dialog was
                        // shown.
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", copyContent));
                        Toast.makeText(AcceptXQActivity.this, "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:   //qq好友
                        // Sends a plain-text ACTION_SEND to one explicit component. startActivity
                        // fails if that app is not installed, because no other app can match an
                        // explicit component.
                        ComponentName componentName = new ComponentName(
                                "com.tencent.mobileqq",
                                "com.tencent.mobileqq.activity.JumpActivity");
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setComponent(componentName);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, "链接：" + fxUrl + "\n --分享自天下大同App");
                        startActivity(i);
                        break;
                }
                // Runs after every option, including unknown ones, so the dialog always closes.
                shareDialog.dismiss();
            }
        });
        ll_jb = findViewById(R.id.ll_jb);
        ll_map = findViewById(R.id.ll_map);
        tv_btn = findViewById(R.id.tv_btn);
        iv_collect = findViewById(R.id.iv_collect);
        tv_collect = findViewById(R.id.tv_collect);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_address = findViewById(R.id.tv_address);
        tv_name = findViewById(R.id.tv_name);
        tv_time = findViewById(R.id.tv_time);
        tv_title = findViewById(R.id.tv_title);
        tv_money = findViewById(R.id.tv_money);
        tv_content = findViewById(R.id.tv_content);
        ll_phone = findViewById(R.id.ll_phone);
        ll_message = findViewById(R.id.ll_message);
        ll_collect = findViewById(R.id.ll_collect);
        ll_share = findViewById(R.id.ll_share);
        ll_btn = findViewById(R.id.ll_btn);
        ll_address = findViewById(R.id.ll_address);
        callDialog = new MessageDialog(this, R.style.dialog);
        callDialog.setMessage("是否要拨打电话？");
        callDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isSubmit) { //isSubmit参数为true表示点了确定
                if (isSubmit) {  //打电话
                    // phone stays empty until getData succeeds, so confirming before then just
                    // closes the dialog.
                    if (!phone.equals("")) {//拨打电话
                        Intent intent = new Intent();
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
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
        btnDialog.setMessage("接单前务必请与对方先联系核对物件是否一致后，再接单？");
        btnDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isSubmit) {
                // Cancelling only closes the dialog; accept runs only on confirm.
                if (isSubmit) accept();
                btnDialog.dismiss();
            }
        });

        rv = findViewById(R.id.rv);
        ll_back = findViewById(R.id.ll_back);

        // Nested scrolling is turned off, presumably so the grid scrolls with the page rather than
        // on its own.
        rv.setNestedScrollingEnabled(false);
        // Three columns, so for example 7 images take three rows of 3, 3 and 1.
        GridLayoutManager gm = new GridLayoutManager(this, 3);
        adapter = new MyGridAdapter(this, list);
        rv.setLayoutManager(gm);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyGridAdapter.OnItemClickListener() {
            @Override
            public void onItem(int position) { //点击查看大图
                Intent intent2 = new Intent(AcceptXQActivity.this, ShowImageActivity.class);
                intent2.putExtra("index", position);
                // The cast holds because list is created as an ArrayList and is only cleared and
                // refilled, never reassigned.
                intent2.putStringArrayListExtra("images", (ArrayList<String>) list);
                startActivity(intent2);
            }
        });
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        mapDialog = new MessageDialog(this, R.style.dialog);
        mapDialog.setMessage("是否前往导航？");
        mapDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isSubmit) {
                if (isSubmit) { //前往导航
                    // Tries the map apps in a fixed order and opens the first one installed. The
                    // zeros and null leave the start point unset, so only the destination from
                    // getData is given.
                    if (MapUtil.isTencentMapInstalled()) {
                        MapUtil.openTencentMap(AcceptXQActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);
                    } else if (MapUtil.isGdMapInstalled()) {
                        MapUtil.openGaoDeNavi(AcceptXQActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);
                    } else if (MapUtil.isBaiduMapInstalled()) {
                        MapUtil.openBaiDuNavi(AcceptXQActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);
                    } else {
                        Toast.makeText(AcceptXQActivity.this, "未检测到安装有地图软件", Toast.LENGTH_SHORT).show();
                    }
                }
                mapDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case maps one clickable layout from registerListener to its action; iv_avatar has
        // its own listener instead.
        switch (v.getId()) {
            case R.id.ll_back: //返回
                finish();
                break;
            case R.id.ll_jb:  //举报
                // rongId is the chat id from user_info and stays empty until getData succeeds.
                startActivity(new Intent(this, ReportActivity.class).putExtra("id", rongId));
                break;
            case R.id.ll_btn: //任务凭证
                // Accepting goes through btnDialog so the user confirms first; once a task is
                // taken, the button opens the voucher screen instead.
                if (!taken()) { btnDialog.show(); break; } //接单
                startActivity(new Intent().setClass(AcceptXQActivity.this, VoucherActivity.class)
                        .putExtra("type", (type + 1) + "").putExtra("tid", task_id).putExtra("fromPublish", false));
                break;
            case R.id.ll_map:  //前往导航
                mapDialog.show();
                break;
            case R.id.ll_phone:  //打电话
                callDialog.show();
                break;
            case R.id.ll_message:  //聊天
                // Chat opens only after getData has supplied a non-empty im_id. It starts a single
                // conversation with that id, and the 0 is passed as the conversation line.
                if (!rongId.equals("")) {
                    Intent intent = new Intent(this, ConversationActivity.class);
                    Conversation conversation = new Conversation(Conversation.ConversationType.Single, rongId, 0);
                    intent.putExtra("conversation", conversation);
                    startActivity(intent);
                }
                break;
            case R.id.ll_collect:  //收藏
                // Chooses add or remove from the last known flag. The flag changes only when the
                // server confirms, so a failed request leaves it as it was.
                if (is_collection == 1)//已经收藏了，点击删除收藏
                    cancelCollection(type + 1);
                else  //添加收藏
                    collection(type + 1);
                break;
            case R.id.ll_share:  //分享
                // Rebuilt on every click because fxUrl may have changed since the last load.
                copyContent = "链接：" + fxUrl + "\n --分享自天下大同App";
                shareDialog.show();
                break;
        }
    }

    /**
     * Fetches the task details and fills in the whole screen. Parsing runs on the OkHttp thread,
     * and all view updates are posted to the UI thread.
     */
    private void getData() {
        loadingDialog.show();
        //创建okhttp对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormBody.Builder mbuilder = new FormBody.Builder();
        mbuilder.add("task_id", task_id);
        // Each request builds a new client and sends the stored token as a bearer Authorization
        // header, with task_id as the only form field.
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(apiUrl)
                .post(mbuilder.build()).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures dismiss the loading dialog and show a generic connection error
                // toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(AcceptXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 200 status is checked before isSuccessful, so any non-200 response, including
                // other 2xx codes, falls to the error toast in the else branch.
                if (response.code() == 200) {
                    if (response.isSuccessful()) { //请求数据成功
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int code = jsonObject.getInt("code");
                            // 10086 is the only code treated as success; any other code just
                            // dismisses the loading dialog without a message.
                            if (code == 10086) {  //请求成功
                                final List<String> imgList = new ArrayList<>();
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray imgs = data.getJSONArray("imgs");
                                JSONObject user_info = data.getJSONObject("user_info");
                                final String name = user_info.getString("name");
                                final String avatar = user_info.getString("portrait");
                                // These fields are set on the worker thread, before the UI
                                // runnable is posted, and are later read by the chat, report,
                                // call, share and favourite handlers.
                                rongId = user_info.getString("im_id");
                                rongName = user_info.getString("name");
                                final String time = data.getString("time");
                                final String title = data.getString("title");
                                final String content = data.getString("content");
                                final String money = data.getString("commission");
                                // Null coordinates become empty strings so that the UI step can
                                // switch to the fallback location.
                                final String lat = data.isNull("latitude") ? "" : data.getString("latitude");
                                final String lng = data.isNull("longitude") ? "" : data.getString("longitude");
                                final String address = data.getString("address");
                                // A missing key in any getString or getInt call here throws
                                // JSONException, so one absent field skips the whole screen
                                // update, and the catch only dismisses the dialog.
                                is_collection = data.getInt("is_collection");
                                phone = data.getString("phone");
                                fxUrl = data.getString("share_url");
                                other = new Other();
                                other.id = user_info.getString("id");
                                other.im_id = rongId;
                                other.name = name;
                                other.avatar = avatar;
                                // Each element of imgs is an object whose "img" string is
                                // collected in server order, and that order fixes the grid
                                // positions and the image viewer index.
                                for (int i = 0; i < imgs.length(); i++) {
                                    JSONObject obj = imgs.getJSONObject(i);
                                    String im = obj.getString("img");
                                    imgList.add(im);
                                }
                                // View and list changes happen only on the UI thread, because the
                                // adapter's list must not change while the RecyclerView reads it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity may already be destroyed when the response
                                        // arrives, and then its views and map must not be touched.
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        // Clearing first means a reload from onStart replaces the
                                        // images rather than adding them again.
                                        list.clear();
                                        list.addAll(imgList);
                                        // If either coordinate is missing, both fall back to fixed
                                        // coordinates with a generic country label, so the map
                                        // always has a center and the navigation dialog always has
                                        // a target.
                                        if (lat.equals("") || lng.equals("")) {
                                            mapLat = 39.908823;
                                            mapLng = 116.397470;
                                            mapAddress = "中国";
                                        } else {
                                            mapLat = Double.parseDouble(lat);
                                            mapLng = Double.parseDouble(lng);
                                            mapAddress = address;
                                        }
                                        TencentMap mMap = mapview.getMap(); //获取地图对象
                                        mMap.setCenter(new LatLng(mapLat, mapLng));
                                        mMap.setZoom(18);
                                        // The marker is centered on the point with the 0.5/0.5
                                        // anchor, and its info window is opened at once to show
                                        // the address label.
                                        mMap.addMarker(new MarkerOptions()  //添加点标记
                                                .position(new LatLng(mapLat, mapLng))
                                                .title(mapAddress)
                                                .anchor(0.5f, 0.5f)
                                                .icon(BitmapDescriptorFactory.defaultMarker())
                                                .draggable(true))
                                                .showInfoWindow();
                                        // Glide loads the avatar URL with a circle crop, bound to
                                        // this activity's lifecycle.
                                        Glide.with(AcceptXQActivity.this)
                                                .load(avatar)
                                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                                .into(iv_avatar);
                                        tv_name.setText(name);
                                        tv_time.setText(time);
                                        tv_title.setText(title);
                                        tv_content.setText(content);
                                        tv_money.setText(money + " 元");
                                        tv_address.setText(address);
                                        // Only 1 shows the favourited icon and label; any other
                                        // server value shows the plain state.
                                        if (is_collection == 1) {
                                            iv_collect.setImageResource(R.mipmap.detail_col_act);
                                            tv_collect.setText("已收藏");
                                        } else {
                                            iv_collect.setImageResource(R.mipmap.detail_col);
                                            tv_collect.setText("收藏");
                                        }
                                        // Called after the list refill so the grid redraws with
                                        // the new URLs.
                                        adapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                    }
                                });
                        } catch (JSONException e) {
                            // Parse errors and any other exception are caught so the worker thread
                            // does not crash, but the only visible effect is that the loading
                            // dialog closes.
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
                } else {
                    // Non-200 statuses are reported with the same generic toast used for network
                    // failures.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(AcceptXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts task_id to btnUrl, chosen by type in onCreate. On the success code the button turns
     * into a taken state; the server's message is shown either way.
     */
    private void accept() {  //接单
        loadingDialog.show();
        //创建okhttp对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormBody.Builder mbuilder = new FormBody.Builder();
        mbuilder.add("task_id", task_id);
        // Uses the same bearer token and form layout as getData, so both requests identify the
        // same user and task.
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(btnUrl)
                .post(mbuilder.build()).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(AcceptXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) { //请求数据成功
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            final int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("message");
                            // Unlike getData, this reads "message" before checking the code, so it
                            // can be shown for both success and refusal; a response without it
                            // goes to the JSONException branch.
                            if (code == 10086) {  //请求成功
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the button's look and text change here; taken() is
                                        // not affected, so the next click on ll_btn still follows
                                        // taken().
                                        ll_btn.setBackgroundResource(R.color.details_line);
                                        tv_btn.setText("已接取");
                                        Toast.makeText(AcceptXQActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                // A refused accept leaves the button as it is and only shows the
                                // server's reason.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AcceptXQActivity.this, message, Toast.LENGTH_SHORT).show();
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
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(AcceptXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds the task to favourites. task_classification_id is type + 1 from onClick, so for example
     * a help task (type 2) is sent as 3.
     */
    private void collection(int task_classification_id) {  //添加收藏
        loadingDialog.show();
        //创建okhttp对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormBody.Builder mbuilder = new FormBody.Builder();
        mbuilder.add("task_id", task_id);
        // The classification id is sent as a decimal string form field next to task_id.
        mbuilder.add("task_classification_id", task_classification_id + "");
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.collectionFunction)
                .post(mbuilder.build()).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(AcceptXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) { //请求数据成功
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            final int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("message");
                            // Local state is set to 1 only after the server confirms, which keeps
                            // the flag in line with what the next click sends.
                            if (code == 10086) {  //请求收藏成功
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        is_collection = 1;
                                        iv_collect.setImageResource(R.mipmap.detail_col_act);
                                        tv_collect.setText("已收藏");
                                        Toast.makeText(AcceptXQActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                // On any other code the icon and flag stay as they were, and the
                                // server's message explains why.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AcceptXQActivity.this, message, Toast.LENGTH_SHORT).show();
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
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(AcceptXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirror of collection: same fields and token, but it calls the remove endpoint and resets the
     * flag on success.
     */
    private void cancelCollection(int task_classification_id) { //取消收藏
        loadingDialog.show();
        //创建okhttp对象
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormBody.Builder mbuilder = new FormBody.Builder();
        mbuilder.add("task_id", task_id);
        mbuilder.add("task_classification_id", task_classification_id + "");
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.cancelCollectionFunction)
                .post(mbuilder.build()).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(AcceptXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) { //请求数据成功
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            final int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("message");
                            if (code == 10086) {  //删除收藏成功
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Resetting to 2 makes the next ll_collect click call
                                        // collection again.
                                        is_collection = 2;
                                        iv_collect.setImageResource(R.mipmap.detail_col);
                                        tv_collect.setText("收藏");
                                        Toast.makeText(AcceptXQActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                // A failed removal keeps the favourited state and shows the
                                // server's message.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AcceptXQActivity.this, message, Toast.LENGTH_SHORT).show();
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
                } else {
                    // As in the other requests, a non-200 status is reported as a connection error
                    // and the favourite state stays unchanged.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(AcceptXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
