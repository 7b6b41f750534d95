/*
 * Shows one task's details, lets the user act on it, and sends each action to the server over
 * OkHttp. onCreate finds the views, builds the dialogs and wires the listeners; onStart calls
 * getData, which POSTs task_id and fills the texts, image grid, map marker and the collect state.
 * The click handlers open dialogs whose confirm buttons dial a number, accept the task or start
 * navigation, or they call collection/cancelCollection to toggle the favourite. Fields such as
 * phone, rongId, other, fxUrl and is_collection start empty or at a default and are only usable
 * after getData's response is parsed. Every request runs on an OkHttp thread and posts its UI
 * changes back through runOnUiThread.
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
 * Handles all of its own tappable rows through one onClick switch on the view id; the avatar and
 * the dialogs have their own anonymous listeners.
 */
public class DetailsGEQActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once in initView; its index callback reads fxUrl and copyContent, so it is meant to be
     * shown only through the share row.
     */
    private ShareDialog shareDialog;
    /**
     * Backing list shared with MyGridAdapter and also passed to the image viewer, so getData
     * refills it in place instead of replacing the reference.
     */
    private List<String> list = new ArrayList<>();
    private MyGridAdapter adapter;
    private LinearLayout ll_back, ll_map, ll_jb;
    private RecyclerView rv;
    private LinearLayout ll_phone, ll_message, ll_btn, ll_collect, ll_share, ll_address;
    private TextView tv_name, tv_time, tv_title, tv_money, tv_address, tv_collect, tv_content;
    private ImageView iv_avatar, iv_collect;
    private int type = 0;
    private String task_id = "";
    private String phone = "";
    private int is_collection = 2;//1收藏 2未收藏
    private MessageDialog callDialog;
    private LoadingDialog loadingDialog;
    private String rongName = "";
    private String rongId = "";
    private MessageDialog btnDialog;
    private MapView mapview = null;
    private MessageDialog mapDialog;
    /**
     * Map target used by the marker, the camera snap-back and the navigation dialog; getData sets
     * it to either the server coordinates or a fixed fallback.
     */
    private double mapLat;
    private double mapLng;
    private String mapAddress;
    /**
     * Poster profile built from user_info in getData; it stays null until the first successful
     * load, and the avatar click passes it as it is.
     */
    private Other other;
    /**
     * Share link from the response's share_url; the share options and the copy text build on it,
     * so it stays empty until data has loaded.
     */
    private String fxUrl = "";
    /**
     * Text put on the clipboard by share option 3; it is rebuilt from fxUrl each time the share
     * row is tapped.
     */
    private String copyContent = "";
    private TextView tv_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsgeq);
        // initView must run before registerListener, because the listeners are set on views that
        // initView looks up.
        initView();

        mapview = findViewById(R.id.mapview);
        // The MapView has to get the Activity lifecycle calls, starting with onCreate and the
        // saved state, or the map does not draw; the overrides below forward the rest.
        mapview.onCreate(savedInstanceState);
        registerListener();

        // Read only after setup, since nothing uses task_id until getData runs from onStart.
        task_id = getIntent().getStringExtra("task_id");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The task is fetched in onStart rather than onCreate, so it is loaded again each time the
        // screen comes back from being stopped, for example after a conversation or the report
        // screen.
        getData();//获取数据
    }

    @Override
    protected void onDestroy() {
        // The map is torn down before the Activity's own onDestroy, following the same forwarding
        // pattern as the other lifecycle methods.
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
     * Every row listed here goes to this Activity's onClick; the avatar gets its own listener
     * because it has to send the other object.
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
                // Sends whatever other holds at tap time, which is null if getData has not
                // finished parsing a response yet.
                startActivity(new Intent(DetailsGEQActivity.this, ShowOtherInfoActivity.class).
                        putExtra("other", other));
            }
        });
    }

    /**
     * Looks up the views and builds four dialogs and the image grid. Each dialog's button callback
     * dismisses the dialog itself after acting, whatever the confirm value is.
     */
    private void initView() {
        shareDialog = new ShareDialog(this);
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int index) {
                // Options 1 and 2 differ only in the last shareWeb argument, 0 or 1; both share
                // fxUrl with the current title, the content text and the bundled share bitmap. Any
                // other index just closes the dialog.
                switch (index) {
                    case 1:
                        // The bitmap comes from a resource drawable cast to BitmapDrawable, which
                        // holds only while R.mipmap.share is a plain bitmap image.
                        Bitmap sharebitmap = ((BitmapDrawable) DetailsGEQActivity.this.getResources()
                                .getDrawable(R.mipmap.share)).getBitmap();
                        // Title and message are read from the on-screen TextViews, so before
                        // getData fills them the share carries whatever text the layout starts
                        // with.
                        String sharetitle = tv_title.getText().toString().trim();
                        String sharemsg = tv_content.getText().toString().trim();
                        WechatShareManager mShareManager = new WechatShareManager(DetailsGEQActivity.this);
                        mShareManager.shareWeb(fxUrl, sharetitle, sharemsg, sharebitmap, 0);
                        break;
                    case 2:
                        Bitmap sharebitmap1 = ((BitmapDrawable) DetailsGEQActivity.this.getResources()
                                .getDrawable(R.mipmap.share)).getBitmap();
                        String sharetitle1 = tv_title.getText().toString().trim();
                        String sharemsg1 = tv_content.getText().toString().trim();
                        WechatShareManager mShareManager1 = new WechatShareManager(DetailsGEQActivity.this);
                        mShareManager1.shareWeb(fxUrl, sharetitle1, sharemsg1, sharebitmap1, 1);
                        break;
                    case 3:
                        // Copies copyContent, which the share-row click set just before showing
                        // this dialog, so the link matches the current fxUrl.
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", copyContent));
                        Toast.makeText(DetailsGEQActivity.this, "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // Targets one fixed external component by package and class name; if that
                        // app is not installed, startActivity has no match and the Android
                        // platform throws.
                        ComponentName comp = new ComponentName("com.tencent.mobileqq",
                                "com.tencent.mobileqq.activity.JumpActivity");
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setComponent(comp);
                        share.setType("text/plain");
                        // Same text format as copyContent, built here directly from fxUrl.
                        share.putExtra(Intent.EXTRA_TEXT, "链接：" + fxUrl + "\n --分享自天下大同App");
                        startActivity(share);
                        break;
                }
                // Runs after every index, including unknown ones, so the dialog never stays open
                // after a choice.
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
        callDialog = new MessageDialog(this, R.style.dialog);
        callDialog.setMessage("是否要拨打电话？");
        callDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    // phone stays "" until getData loads it, so confirming before the data arrives
                    // closes the dialog without dialing.
                    if (!phone.equals("")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call, so no call permission is needed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri data = Uri.parse("tel:" + phone);
                        intent.setData(data);
                        startActivity(intent);
                    }
                }
                callDialog.dismiss();
            }
        });


        btnDialog = new MessageDialog(this, R.style.dialog);
        btnDialog.setMessage("确认接单？");
        btnDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    // accept runs only on confirm; cancelling just closes the dialog with no
                    // request.
                    accept();
                }
                btnDialog.dismiss();
            }
        });

        rv = findViewById(R.id.rv);
        ll_back = findViewById(R.id.ll_back);
        // Turned off so the grid scrolls along with its parent instead of on its own, which
        // matters when it sits inside another scrolling layout.
        rv.setNestedScrollingEnabled(false);
        // Three columns, so for example seven images fill rows of 3, 3 and 1.
        GridLayoutManager manager = new GridLayoutManager(this,
                3);
        // The adapter keeps the same list instance, which is why getData changes list with
        // clear/addAll and then calls notifyDataSetChanged.
        adapter = new MyGridAdapter(this, list);
        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new MyGridAdapter.OnItemClickListener() {
            @Override
            public void onItem(int position) {
                Intent intent = new Intent(DetailsGEQActivity.this, ShowImageActivity.class);
                intent.putExtra("index", position);
                // The cast works because list is created as an ArrayList in its field initialiser
                // and the shown code never reassigns it.
                intent.putStringArrayListExtra("images", (ArrayList<String>) list);
                startActivity(intent);
            }
        });
        // One loading dialog is shared by all four requests; each shows it before sending and
        // dismisses it on the UI thread in its result paths.
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        mapDialog = new MessageDialog(this, R.style.dialog);
        mapDialog.setMessage("是否前往导航？");
        mapDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    // Checks installed map apps in a fixed order and opens the first one found,
                    // passing zeros and null for the start values and the mapLat, mapLng and
                    // mapAddress that getData set.
                    if (MapUtil.isTencentMapInstalled()) {
                        MapUtil.openTencentMap(DetailsGEQActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);
                    } else if (MapUtil.isGdMapInstalled()) {
                        MapUtil.openGaoDeNavi(DetailsGEQActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);
                    } else if (MapUtil.isBaiduMapInstalled()) {
                        MapUtil.openBaiDuNavi(DetailsGEQActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);
                    } else {
                        // Reached only when none of the three checks finds an app; the dialog is
                        // still dismissed below.
                        Toast.makeText(DetailsGEQActivity.this, "未检测到安装有地图软件", Toast.LENGTH_SHORT).show();
                    }
                }
                mapDialog.dismiss();
            }
        });
    }

    /**
     * Single dispatch point for the rows registered in registerListener, using the row's view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_jb:
                // Passes rongId, which is "" if the data has not loaded yet.
                startActivity(new Intent(this, ReportActivity.class).putExtra("id", rongId));
                break;
            case R.id.ll_phone:
                callDialog.show();
                break;
            case R.id.ll_message:
                // Skipped while rongId is still "", so a tap before the load finishes does
                // nothing.
                if (!rongId.equals("")) {
                    Intent intent = new Intent(this, ConversationActivity.class);
                    // Opens a one-to-one chat keyed by the poster's im_id; the last argument is
                    // passed as 0.
                    Conversation conversation = new Conversation(Conversation.ConversationType.Single, rongId, 0);
                    intent.putExtra("conversation", conversation);
                    startActivity(intent);
                }
                break;
            case R.id.ll_collect:
                // The toggle reads the current state: for example is_collection 1 calls
                // cancelCollection(7), and on success that sets it to 2 so the next tap calls
                // collection(7). Both pass the constant 7 as task_classification_id.
                if (is_collection == 1) {
                    cancelCollection(7);
                } else {
                    collection(7);
                }
                break;
            case R.id.ll_share:
                // Rebuilt on every tap so that share option 3 copies the link from the latest
                // fxUrl.
                copyContent = "链接：" + fxUrl + "\n --分享自天下大同App";
                shareDialog.show();
                break;
            case R.id.ll_btn:
                btnDialog.show();
                break;
            case R.id.ll_map:
                mapDialog.show();
                break;
            case R.id.ll_address:
                break;
        }
    }

    /**
     * Loads the task with a POST of task_id and a bearer token. On the OkHttp thread it parses the
     * JSON and stores phone, rongId, fxUrl, is_collection and other, then posts a Runnable that
     * fills the views, the image list and the map.
     */
    private void getData() {
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        // The token is read from PreferenceUtils each time a request is built, so a changed token
        // is picked up on the next request.
        final Request request = new Request.Builder().addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getGNQDetailsFunction).post(builder.build()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls onFailure off the main thread, so the dialog and the Toast are
                // handled through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 200 response always counts as successful in OkHttp, so the inner isSuccessful
                // check always passes here; any other status code goes to the error branch at the
                // end.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            // The body is read once here; a body that is not valid JSON throws
                            // JSONException, which only dismisses the loading dialog.
                            JSONObject obj = new JSONObject(response.body().string());
                            // Only code 10086 fills the screen; any other code just dismisses the
                            // loading dialog, with no message.
                            if (obj.getInt("code") == 10086) {
                                final List<String> imgList = new ArrayList<>();
                                JSONObject data = obj.getJSONObject("data");
                                JSONArray imgs = data.getJSONArray("imgs");
                                JSONObject userInfo = data.getJSONObject("user_info");
                                String name = userInfo.getString("name");
                                String avatar = userInfo.getString("portrait");
                                // These fields are written on the OkHttp thread and read later by
                                // click handlers on the main thread.
                                rongId = userInfo.getString("im_id");
                                rongName = userInfo.getString("name");
                                String time = data.getString("created_at");
                                String title = data.getString("title");
                                String content = data.getString("content");
                                String money = data.getString("money");
                                // A JSON null latitude or longitude becomes "", which selects the
                                // fallback map position below.
                                String lat = data.isNull("latitude") ? "" : data.getString("latitude");
                                String lng = data.isNull("longitude") ? "" : data.getString("longitude");
                                String address = data.getString("address");
                                String price = data.getString("price");
                                // A missing or non-integer is_collection throws here, before the
                                // UI Runnable is posted, so the screen keeps its old state.
                                is_collection = data.getInt("is_collection");
                                phone = data.getString("phone");
                                fxUrl = data.getString("share_url");
                                // A new Other is built on each load and then handed to
                                // ShowOtherInfoActivity by the avatar click.
                                other = new Other();
                                other.id = userInfo.getString("id");
                                other.im_id = rongId;
                                other.name = name;
                                other.avatar = avatar;
                                // Collects the img field of each entry in order; an empty imgs
                                // array leaves an empty grid.
                                for (int i = 0; i < imgs.length(); i++) {
                                    JSONObject jsonObject = imgs.getJSONObject(i);
                                    String url = jsonObject.getString("img");
                                    imgList.add(url);
                                }
                                // Every view change is made on the main thread, using values
                                // copied into locals above.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The response can come after the Activity is gone;
                                        // returning here skips touching destroyed views and the
                                        // MapView.
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        // Replaced in place so the adapter's reference stays
                                        // valid, and a reload does not stack new images on top of
                                        // the old ones.
                                        list.clear();
                                        list.addAll(imgList);
                                        // If either coordinate is "", fixed fallback coordinates
                                        // and the label "中国" are used; otherwise both strings are
                                        // parsed and the server address becomes the marker title.
                                        if (lat.equals("") || lng.equals("")) {
                                            mapLat = 39.908823;
                                            mapLng = 116.397470;
                                            mapAddress = "中国";
                                        } else {
                                            // A non-numeric coordinate string throws
                                            // NumberFormatException here, on the UI thread,
                                            // outside the try/catch that wraps the parsing.
                                            mapLat = Double.parseDouble(lat);
                                            mapLng = Double.parseDouble(lng);
                                            mapAddress = address;
                                        }
                                        // Centres on the chosen point at zoom level 18 before the
                                        // marker is added.
                                        final TencentMap tencentMap = mapview.getMap();
                                        tencentMap.setCenter(new LatLng(mapLat, mapLng));
                                        tencentMap.setZoom(18);
                                        // When a camera move ends, the map animates back to the
                                        // task point, so panning away snaps back to it.
                                        tencentMap.setOnMapCameraChangeListener(new TencentMap.OnMapCameraChangeListener() {
                                            @Override
                                            public void onCameraChange(CameraPosition arg0) {
                                            }

                                            @Override
                                            public void onCameraChangeFinish(CameraPosition arg0) {
                                                tencentMap.animateTo(new LatLng(mapLat, mapLng));
                                            }
                                        });

                                        // Centred anchor at 0.5/0.5 with the default icon; each
                                        // call to getData adds a marker to the map.
                                        Marker marker = tencentMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(mapLat, mapLng))
                                                .title(mapAddress)
                                                .anchor(0.5f, 0.5f)
                                                .icon(BitmapDescriptorFactory.defaultMarker())
                                                .draggable(true)
                                        );
                                        // Shows the title, which is mapAddress, without waiting
                                        // for a tap.
                                        marker.showInfoWindow();
                                        // Tapping the marker offers navigation, the same as the
                                        // map row; returning false does not mark the click as
                                        // consumed.
                                        tencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
                                            @Override
                                            public boolean onMarkerClick(Marker marker) {
                                                mapDialog.show();
                                                return false;
                                            }
                                        });
                                        // Glide loads the portrait URL into the avatar view with a
                                        // circle crop.
                                        Glide.with(DetailsGEQActivity.this).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_avatar);
                                        tv_name.setText(name);
                                        tv_time.setText(time);
                                        tv_title.setText(title);
                                        tv_content.setText(content);
                                        // Puts money and price on two lines of one TextView, for
                                        // example money "50" and price "10" give two lines ending
                                        // in 50 and 10.
                                        tv_money.setText("提供线索奖：￥" + money + "\n感恩：" + price);
                                        tv_address.setText(address);
                                        // Sets the icon and label from the loaded is_collection,
                                        // using the same values that collection and
                                        // cancelCollection apply after a successful toggle.
                                        if (is_collection == 1) {
                                            iv_collect.setImageResource(R.mipmap.detail_col_act);
                                            tv_collect.setText("已收藏");
                                        } else {
                                            iv_collect.setImageResource(R.mipmap.detail_col);
                                            tv_collect.setText("收藏");
                                        }
                                        // Needed because list was changed directly rather than
                                        // through the adapter.
                                        adapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                // Non-10086 codes close the spinner without showing the server's
                                // message.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Malformed or incomplete JSON ends up here; the spinner is closed but
                            // no message is shown.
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
                    // A response whose status is not 200 is shown with the same message as a
                    // network failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DetailsGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Accepts the task through a POST of task_id. On code 10086 it greys out the button and
     * changes its label; any other code shows the server message. Neither path changes a field, so
     * after a reload the button shows its layout default again.
     */
    private void accept() {
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        final Request request = new Request.Builder().addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.acceptGEQFunction).post(builder.build()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject obj = new JSONObject(response.body().string());
                            // Both values are read before the branch, so a response without
                            // "message" throws even when the code is 10086.
                            final int code = obj.getInt("code");
                            final String msg = obj.getString("message");
                            if (code == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the look of the button changes; ll_btn stays
                                        // clickable, so the confirm dialog can still open.
                                        ll_btn.setBackgroundResource(R.color.details_line);
                                        tv_btn.setText("已接取");

                                        // Shows the server's own message text on success as well
                                        // as on failure.
                                        Toast.makeText(DetailsGEQActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsGEQActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Parse errors only close the spinner, so the user sees no result for
                            // the accept.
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
                    // Same handling as getData: a non-200 status shows the network error Toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DetailsGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds the task to favourites by POSTing task_id and the given classification id. Only a 10086
     * reply sets is_collection to 1 and changes the icon and label, so a failed request leaves the
     * old state in place.
     */
    private void collection(int task_classification_id) {
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        // The int is sent as a form string, for example 7 becomes "7".
        builder.add("task_classification_id", task_classification_id + "");
        final Request request = new Request.Builder().addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.collectionFunction).post(builder.build()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject obj = new JSONObject(response.body().string());
                            final int code = obj.getInt("code");
                            final String msg = obj.getString("message");
                            if (code == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Changed on the main thread together with the icon, so
                                        // the next ll_collect tap sends cancelCollection.
                                        is_collection = 1;
                                        iv_collect.setImageResource(R.mipmap.detail_col_act);
                                        tv_collect.setText("已收藏");
                                        Toast.makeText(DetailsGEQActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                // On a non-success code the state and icon stay as they were and
                                // only the server message is shown.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsGEQActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed reply leaves is_collection unchanged and only closes the
                            // spinner.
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
                            Toast.makeText(DetailsGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Reverses collection: same parameters, a different endpoint, and on 10086 it sets
     * is_collection back to 2 with the empty icon and the "收藏" label.
     */
    private void cancelCollection(int task_classification_id) {
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        builder.add("task_classification_id", task_classification_id + "");
        final Request request = new Request.Builder().addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.cancelCollectionFunction).post(builder.build()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject obj = new JSONObject(response.body().string());
                            final int code = obj.getInt("code");
                            final String msg = obj.getString("message");
                            if (code == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Resets to 2, the same value as the field's starting
                                        // default, so the next tap sends collection again.
                                        is_collection = 2;
                                        iv_collect.setImageResource(R.mipmap.detail_col);
                                        tv_collect.setText("收藏");
                                        Toast.makeText(DetailsGEQActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The state is left as it was when the server rejects the
                                        // request; only its message is shown.
                                        Toast.makeText(DetailsGEQActivity.this, msg, Toast.LENGTH_SHORT).show();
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
                    // A non-200 reply keeps the current favourite state and shows the network
                    // error Toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DetailsGEQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
