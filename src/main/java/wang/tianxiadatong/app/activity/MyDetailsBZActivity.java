/*
 * Shows the details of one help task the current user published, and lets the user act on each
 * person who took it. The "type" intent extra picks which detail endpoint and which cancel
 * endpoint to use. onStart posts the task id to the detail endpoint, and the OkHttp callback
 * parses the JSON on a background thread before handing the values to runOnUiThread, which fills
 * the header views, the image grid, the taker list and the map marker. A row button stores that
 * taker's phone and task_log_id in fields and opens a confirm dialog, whose confirm branch calls
 * sureOrder or cancelOrder. Both post task_log_id and, on code 10086, call getData again so the
 * screen reloads; the embedded MapView gets every lifecycle call forwarded to it.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import cn.wildfire.chat.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.adapter.AcceptBZAdapter;
import wang.tianxiadatong.app.adapter.MyGridAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.Accept;
import wang.tianxiadatong.app.utils.MapUtil;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MessageDialog;
import wang.tianxiadatong.app.view.MyListView;

// 我发布的帮助 类
public class MyDetailsBZActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Layout containers found in initView; ll_accept wraps the taker list and is hidden whenever a
     * load returns no takers.
     */
    private LinearLayout ll_map, ll_accept, ll_back, ll_cancel, ll_btn, ll_address;
    private TextView tv_address, tv_name, tv_time, tv_title, tv_content;
    private ImageView iv_avatar;
    private RecyclerView rv;
    private MyGridAdapter adapter;
    /**
     * Backs the image grid. The same instance is given to MyGridAdapter and, cast to ArrayList, to
     * the image viewer, so loads refill it with clear and addAll instead of assigning a new list,
     * which the adapter would never see.
     */
    private List<String> list = new ArrayList<>();
    private MyListView lv;
    private AcceptBZAdapter acceptAdapter;
    /**
     * 0, 1 or 2 from the intent, defaulting to 0; it selects the endpoints in onCreate and is
     * sent, plus one, to the voucher screen.
     */
    private int type = 0;
    /**
     * phone and task_log_id hold whatever the most recently tapped taker row set, and the dialogs
     * read them later. Each dialog therefore acts on the last taker tapped, and an empty phone
     * makes the call dialog only close.
     */
    private String task_id = "", apiUrl, cancelUrl, phone = "", task_log_id = "";
    private LoadingDialog loadingDialog;
    /**
     * Shared with AcceptBZAdapter and refilled in place on each load; row positions from the
     * adapter index straight into it.
     */
    private List<Accept> acceptList = new ArrayList<>();
    // 腾讯地图
    private MapView mapview = null;
    private MessageDialog mapDialog, sureDialog, cancelDialog, callDialog;
    /**
     * Written only by a successful load. Until then they are 0.0, 0.0 and null, and the navigation
     * dialog passes whatever they hold at the moment it is confirmed.
     */
    private double mapLng, mapLat;
    private String mapAddress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydetailsbz);
        // initView must run before registerListener, because registerListener sets listeners on
        // the views that initView looks up.
        initView();
        mapview = findViewById(R.id.mapview);
        // The map view needs the saved state in onCreate and must exist before the other lifecycle
        // methods forward their calls to it.
        mapview.onCreate(savedInstanceState);
        registerListener();
        type = getIntent().getIntExtra("type", 0);
        // The detail request posts this id as task_id, and the voucher screen receives it as
        // "tid".
        task_id = getIntent().getStringExtra("id");
        // 不同的详细需要请求不同API
        switch (type) {
            case 0: // 代取
                apiUrl = API.Host + API.getBZSJDetailsFunction;
                cancelUrl = API.Host + API.cancelBZSJFunction;
                break;
            case 1: // 代寻
                apiUrl = API.Host + API.getBZXRDetailsFunction;
                cancelUrl = API.Host + API.cancelBZXRFunction;
                break;
            case 2: // 帮助
                apiUrl = API.Host + API.getBZBRDetailsFunction;
                cancelUrl = API.Host + API.cancelBZBRFunction;
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate refreshes the details each time the screen
        // becomes visible again, for example after returning from the chat or voucher screen.
        getData();
    }

    @Override
    protected void onDestroy() {
        //在activity执行onDestroy时执行mapView.onDestroy()，销毁地图
        mapview.onDestroy();
        // The map is torn down before the activity's own onDestroy runs.
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        //在activity执行onPause时执行mapView.onPause ()，暂停地图的绘制
        mapview.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        //在activity执行onResume时执行mapView.onResume ()，重新绘制加载地图
        mapview.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        //在activity执行onStop时执行mapView.onStop ()
        mapview.onStop();
        super.onStop();
    }

    /**
     * Sets this activity as the click handler for the layout buttons; only back and map have a
     * case in onClick, so taps on the other three do nothing there.
     */
    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_map.setOnClickListener(this);
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar opens the profile screen with no extras attached.
                startActivity(new Intent(MyDetailsBZActivity.this, ShowInfoActivity.class));
            }
        });
    }

    /**
     * Looks up the views and builds the dialogs and both adapters before any data exists. Each
     * adapter wraps a list field that getData later refills, so building them early is safe.
     */
    private void initView() {
        ll_map = findViewById(R.id.ll_map);
        ll_accept = findViewById(R.id.ll_accept);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_address = findViewById(R.id.tv_address);
        tv_name = findViewById(R.id.tv_name);
        tv_time = findViewById(R.id.tv_time);
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        ll_cancel = findViewById(R.id.ll_cancel);
        ll_btn = findViewById(R.id.ll_btn);
        ll_address = findViewById(R.id.ll_address);
        callDialog = new MessageDialog(this, R.style.dialog);
        callDialog.setMessage("是否要拨打电话？");
        callDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean confirm) {
                // Opening the dialer needs a non-empty number. Declining, or having no number,
                // only closes the dialog.
                if (confirm && !phone.equals("")) {
                    //直接拨号调出电话界面（不需要权限,直接弹出电话）
                    Intent phoneIntent = new Intent();
                    phoneIntent.setAction(Intent.ACTION_DIAL);
                    // NEW_TASK is set so the dialer opens in its own task.
                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    phoneIntent.setData(Uri.parse("tel:" + phone));
                    startActivity(phoneIntent);
                }
                callDialog.dismiss();
            }
        });
        // 同意订单
        sureDialog = new MessageDialog(this, R.style.dialog);
        sureDialog.setMessage("请确认接受此用户的感谢？");
        sureDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) { // 对接单进行确认
                    // sureOrder sends the task_log_id stored when the row's button was tapped.
                    sureOrder();
                }
                sureDialog.dismiss();
            }
        });
        // 拒绝订单
        cancelDialog = new MessageDialog(this, R.style.dialog);
        cancelDialog.setMessage("是否要取消此用户的任务？");
        cancelDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    // cancelOrder posts to cancelUrl, which was chosen by type in onCreate.
                    cancelOrder();
                }
                cancelDialog.dismiss();
            }
        });
        rv = findViewById(R.id.rv);
        ll_back = findViewById(R.id.ll_back);
        // With nested scrolling off, the grid does not scroll on its own and moves with its parent
        // instead.
        rv.setNestedScrollingEnabled(false);
        // Three columns, so for example seven images take three rows.
        GridLayoutManager layout = new GridLayoutManager(this, 3);
        adapter = new MyGridAdapter(this, list);
        rv.setLayoutManager(layout);
        rv.setAdapter(adapter);
        // 设置图片单击事件 -- 看大图
        adapter.setOnItemClickListener(new MyGridAdapter.OnItemClickListener() {
            @Override
            public void onItem(int pos) {
                Intent intent = new Intent(MyDetailsBZActivity.this, ShowImageActivity.class);
                intent.putExtra("index", pos);
                // The cast is valid because list was created as an ArrayList; the viewer opens at
                // the tapped position.
                intent.putStringArrayListExtra("images", (ArrayList<String>) list);
                startActivity(intent);
            }
        });

        //loading
        loadingDialog = new LoadingDialog(this, R.style.dialog);

        // 接单人
        lv = findViewById(R.id.lv);
        acceptAdapter = new AcceptBZAdapter(this, acceptList);
        lv.setAdapter(acceptAdapter);
        // 接单人列表按钮的点击监听
        acceptAdapter.setOnAcceptButtonClickListener(new AcceptBZAdapter.OnAcceptButtonClickListener() {
            @Override
            public void onClick(int tag, int pos) {
                // pos follows the order of get_task in the last response, because rows were added
                // in that order.
                Accept item = acceptList.get(pos);
                // The phone is stored for every tag, not only for the call button, so a later call
                // dialog uses the taker whose button was last tapped.
                phone = item.phone;
                switch (tag) {
                    case 1:
                        startActivity(new Intent(MyDetailsBZActivity.this, ConversationActivity.class).putExtra("conversation", new Conversation(Conversation.ConversationType.Single, item.id, 0)));
                        break;
                    case 2: // 联系他
                        callDialog.show();
                        break;
                    case 3: // 取消此人
                        task_log_id = item.task_log_id;
                        cancelDialog.show();
                        break;
                    case 4: // 同意用户感谢
                        task_log_id = item.task_log_id;
                        sureDialog.show();
                        break;
                    case 6: // 发红包优惠券
                        // type + 1 is integer addition before the string concatenation, so type 0
                        // sends "1" and type 2 sends "3".
                        startActivity(new Intent().setClass(MyDetailsBZActivity.this, VoucherActivity.class).
                                putExtra("type", type + 1 + "").putExtra("tid", task_id).putExtra("fromPublish", false));
                        break;
                }
            }
        });

        // 地图导航
        mapDialog = new MessageDialog(this, R.style.dialog);
        mapDialog.setMessage("是否前往导航？");
        mapDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) { //去导航
                    // The checks run in order, and the first installed map app gets the
                    // destination. The start arguments are 0, 0 and null; only the destination
                    // coordinates and address come from this screen.
                    if (MapUtil.isTencentMapInstalled()) {
                        // 开启腾讯地图导航
                        MapUtil.openTencentMap(MyDetailsBZActivity.this, 0, 0, null,
                                mapLat, mapLng, mapAddress);
                    } else if (MapUtil.isGdMapInstalled()) {
                        // 开启高德地图导航
                        MapUtil.openGaoDeNavi(MyDetailsBZActivity.this, 0, 0, null,
                                mapLat, mapLng, mapAddress);
                    } else if (MapUtil.isBaiduMapInstalled()) {
                        // 开启百度地图导航
                        MapUtil.openBaiDuNavi(MyDetailsBZActivity.this, 0, 0, null,
                                mapLat, mapLng, mapAddress);
                    } else {
                        // This message appears only when none of the three map apps is found.
                        Toast.makeText(MyDetailsBZActivity.this, "未检测到安装有地图软件", Toast.LENGTH_SHORT).show();
                    }
                }
                mapDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back and map containers are handled; other views registered with this listener
        // fall through with no action.
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_map: // 地图
                mapDialog.show();
                break;
        }
    }

    /**
     * Fetches the task details and fills the whole screen. It runs on every onStart and after each
     * successful confirm or cancel. Every path through the callback dismisses the loading dialog
     * it shows first.
     */
    private void getData() {
        loadingDialog.show();
        // A new client is built per request, and nothing here keeps or cancels the call.
        OkHttpClient okHttpClient = new OkHttpClient();
        //3.2 构建Request
        //3.3 将Request封装为Call
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        // The request is a form POST carrying task_id, with the stored token sent as a bearer
        // Authorization header.
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(apiUrl)
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        // OkHttp runs these callbacks off the main thread, so every view change below is posted
        // through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(MyDetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200 shows the network error toast. Since 200 is itself a
                // 2xx status, the isSuccessful check below always passes when it is reached.
                if (response.code() == 200) { // 200网络正常
                    if (response.isSuccessful()) { // 得到提交的结果 但是并不确定是否是成功还是失败
                        //3.9.1 将Response正文转换为String
                        try {
                            // The body can be read only once, so it is turned into a string a
                            // single time here.
                            JSONObject obj = new JSONObject(response.body().string());
                            int code = obj.getInt("code");
                            // 10086 is the success code. Any other code just closes the loading
                            // dialog and shows nothing.
                            if (code == 10086) { // 成功得到数据
                                // Every field is read before any view is touched. A missing key
                                // throws JSONException, the catch below runs, and the screen keeps
                                // its previous contents.
                                String name, avatar, time, title, content, lat, lng, address;
                                final List<String> imgList = new ArrayList<>();
                                final List<Accept> rows = new ArrayList<>();
                                JSONObject data = obj.getJSONObject("data");
                                JSONArray imgs = data.getJSONArray("imgs");
                                JSONArray getTask = data.getJSONArray("get_task");
                                JSONObject user_info = data.getJSONObject("user_info");
                                name = user_info.getString("name");
                                avatar = user_info.getString("portrait");
                                time = data.getString("time");
                                title = data.getString("title");
                                content = data.getString("content");
                                // Latitude and longitude arrive as strings and are converted to
                                // numbers later, on the UI thread.
                                lat = data.getString("latitude");
                                lng = data.getString("longitude");
                                address = data.getString("address");
                                // Each image entry is an object whose "img" value is added to the
                                // grid list, in response order.
                                for (int i = 0; i < imgs.length(); i++) {
                                    JSONObject imgObj = imgs.getJSONObject(i);
                                    String img = imgObj.getString("img");
                                    imgList.add(img);
                                }
                                Accept item;
                                // 将所有接单人的信息填入列表
                                for (int i = 0; i < getTask.length(); i++) {
                                    JSONObject taker = getTask.getJSONObject(i);
                                    item = new Accept();
                                    item.id = taker.getString("im_id");
                                    item.avatar = taker.getString("user_portrait");
                                    item.name = taker.getString("user_name");
                                    item.phone = taker.getString("phone");
                                    item.task_log_id = taker.getString("task_log_id");
                                    item.money = taker.getString("money");
                                    // 任务状态为3时所有接单人都使用任务状态
                                    item.state = data.getInt("status");
                                    if(item.state != 3) {
                                        // 否则使用接单人自己的确认状态
                                        item.state = taker.getInt("sure_status");
                                    }
                                    rows.add(item);
                                }
                                // Parsed results are built into local lists first, and the shared
                                // lists are only replaced here, on the main thread, so the
                                // adapters never see a partly filled list.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The response can arrive after the activity has been
                                        // destroyed. Returning here keeps Glide.with and the map
                                        // away from a destroyed activity, which Glide rejects.
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        mapLat = Double.parseDouble(lat);
                                        mapLng = Double.parseDouble(lng);
                                        mapAddress = address;
                                        // 初始化腾讯地图
                                        TencentMap tencentMap = mapview.getMap();
                                        // The map is centred on the task's location at zoom 18,
                                        // and a marker is added there with its info window shown.
                                        tencentMap.setCenter(new LatLng(mapLat, mapLng));
                                        tencentMap.setZoom(18);
                                        // 添加点标记并默认显示标注信息
                                        tencentMap.addMarker(new MarkerOptions()
                                                        .position(new LatLng(mapLat, mapLng))
                                                        .title(mapAddress)
                                                        //设置标注扎点的锚点
                                                        .anchor(0.5f, 0.5f)
                                                        //添加一个扎点样式
                                                        .icon(BitmapDescriptorFactory.defaultMarker())
                                                        //设置扎点可以拖动
                                                        .draggable(true)
                                        ).showInfoWindow();
                                        // The avatar is loaded cropped to a circle.
                                        Glide.with(MyDetailsBZActivity.this).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_avatar);
                                        tv_name.setText(name);
                                        tv_time.setText(time);
                                        tv_title.setText(title);
                                        tv_content.setText(content);
                                        tv_address.setText(address);
                                        // The grid list is cleared before it is refilled, so
                                        // images from an earlier load are not repeated.
                                        list.clear();
                                        list.addAll(imgList);
                                        adapter.notifyDataSetChanged(); // 刷新图片资源
                                        acceptList.clear();
                                        acceptList.addAll(rows);
                                        acceptAdapter.notifyDataSetChanged(); // 刷新用户资源
                                        // The takers section is hidden when get_task is empty and
                                        // shown again once it has rows.
                                        if (acceptList.size() == 0) ll_accept.setVisibility(View.GONE);
                                        else ll_accept.setVisibility(View.VISIBLE);
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // When the code is not 10086, the existing grid is
                                        // refreshed and the loading dialog closed, with no message
                                        // to the user.
                                        adapter.notifyDataSetChanged(); // 刷新图片资源
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Malformed or incomplete JSON is only logged, and the loading dialog
                            // is closed on the main thread.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged(); // 刷新图片资源
                                    loadingDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            // Other failures, such as an unreadable body, take the same quiet path
                            // as a JSON error.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged(); // 刷新图片资源
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    // Any status other than 200 gets the same toast as a connection failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged(); // 刷新图片资源
                            loadingDialog.dismiss();
                            Toast.makeText(MyDetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    // 同意订单
    private void sureOrder() {
        // Confirms the taker chosen in the sure dialog by posting the stored task_log_id. The
        // server's message is shown either way, and success reloads the details. The caller must
        // have set task_log_id through a row button first.
        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        // This is the task_log_id of the last row whose confirm or cancel button was tapped.
        builder.add("task_log_id", task_log_id);
        //3.2 构建Request
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.sureOrderFunction)
                .post(builder.build())
                .build();
        // The call is queued rather than run, so the dialog stays up until a callback closes it.
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(MyDetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) { // 200网络正常
                    if (response.isSuccessful()) { // 得到提交的结果 但是并不确定是否是成功还是失败
                        //3.9.1 将Response正文转换为String
                        try {
                            JSONObject obj = new JSONObject(response.body().string());
                            int code = obj.getInt("code");
                            // The message is read before the code is checked, so both outcomes
                            // show the server's text. A missing message throws and takes the quiet
                            // catch path.
                            final String message = obj.getString("message");
                            if (code == 10086) { // 成功得到数据
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyDetailsBZActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                        // The loading dialog closes and getData at once shows it
                                        // again for the reload.
                                        getData(); // 重新获取
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyDetailsBZActivity.this, message, Toast.LENGTH_SHORT).show();
                                        // On failure nothing is reloaded, so the list keeps its
                                        // current states.
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Parse errors only close the loading dialog and give the user no
                            // message.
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
                    // Any status other than 200 is reported as a connection error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(MyDetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    // 取消订单
    private void cancelOrder() {
        // Removes the chosen taker by posting task_log_id to cancelUrl, which depends on type. The
        // response handling matches sureOrder, and success reloads the screen.
        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        // The same task_log_id field that sureOrder uses, set by the row's cancel button.
        builder.add("task_log_id", task_log_id);
        //3.2 构建Request
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(cancelUrl)
                .post(builder.build())
                .build();
        //3.3 将Request封装为Call
        Call call = okHttpClient.newCall(request);
        // Callbacks run off the main thread, so each one posts its view changes back to it.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(MyDetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) { // 200网络正常
                    if (response.isSuccessful()) { // 得到提交的结果 但是并不确定是否是成功还是失败
                        //3.9.1 将Response正文转换为String
                        try {
                            JSONObject obj = new JSONObject(response.body().string());
                            int code = obj.getInt("code");
                            // Both the success and failure branches toast this server text.
                            final String message = obj.getString("message");
                            if (code == 10086) { // 成功得到数据
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyDetailsBZActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                        // Reloading after a successful cancel refreshes the takers
                                        // and their states.
                                        getData(); // 重新获取
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyDetailsBZActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed reply only closes the loading dialog.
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
                    // Any status other than 200 closes the dialog and shows the generic network
                    // error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(MyDetailsBZActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
