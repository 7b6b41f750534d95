/*
 * Shows the details of one task, fetched by its task_id, and lets the user act on it. onCreate
 * reads the task_id extra and wires views, dialogs and click handlers. Each onStart posts task_id
 * to the details endpoint, and the background callback fills fields such as phone, rongId, fxUrl,
 * other and is_collection before it hands the views, the image grid and the map to the UI thread.
 * Click handlers read those fields, so dial, message, share and report act on empty values until a
 * load succeeds. Collect and uncollect post to their own endpoints and flip is_collection only on
 * success, and the embedded MapView gets each Activity lifecycle call forwarded to it.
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
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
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
 * Activity for the layout activity_detailsgeq; it implements OnClickListener so that one switch in
 * onClick serves most of the clickable rows.
 */
public class AcceptGEQActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Image URLs shown by the grid. The adapter is built with this same list object, so getData
     * refills it in place with clear and addAll and must not reassign the field, or the grid would
     * keep showing the old list.
     */
    private List<String> list = new ArrayList<>();
    private LinearLayout ll_back;
    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_money;
    private TextView tv_address;
    private RecyclerView rv;
    private MyGridAdapter adapter;
    private LinearLayout ll_jb;
    private LinearLayout ll_btn;
    private TextView tv_btn;
    private LoadingDialog loadingDialog;
    private int type = 0;
    /**
     * Read from the intent in onCreate, which runs before the first onStart, and posted as task_id
     * by every request in this class.
     */
    private String task_id = "";
    private LinearLayout ll_phone;
    private LinearLayout ll_message;
    private LinearLayout ll_collect;
    private LinearLayout ll_share;
    private ImageView iv_collect;
    private TextView tv_collect;
    /**
     * Filled from the details response; while it is still empty, confirming the dial dialog only
     * closes the dialog.
     */
    private String phone = "";
    private MessageDialog callDialog;
    /**
     * 1 means collected. Any other value, including the starting 2, makes the collect row call
     * collection. It is set from the details response and switched to 1 or 2 by the collect and
     * uncollect callbacks.
     */
    private int is_collection = 2;
    private String rongName = "";
    /**
     * Chat id of the task's user, read from user_info.im_id. Opening a conversation needs it
     * non-empty, and the report screen receives it as its id extra.
     */
    private String rongId = "";
    private MessageDialog btnDialog;
    private ShareDialog shareDialog;
    private LinearLayout ll_address;
    private MapView mapview = null;
    /**
     * share_url from the details response; every share option uses it, and it stays empty until a
     * load succeeds.
     */
    private String fxUrl = "";
    /**
     * Rebuilt from fxUrl each time the share row is tapped; share option 3 copies it to the
     * clipboard.
     */
    private String copyContent = "";
    /**
     * Profile of the task's user that the avatar tap passes to ShowOtherInfoActivity; it stays
     * null until a details load succeeds.
     */
    private Other other;

    /**
     * Point shown on the map and handed to navigation. getData sets it on the UI thread, either
     * from the response or from the fixed fallback.
     */
    private double mapLat;
    private double mapLng;
    private String mapAddress;
    private MessageDialog mapDialog;
    private LinearLayout ll_map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there looks up views
        // in it.
        setContentView(R.layout.activity_detailsgeq);
        initView();
        // Set after initView, which is where tv_btn is assigned.
        tv_btn.setText("任务凭证");
        mapview = findViewById(R.id.mapview);
        // The map view needs the Activity lifecycle forwarded to it. savedInstanceState goes to
        // its onCreate here, and the lifecycle overrides below forward pause, resume, stop and
        // destroy.
        mapview.onCreate(savedInstanceState);
        registerListener();
        // task_id is read here, after the views are wired but before onStart, so the first getData
        // already posts it.
        task_id = getIntent().getStringExtra("task_id");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen from another one reloads the details
        // and redraws them.
        getData();
    }

    @Override
    protected void onDestroy() {
        // The map view is torn down before the Activity's own onDestroy runs.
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
     * Routes the rows to this class's onClick; the avatar gets its own listener instead. It runs
     * after initView because it uses the views that initView finds.
     */
    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_jb.setOnClickListener(this);
        ll_map.setOnClickListener(this);

        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // other is filled by getData, so a tap before the first successful load passes
                // null as the extra.
                startActivity(new Intent(AcceptGEQActivity.this,ShowOtherInfoActivity.class).putExtra("other",other));
            }
        });
    }

    /**
     * Looks up every view and builds the share, dial, accept and navigation dialogs and the image
     * grid once per Activity.
     */
    private void initView() {
        shareDialog = new ShareDialog(this);
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int type) {
                if (type == 1) {//微信朋友
                    // Both link shares use the title and content currently on screen and the
                    // bundled share image as thumbnail, so they send whatever the views hold at
                    // the time of the tap.
                    Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                    String title = tv_title.getText().toString().trim();
                    String content = tv_content.getText().toString().trim();
                    new WechatShareManager(AcceptGEQActivity.this).shareWeb(fxUrl, title, content, bitmap, 0);
                } else if (type == 2) {//微信朋友圈
                    Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                    String title = tv_title.getText().toString().trim();
                    String content = tv_content.getText().toString().trim();
                    new WechatShareManager(AcceptGEQActivity.this).shareWeb(fxUrl, title, content, bitmap, 1);
                } else if (type == 3) {//复制链接
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    ClipData clip = ClipData.newPlainText("Label", copyContent);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(AcceptGEQActivity.this, "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                } else if (type == 4) {//QQ
                    // The intent is explicit: package and activity are named, so startActivity
                    // resolves only to that component and no app chooser appears.
                    ComponentName componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setComponent(componentName);
                    intent.setType("text/plain");
                    // Same text that onClick builds into copyContent: the fxUrl line plus the
                    // fixed sign-off.
                    intent.putExtra(Intent.EXTRA_TEXT, "链接：" + fxUrl + "\n --分享自天下大同App");
                    AcceptGEQActivity.this.startActivity(intent);
                }
                shareDialog.dismiss();
            }
        });
        ll_map = findViewById(R.id.ll_map);
        ll_jb = findViewById(R.id.ll_jb);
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
        // Confirming opens the dialer with tel: plus phone filled in; ACTION_DIAL does not place
        // the call itself. Both buttons dismiss the dialog.
        callDialog = new MessageDialog(this, R.style.dialog);
        callDialog.setMessage("是否要拨打电话？");
        callDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isFinish) {
                if (isFinish) {
                    // phone is empty until the details load, so a confirm before then only closes
                    // the dialog.
                    if (!phone.equals("")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri data = Uri.parse("tel:" + phone);
                        intent.setData(data);
                        startActivity(intent);
                    }
                }
                callDialog.dismiss();
            }
        });
        // Confirming posts accept(); cancelling only dismisses.
        btnDialog = new MessageDialog(this, R.style.dialog);
        btnDialog.setMessage("确认接单？");
        btnDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isFinish) {
                if (isFinish) {
                    accept();
                }
                btnDialog.dismiss();
            }
        });
        rv = findViewById(R.id.rv);
        ll_back = findViewById(R.id.ll_back);

        // Nested scrolling is turned off so the grid scrolls with its parent rather than on its
        // own.
        rv.setNestedScrollingEnabled(false);
        // Three columns; for example 7 images lay out as rows of 3, 3 and 1.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        adapter = new MyGridAdapter(this, list);
        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);
        // A tap on a thumbnail opens the full-screen viewer for the whole list.
        adapter.setOnItemClickListener(new MyGridAdapter.OnItemClickListener() {
            @Override
            public void onItem(int pos) {
                Intent intent = new Intent(AcceptGEQActivity.this, ShowImageActivity.class);
                intent.putExtra("index", pos);
                // The cast holds because list is created as an ArrayList. ShowImageActivity
                // receives every URL and opens at the tapped index pos.
                intent.putStringArrayListExtra("images", (ArrayList<String>) list);
                startActivity(intent);
            }
        });
        loadingDialog = new LoadingDialog(this, R.style.dialog);

        mapDialog = new MessageDialog(this,R.style.dialog);
        mapDialog.setMessage("是否前往导航？");
        mapDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isFinish) {
                if (isFinish){

                    // Map apps are checked in a fixed order and only the first installed one
                    // opens. The start is passed as 0, 0 and null, and the destination as mapLat,
                    // mapLng and mapAddress. If none is installed, a toast says so.
                    if (MapUtil.isTencentMapInstalled()) {
                        MapUtil.openTencentMap(AcceptGEQActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);
                    } else if (MapUtil.isGdMapInstalled()) {
                        MapUtil.openGaoDeNavi(AcceptGEQActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);
                    } else if (MapUtil.isBaiduMapInstalled()) {
                        MapUtil.openBaiDuNavi(AcceptGEQActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);
                    } else {
                        Toast.makeText(AcceptGEQActivity.this, "未检测到安装有地图软件", Toast.LENGTH_SHORT).show();
                    }
                }
                mapDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped row; ids without a case do nothing.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_map:
                mapDialog.show();
                break;
            case R.id.ll_jb:
                // rongId is empty until the details load, so a report opened earlier receives an
                // empty id.
                startActivity(new Intent(this, ReportActivity.class)
                        .putExtra("id", rongId));
                break;
            case R.id.ll_btn:
                // The voucher screen gets type "7", this task as tid and fromPublish false.
                startActivity(new Intent().setClass(this, VoucherActivity.class).putExtra("type", "7").putExtra("tid", task_id).putExtra("fromPublish", false));
                break;
            case R.id.ll_phone:
                callDialog.show();
                break;
            case R.id.ll_collect:
                // Example: with is_collection 1 a tap posts cancelCollection(7), and success sets
                // it to 2; the next tap then posts collection(7). The flag changes only when the
                // server reports success, so a failed call leaves the row as it was.
                if (is_collection == 1) {
                    cancelCollection(7);
                } else {
                    collection(7);
                }
                break;
            case R.id.ll_message:
                // Opens a single chat with the user's im_id; before a load rongId is empty and the
                // tap is ignored.
                if (!rongId.equals("")) {
                    Intent intent = new Intent(AcceptGEQActivity.this, ConversationActivity.class);
                    Conversation conversation = new Conversation(Conversation.ConversationType.Single,
                            this.rongId, 0);
                    intent.putExtra("conversation", conversation);
                    startActivity(intent);
                }
                break;
            case R.id.ll_share:
                // Built here from the latest fxUrl, so the copy option uses the URL from the most
                // recent successful getData.
                copyContent = "链接：" + fxUrl + "\n --分享自天下大同App";
                shareDialog.show();
                break;
        }
    }

    /**
     * Posts task_id with the stored bearer token to the details endpoint, parses the reply on the
     * OkHttp callback thread and applies it to the views on the UI thread.
     */
    private void getData() {
        // Every path of the callback below dismisses this dialog, including a parse error and a
        // non-200 status, unless the screen was left by then.
        loadingDialog.show();
        // Each request in this class builds its own OkHttpClient, and enqueue runs the call off
        // the main thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        final Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getGNQDetailsFunction)
                .post(builder.build())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back off the main thread, so every view and dialog change is posted
                // with runOnUiThread.
                AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(AcceptGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-200 reply goes to the else branch, which closes the response and shows the
                // network error toast. For a 200 reply, body().string() reads the whole body and
                // closes it.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jo = new JSONObject(response.body().string());
                            int code = jo.getInt("code");
                            // Only code 10086 counts as success; any other code just dismisses the
                            // loading dialog and shows no message.
                            if (code == 10086) {
                                // The images are read into a new list, which replaces the grid's
                                // list on the UI thread, so a reload from onStart replaces the
                                // images instead of adding a second copy of them.
                                final List<String> imgList = new ArrayList<>();
                                JSONObject data = jo.getJSONObject("data");
                                JSONArray imgs = data.getJSONArray("imgs");
                                JSONObject user_info = data.getJSONObject("user_info");
                                final String name = user_info.getString("name");
                                final String avatar = user_info.getString("portrait");
                                // rongId, rongName, is_collection, phone, fxUrl and other are set
                                // here on the callback thread, not inside the UI runnable, and
                                // before the image loop runs.
                                rongId = user_info.getString("im_id");
                                rongName = user_info.getString("name");
                                final String time = data.getString("created_at");
                                final String title = data.getString("title");
                                final String content = data.getString("content");
                                final String money = data.getString("money");
                                // Unlike the other getString calls, these two do not throw when
                                // the key is missing or null.
                                final String lat = data.isNull("latitude") ? "" : data.getString("latitude");
                                final String lng = data.isNull("longitude") ? "" : data.getString("longitude");
                                // address and the other plain getString or getInt reads throw
                                // JSONException when their key is missing, which lands in the
                                // catch below and only dismisses the loading dialog.
                                final String address = data.getString("address");
                                final String price = data.getString("price");
                                is_collection = data.getInt("is_collection");
                                phone = data.getString("phone");
                                fxUrl = data.getString("share_url");
                                other = new Other();
                                other.id = user_info.getString("id");
                                other.im_id = rongId;
                                other.name = name;
                                other.avatar = avatar;

                                // Each imgs element is an object whose img field holds a URL; for
                                // example [{img:a},{img:b}] yields [a, b] in that order.
                                for (int i = 0; i < imgs.length(); i++) {
                                    JSONObject jsonObject = imgs.getJSONObject(i);
                                    String img = jsonObject.getString("img");
                                    imgList.add(img);
                                }
                                AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the Activity was destroyed while the request ran, the
                                        // runnable stops here and touches no views.
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        list.clear();
                                        list.addAll(imgList);
                                        // An empty latitude or longitude (a null or missing one is
                                        // read as empty) falls back to fixed coordinates with the
                                        // address "中国". Otherwise parseDouble needs both strings to
                                        // be decimal numbers.
                                        if (!lat.equals("") && !lng.equals("")) {
                                            // Example: lat "31.2" and lng "121.5" give mapLat
                                            // 31.2, mapLng 121.5 and the response address. An
                                            // empty lat or lng takes the fixed pair below instead.
                                            mapLat = Double.parseDouble(lat);
                                            mapLng = Double.parseDouble(lng);
                                            mapAddress = address;
                                        } else {
                                            mapLat = 39.908823;
                                            mapLng = 116.397470;
                                            mapAddress = "中国";
                                        }
                                        // The map is centered on the point at zoom level 18 on
                                        // each successful load.
                                        TencentMap tencentMap = mapview.getMap();
                                        tencentMap.setCenter(new LatLng(mapLat, mapLng));
                                        tencentMap.setZoom(18);
                                        // Whenever a camera move finishes, the map animates back
                                        // to the task point, so a drag away from it is undone once
                                        // the drag ends.
                                        tencentMap.setOnMapCameraChangeListener(new TencentMap.OnMapCameraChangeListener() {
                                            @Override
                                            public void onCameraChange(CameraPosition cameraPosition) {

                                            }

                                            @Override
                                            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                                                tencentMap.animateTo(new LatLng(mapLat, mapLng));
                                            }
                                        });

                                        // Each successful load adds a marker at the point with
                                        // mapAddress as its title. Dragging the marker does not
                                        // change mapLat or mapLng, so the camera listener and
                                        // navigation still use the loaded point.
                                        Marker marker = tencentMap.addMarker(new MarkerOptions().position(new LatLng(mapLat, mapLng))//图标的经纬度
                                                .title(mapAddress)//标题
                                                .anchor(0.5f, 0.5f)//锚点
                                                .icon(BitmapDescriptorFactory.defaultMarker()) //默认图标
                                                .draggable(true));//是否可拖动
                                        marker.showInfoWindow();

                                        // Tapping the marker opens the same navigation dialog as
                                        // the map row.
                                        tencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
                                            @Override
                                            public boolean onMarkerClick(Marker marker) {
                                                mapDialog.show();
                                                return false;
                                            }
                                        });

                                        // Glide loads the avatar URL and crops it to a circle into
                                        // iv_avatar.
                                        Glide.with(AcceptGEQActivity.this).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_avatar);
                                        tv_name.setText(name);
                                        tv_time.setText(time);
                                        tv_title.setText(title);
                                        tv_content.setText(content);
                                        // Reward and price are shown together on two lines of one
                                        // view.
                                        tv_money.setText("提供线索奖：￥" + money + "\n感恩：" + price);
                                        tv_address.setText(address);
                                        // The same 1-versus-other mapping that onClick and the
                                        // collect callbacks use to choose the icon and label.
                                        if (is_collection == 1) {
                                            iv_collect.setImageResource(R.mipmap.detail_col_act);
                                            tv_collect.setText("已收藏");
                                        } else {
                                            iv_collect.setImageResource(R.mipmap.detail_col);
                                            tv_collect.setText("收藏");
                                        }
                                        // Redraws the grid after the list was refilled above, then
                                        // closes the loading dialog.
                                        adapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing required key ends here, and the screen
                            // keeps whatever it showed before.
                            e.printStackTrace();
                            AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    // Only this branch closes the response explicitly; the 200 branch closes it by
                    // reading the body.
                    response.close();
                    AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(AcceptGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts task_id to the accept endpoint. Code 10086 greys the button and relabels it; any other
     * code only shows the server's message. Either way the loading dialog closes.
     */
    private void accept() {
        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        final Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.acceptGEQFunction)
                .post(builder.build())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(AcceptGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jo = new JSONObject(response.body().string());
                            int code = jo.getInt("code");
                            // message is read before the code check, so a reply without a message
                            // key ends in the JSONException catch even when the code is 10086.
                            final String message = jo.getString("message");
                            if (code == 10086) {
                                AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the look changes; ll_btn still opens the voucher
                                        // screen on the next tap.
                                        ll_btn.setBackgroundResource(R.color.details_line);
                                        tv_btn.setText("已接取");
                                        Toast.makeText(AcceptGEQActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AcceptGEQActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Parse failures only close the loading dialog and show no message, so
                            // the button keeps its old label.
                            e.printStackTrace();
                            AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    // A non-200 status shows the same toast as a network failure.
                    response.close();
                    AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(AcceptGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * Posts task_id, with tc_id as task_classification_id, to mark this task collected; tc_id 7
     * becomes "7" through string concatenation.
     */
    private void collection(int tc_id) {
        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        builder.add("task_classification_id", tc_id + "");
        final Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.collectionFunction)
                .post(builder.build())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(AcceptGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jo = new JSONObject(response.body().string());
                            int code = jo.getInt("code");
                            // Read before the code check, like the other action calls, so a reply
                            // without message lands in the catch.
                            final String message = jo.getString("message");
                            if (code == 10086) {
                                AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set only on success, so the flag, the icon and the label
                                        // all follow the server's answer together.
                                        is_collection = 1;
                                        iv_collect.setImageResource(R.mipmap.detail_col_act);
                                        tv_collect.setText("已收藏");
                                        Toast.makeText(AcceptGEQActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });

                            } else {
                                // Any non-success code keeps is_collection unchanged and only
                                // shows the server's message.
                                AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AcceptGEQActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Parse failures leave the flag and the icon as they were and only
                            // close the loading dialog.
                            e.printStackTrace();
                            AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    response.close();
                    AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(AcceptGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * Mirrors collection against the cancel endpoint with the same two form fields. Success sets
     * is_collection back to 2, the value that makes the next tap collect again.
     */
    private void cancelCollection(int tc_id) {
        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        builder.add("task_classification_id", tc_id + "");
        final Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.cancelCollectionFunction)
                .post(builder.build())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(AcceptGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jo = new JSONObject(response.body().string());
                            int code = jo.getInt("code");
                            final String message = jo.getString("message");
                            if (code == 10086) {
                                AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reset to 2 rather than 0, matching the starting value
                                        // that onClick treats as not collected.
                                        is_collection = 2;
                                        iv_collect.setImageResource(R.mipmap.detail_col);
                                        tv_collect.setText("收藏");
                                        Toast.makeText(AcceptGEQActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                // On failure codes the flag stays 1, so the next tap posts
                                // cancelCollection again.
                                AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AcceptGEQActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    // A non-200 status leaves the collected state unchanged and shows the network
                    // error toast.
                    response.close();
                    AcceptGEQActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(AcceptGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
