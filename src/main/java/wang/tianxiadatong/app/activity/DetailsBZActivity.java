/*
 * Shows one task's details, fetched from the server using the "type" and "id" extras. From the
 * screen the user can call, chat with, report and view the poster, share the task, collect or
 * uncollect it, navigate to it, and send an amount to an accept endpoint. onCreate picks the
 * details and accept URLs from type, and onStart runs getData. getData posts task_id, parses the
 * JSON on the OkHttp thread and renders text, images, the map marker and collection state on the
 * UI thread. Fields it fills, such as phone, rongId, fxUrl, is_collection, the map coordinates and
 * other, are read later by the click handlers and dialogs.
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
import wang.tianxiadatong.app.view.EditNumberDialog;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MessageDialog;
import wang.tianxiadatong.app.view.ShareDialog;

/**
 * Implements View.OnClickListener so that one onClick switch on view ids handles the buttons wired
 * in registerListener; only the avatar gets a separate listener.
 */
public class DetailsBZActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Image URLs shown in the grid. The same instance is handed to MyGridAdapter, so getData
     * clears and refills it in place and then notifies the adapter instead of replacing it.
     * Because it is created as an ArrayList and never reassigned, the cast in the grid click
     * handler holds.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Read from the intent in onCreate. Values 0, 1 and 2 choose the details and accept endpoints,
     * and type + 1 is sent as task_classification_id when collecting, so type 0 sends 1.
     */
    private int type = 0;
    /**
     * Posted as task_id by all four requests in this class; it comes from the "id" extra.
     */
    private String task_id = "";
    /**
     * Filled by getData; while it is still empty, confirming the call dialog only closes it.
     */
    private String phone = "";
    /**
     * Collection state from the server. Only 1 is treated and shown as collected; any other value
     * counts as not collected. The collect button uses it to choose between cancelCollection and
     * collection, and those set it to 1 or 2 on success.
     */
    private int is_collection = 2;
    private String rongName = "";
    /**
     * Poster's chat id from user_info.im_id. The message button opens a conversation only when it
     * is non-empty, and the report screen receives it as "id".
     */
    private String rongId = "";
    /**
     * Amount chosen in numberDialog. It is kept in a field so that btnDialog's handler, which runs
     * after a second confirmation, can pass it to accept.
     */
    private int money = 0;

    private LinearLayout ll_jb,ll_map,ll_back, ll_phone, ll_message, ll_collect, ll_share, ll_btn, ll_address;
    private ImageView iv_avatar, iv_collect;
    private RecyclerView rv;
    private TextView tv_address, tv_name, tv_time, tv_title, tv_content, tv_collect;
    private MapView mapview = null;

    /**
     * Share link from share_url. Each share option uses it, and copyContent is rebuilt from it on
     * every tap of the share button.
     */
    private String fxUrl = "";
    private String copyContent = "";
    private ShareDialog shareDialog;
    private EditNumberDialog numberDialog;
    /**
     * Each dialog is built once in initView with its own button handler, and every handler
     * dismisses its dialog after acting.
     */
    private MessageDialog callDialog, btnDialog,mapDialog,goToRecharge;
    private LoadingDialog loadingDialog;
    private MyGridAdapter adapter;
    /**
     * btnUrl is used by accept and apiUrl by getData; both are set in onCreate from type, and a
     * type other than 0, 1 or 2 leaves them null.
     */
    private String btnUrl;
    private String apiUrl;
    /**
     * Navigation target and marker position, set on the UI thread when getData succeeds. Until
     * then they hold 0.0 and null, and mapDialog passes on whatever is stored.
     */
    private double mapLat,mapLng;
    private String mapAddress;

    /**
     * Poster summary passed to ShowOtherInfoActivity when the avatar is tapped; it stays null
     * until getData parses user_info.
     */
    private Other other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsbz);
        // initView must run before registerListener, because registerListener calls
        // setOnClickListener on the views that initView looks up.
        initView();
        mapview = findViewById(R.id.mapview);
        // The MapView gets the saved state when it is created, and the lifecycle overrides below
        // forward resume, pause, stop and destroy to it so the map follows the activity.
        mapview.onCreate(savedInstanceState);
        registerListener();
        type = getIntent().getIntExtra("type", 0);
        task_id = getIntent().getStringExtra("id");
        // Pairs each type with its details endpoint and accept endpoint; a type outside 0 to 2
        // matches no case.
        switch (type) {
            case 0:
                apiUrl = API.Host + API.getBZSJDetailsFunction;
                btnUrl = API.Host + API.acceptBZSJFunction;
                break;
            case 1:
                apiUrl = API.Host + API.getBZXRDetailsFunction;
                btnUrl = API.Host + API.acceptBZXRFunction;
                break;
            case 2:
                apiUrl = API.Host + API.getBZBRDetailsFunction;
                btnUrl = API.Host + API.acceptBZBRFunction;
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate fetches the task again each time the activity
        // becomes visible. For example, coming back from the recharge screen refreshes the
        // collection state and images.
        getData();
    }

    @Override
    protected void onDestroy() {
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
        // The avatar has its own listener instead of a case in the shared switch. It passes other,
        // which only getData sets.
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DetailsBZActivity.this, ShowOtherInfoActivity.class)
                        .putExtra("other", other));
            }
        });
    }

    private void initView() {
        shareDialog = new ShareDialog(this);
        // Share choices arrive as the numbers 1 to 4, and the dialog is dismissed after any
        // choice, including numbers with no case.
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int i) {
                switch (i) {
                    case 1:
                        // Options 1 and 2 build the same web share from fxUrl, the title and
                        // content on screen and a bundled image. They differ only in the last
                        // argument given to shareWeb.
                        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title = tv_title.getText().toString().trim();
                        String content = tv_content.getText().toString().trim();
                        new WechatShareManager(DetailsBZActivity.this)
                                .shareWeb(fxUrl, title, content, bitmap, 0);
                        break;
                    case 2:
                        Bitmap wxbm = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String wxtitle = tv_title.getText().toString().trim();
                        String wxcontent = tv_content.getText().toString().trim();
                        new WechatShareManager(DetailsBZActivity.this).shareWeb(fxUrl, wxtitle, wxcontent, wxbm, 1);
                        break;
                    case 3://复制链接
                        // Option 3 copies copyContent, which onClick fills with the link text just
                        // before it shows this dialog.
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText("Label", copyContent));
                        Toast.makeText(DetailsBZActivity.this, "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:// QQ分享
                        // Option 4 sends the link with a fixed suffix as plain text, addressed
                        // directly to a named component of another app instead of through a
                        // chooser.
                        ComponentName componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(componentName);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, "链接：" + fxUrl + "\n --分享自天下大同App");
                        startActivity(intent);
                        break;
                }
                shareDialog.dismiss();
            }
        });
        ll_jb = findViewById(R.id.ll_jb);
        ll_map = findViewById(R.id.ll_map);
        iv_collect = findViewById(R.id.iv_collect);
        tv_collect = findViewById(R.id.tv_collect);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_address = findViewById(R.id.tv_address);
        tv_name = findViewById(R.id.tv_name);
        tv_time = findViewById(R.id.tv_time);
        tv_title = findViewById(R.id.tv_title);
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
            public void onClick(boolean b) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. An empty phone, as before the data loads, skips this step.
                if (b && !phone.equals("")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
                callDialog.dismiss();
            }
        });
        btnDialog = new MessageDialog(this, R.style.dialog);
        btnDialog.setMessage("确认感谢？");
        // Second step of sending an amount: numberDialog stores money and then shows this dialog,
        // and only a confirm here calls accept.
        btnDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean b) {
                if (b) {
                    accept(money);
                }
                btnDialog.dismiss();
            }
        });
        numberDialog = new EditNumberDialog(this, R.style.dialog);
        numberDialog.setOnNumberDialogClickListener(new EditNumberDialog.onNumberDialogClickListener() {
            @Override
            public void onClick(boolean isConfirm, int number) {
                // The number is stored in money before btnDialog opens, because btnDialog's
                // handler reads the field rather than receiving the value.
                if (isConfirm) {
                    money = number;
                    btnDialog.show();
                }
                numberDialog.dismiss();
            }
        });
        rv = findViewById(R.id.rv);
        ll_back = findViewById(R.id.ll_back);
        // The three-column image grid has nested scrolling turned off, so it does not take part in
        // nested scrolling with a parent.
        rv.setNestedScrollingEnabled(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        adapter = new MyGridAdapter(this, list);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(adapter);


        // Tapping a cell opens the image viewer at that index and hands it the whole URL list.
        adapter.setOnItemClickListener(new MyGridAdapter.OnItemClickListener() {
            @Override
            public void onItem(int index) {
                Intent intent = new Intent(DetailsBZActivity.this, ShowImageActivity.class);
                intent.putExtra("index",index);
                intent.putStringArrayListExtra("images",(ArrayList<String>) list);
                startActivity(intent);
            }
        });
        loadingDialog = new LoadingDialog(this, R.style.dialog);

        mapDialog = new MessageDialog(this, R.style.dialog);
        mapDialog.setMessage("是否前往导航？");
        mapDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean b) {
                // Checks for navigation apps through MapUtil in a fixed order and opens the first
                // one installed; if none is found it shows a toast. Each call gets zeros and null
                // for its first three values, followed by the stored destination.
                if (b){
                    if (MapUtil.isTencentMapInstalled()) {
                        MapUtil.openTencentMap(DetailsBZActivity.this,0,0,null,mapLat,mapLng,mapAddress);

                    } else if (MapUtil.isGdMapInstalled()) {
                        MapUtil.openGaoDeNavi(DetailsBZActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);

                    } else if (MapUtil.isBaiduMapInstalled()) {
                        MapUtil.openBaiDuNavi(DetailsBZActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);

                    } else {
                        Toast.makeText(DetailsBZActivity.this, "未检测到安装有地图软件", Toast.LENGTH_SHORT).show();
                    }
                }
                mapDialog.dismiss();
            }
        });
        //余额去充值
        goToRecharge = new MessageDialog(this, R.style.dialog);
        // accept shows this dialog when the server answers code 12011. Confirming opens
        // RechargeActivity, and when the user comes back, onStart fetches the task again.
        goToRecharge.setMessage("余额不足，是否前往充值？");
        goToRecharge.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean b) {
                if (b) {
                    startActivity(new Intent(DetailsBZActivity.this, RechargeActivity.class));
                }
                goToRecharge.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_phone:
                callDialog.show();
                break;
            case R.id.ll_message:
                // Chat opens only after getData has filled rongId, as a single conversation with
                // that id.
                if (!rongId.equals("")) {
                    Intent intent = new Intent(DetailsBZActivity.this, ConversationActivity.class);
                    Conversation conversation = new Conversation(Conversation.ConversationType.Single, rongId, 0);
                    intent.putExtra("conversation", conversation);
                    startActivity(intent);

                }
                break;
            case R.id.ll_collect:
                // type + 1 is the classification id the collection endpoints take; for example
                // type 2 sends 3. Each tap sends one request, and is_collection only changes when
                // the server reports success.
                if (is_collection == 1) {
                    cancelCollection(type + 1);
                } else {
                    collection(type + 1);
                }
                break;
            case R.id.ll_share:
                // copyContent is rebuilt here so that the copy option uses the fxUrl loaded most
                // recently.
                copyContent = "链接：" + fxUrl + "\n --分享自天下大同App";
                shareDialog.show();
                break;
            case R.id.ll_btn:
                // Starts the two-dialog flow that ends in accept: first the amount, then a
                // confirmation.
                numberDialog.show();
                break;
            case R.id.ll_jb:
                startActivity(new Intent(DetailsBZActivity.this, ReportActivity.class)
                        .putExtra("id", rongId));
                break;
            case R.id.ll_map:
                mapDialog.show();
                break;

        }
    }

    /**
     * Posts task_id to apiUrl with the stored bearer token, parses the reply on the OkHttp
     * callback thread and hands rendering to the UI thread. Only a body code of 10086 fills the
     * screen; any other code just closes the loading dialog. JSON and other exceptions also close
     * it without a message, while transport failures and non-200 statuses add a network error
     * toast.
     */
    private void getData() {

        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " +
                        PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(apiUrl)
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the request off the main thread, so every view change in the callbacks goes
        // through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DetailsBZActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            // body().string() consumes the whole body in one read, which is why it
                            // is parsed into one JSONObject here.
                            JSONObject object = new JSONObject(response.body().string());
                            int code = object.getInt("code");
                            if (code == 10086) {
                                final List<String> imgList = new ArrayList<>();
                                // A missing key read with getString, getInt, getJSONObject or
                                // getJSONArray throws JSONException and ends in the catch below
                                // without rendering anything. Only latitude and longitude are
                                // checked for null.
                                JSONObject data = object.getJSONObject("data");
                                JSONArray imgArray = data.getJSONArray("imgs");
                                JSONObject userObject = data.getJSONObject("user_info");
                                String name = userObject.getString("name");
                                String avatar = userObject.getString("portrait");
                                // rongId, rongName, is_collection, fxUrl and phone are assigned
                                // here on the callback thread, before the UI update is posted.
                                rongId = userObject.getString("im_id");
                                rongName  = userObject.getString("name");
                                String time = data.getString("time");
                                String title = data.getString("title");
                                String content = data.getString("content");
                                // A JSON null coordinate becomes an empty string, which the UI
                                // step treats as missing and replaces with a fixed position.
                                String lat = data.isNull("latitude") ? "" : data.getString("latitude");
                                String lng = data.isNull("longitude") ? "" : data.getString("longitude");
                                String address = data.getString("address");
                                is_collection = data.getInt("is_collection");
                                fxUrl = data.getString("share_url");
                                phone = data.getString("phone");

                                // other is rebuilt on each successful load with the poster's id,
                                // chat id, name and avatar for the profile screen.
                                other = new Other();
                                other.id = userObject.getString("id");
                                other.im_id = rongId;
                                other.name = name;
                                other.avatar = avatar;

                                // Each element of imgs must be an object holding an img string.
                                // URLs are gathered into a local list first and copied into list
                                // on the UI thread, so the adapter's data only changes there.
                                for (int i = 0; i < imgArray.length(); i++) {
                                    JSONObject imgObject = imgArray.getJSONObject(i);
                                    String img = imgObject.getString("img");
                                    imgList.add(img);
                                }
                                DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the activity was destroyed while the request was in
                                        // flight, the views and list are left untouched.
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        list.clear();
                                        list.addAll(imgList);
                                        // If either coordinate is empty, both fall back to a fixed
                                        // point with a fixed address text. Otherwise the strings
                                        // are parsed as doubles and the server's address is used.
                                        // For example, latitude "30.5" with an empty longitude
                                        // still uses the fallback.
                                        if (lat.equals("")||lng.equals("")){
                                            mapLat = 39.908823;
                                            mapLng =116.397470;
                                            mapAddress = "中国";
                                        }else {
                                            mapLat = Double.parseDouble(lat);
                                            mapLng = Double.parseDouble(lng);
                                            mapAddress = address;
                                        }
                                        // Centers the map on the point at zoom level 18 and adds a
                                        // marker titled with the address, anchored at its center,
                                        // with its info window shown.
                                        TencentMap tencentMap = mapview.getMap();//获取地图对象
                                        tencentMap.setCenter(new LatLng(mapLat,mapLng));
                                        tencentMap.setZoom(18);   //缩放级别
                                        tencentMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(mapLat,mapLng))
                                                .title(mapAddress)
                                                .anchor(0.5f, 0.5f)
                                                .icon(BitmapDescriptorFactory.defaultMarker())
                                                .draggable(true)).showInfoWindow();
                                        // The poster's avatar is loaded with Glide and cropped to
                                        // a circle.
                                        Glide.with(DetailsBZActivity.this)
                                                .load(avatar)
                                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                                .into(iv_avatar);
                                        tv_name.setText(name);
                                        tv_time.setText(time);
                                        tv_title.setText(title);
                                        tv_content.setText(content);
                                        tv_address.setText(address);
                                        // The button shows the collected look only for 1, the same
                                        // test onClick uses to choose cancelCollection.
                                        if (is_collection == 1) {
                                            iv_collect.setImageResource(R.mipmap.detail_col_act);
                                            tv_collect.setText("已收藏");
                                        } else {
                                            iv_collect.setImageResource(R.mipmap.detail_col);
                                            tv_collect.setText("收藏");
                                        }
                                        // Redraws the grid after list was refilled in place, then
                                        // closes the loading dialog last.
                                        adapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                    }
                                });

                            } else {
                                // Any code other than 10086 closes the loader without a message.
                                DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                       loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Malformed or incomplete JSON closes the loader without a toast.
                            e.printStackTrace();
                            DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                   loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            // Any other exception, such as a failure while reading the body, is
                            // handled the same way.
                            e.printStackTrace();
                            DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();

                                }
                            });
                        }
                    }
                } else {
                    // A non-200 status is reported to the user the same way as a transport
                    // failure.
                    DetailsBZActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           loadingDialog.dismiss();
                            Toast.makeText(DetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            }
        });
    }

    /**
     * Posts task_id and the amount as a decimal string to btnUrl; for example, money 50 is sent as
     * "50". Code 12011 closes the loader and opens goToRecharge. Every other code, including
     * 10086, shows the server's message, and the loader is closed in every branch.
     */
    private void accept(int money) {
        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        builder.add("money", money + "");
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " +
                        PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(btnUrl)
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DetailsBZActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            int code = object.getInt("code");
                            // message is read before the code is checked, so a reply without it
                            // goes to the JSONException path even when the code is 10086.
                            String message = object.getString("message");
                            if (code == 10086) {
                                DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsBZActivity.this, message,
                                                Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });

                            } else if(code ==12011){
                                DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        goToRecharge.show();
                                    }
                                });
                            }else{
                                DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsBZActivity.this, message,
                                                Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();

                                }
                            });
                        }
                    }
                } else {
                    DetailsBZActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            }
        });
    }

    /**
     * Posts task_id and task_classification_id to the collection endpoint. On 10086 it sets
     * is_collection to 1 and switches the button to the collected icon and label. The server
     * message is shown whether or not the code is 10086, and the UI only changes after the server
     * confirms.
     */
    private void collection(int task_classification_id) {
        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        builder.add("task_classification_id", task_classification_id + "");
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " +
                        PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.collectionFunction)
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DetailsBZActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            int code = object.getInt("code");
                            String message = object.getString("message");
                            if (code == 10086) {
                                DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Setting the field as well as the icon makes the next tap
                                        // on the collect button call cancelCollection.
                                        is_collection = 1;
                                        iv_collect.setImageResource(R.mipmap.detail_col_act);
                                        tv_collect.setText("已收藏");
                                        Toast.makeText(DetailsBZActivity.this, message,
                                                Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });

                            } else {
                                DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsBZActivity.this, message,
                                                Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    DetailsBZActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            }
        });
    }

    /**
     * Counterpart of collection against the cancel endpoint, with the same request fields and the
     * same error handling. On 10086 it restores the plain icon and label.
     */
    private void cancelCollection(int task_classification_id) {
        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        builder.add("task_classification_id", task_classification_id + "");
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " +
                        PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.cancelCollectionFunction)
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DetailsBZActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            int code = object.getInt("code");
                            String message = object.getString("message");
                            if (code == 10086) {
                                DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 2 is the value the field starts with and is not 1, so
                                        // onClick sends the next tap to collection.
                                        is_collection = 2;
                                        iv_collect.setImageResource(R.mipmap.detail_col);
                                        tv_collect.setText("收藏");
                                        Toast.makeText(DetailsBZActivity.this, message,
                                                Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });

                            } else {
                                DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsBZActivity.this, message,
                                                Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            DetailsBZActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    DetailsBZActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            }
        });
    }
}
