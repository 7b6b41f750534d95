/*
 * Displays one task the current user posted and lets them act on the people who took it. onCreate
 * reads the type, id and isOver extras and picks three server URLs for the type. Each onStart runs
 * getData, which posts the id with the stored bearer token and fills the header, image grid,
 * Tencent map and acceptor list. Row buttons in the acceptor list save that row's phone and
 * task_log_id in fields and open a confirm dialog; confirming runs sureOrder, cancelOrder or ok,
 * which post task_log_id and call getData again on success. Replies arrive on OkHttp threads and
 * reach views only through runOnUiThread, and the map view receives each lifecycle call.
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

import cn.wildfire.chat.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;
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
import wang.tianxiadatong.app.adapter.AcceptAdapter;
import wang.tianxiadatong.app.adapter.MyGridAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.Accept;
import wang.tianxiadatong.app.model.MyAccept;
import wang.tianxiadatong.app.utils.MapUtil;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MessageDialog;
import wang.tianxiadatong.app.view.MyListView;

/**
 * Serves as the click listener for the back, comment, complaint and map rows, switching on the
 * tapped view's id in onClick.
 */
public class MyDetailsXQActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Image URLs for the grid. The grid adapter holds this same list object, so getData clears and
     * refills it in place rather than replacing it, and ShowImageActivity receives it as an
     * ArrayList.
     */
    private List<String> list=new ArrayList<>();
    private ImageView iv_avatar;
    private TextView tv_address,tv_name,tv_time,tv_title,tv_money,tv_content;
    private LoadingDialog loadingDialog;
    private MyGridAdapter adapter;
    private MyListView lv;
    private LinearLayout ll_back,ll_cancel,ll_btn,ll_address,ll_map,ll_bottom,ll_accept;
    /**
     * Read from the "type" extra. Only 0, 1 and 2 choose URLs in onCreate, ok() does not use it,
     * and VoucherActivity receives type+1 as a string, so type 2 is sent as "3".
     */
    private int type=0;
    /**
     * Id of the shown task from the "id" extra; it is null when the extra is missing. getData
     * posts it, and it is copied into myItem and the voucher intent.
     */
    private String task_id="";
    /**
     * Phone of the acceptor row whose button was tapped last. It is set before every row action,
     * so callDialog always dials that row, and an empty value makes confirming the call do
     * nothing.
     */
    private String phone="";
    private MessageDialog callDialog;
    private MessageDialog mapDialog;
    /**
     * Both are taken from the last acceptor row in getData. While rongId is empty, before any load
     * has returned rows, the chat button returns early; the chat itself opens with the tapped
     * row's id, not rongId.
     */
    private String rongName="";
    private String rongId="";
    /**
     * Hand-off between the row buttons and the confirm dialogs. Cases 3, 4 and 5 set it before
     * showing a dialog, and sureOrder, cancelOrder and ok post whatever value it holds when the
     * user confirms.
     */
    private String task_log_id = "";
    /**
     * Details, confirm-done and cancel endpoints, set once in onCreate from type; a type outside 0
     * to 2 leaves all three null.
     */
    private String apiUrl,sureUrl,cancelUrl;
    private MessageDialog sureDialog,cancelDialog,okDialog;
    /**
     * Rows shown by acceptAdapter. Like list, it is the adapter's own list, so getData replaces
     * its contents in place.
     */
    private List<Accept> acceptList=new ArrayList<>();
    private AcceptAdapter acceptAdapter;
    /**
     * From the "isOver" extra; its only use is deciding whether ll_bottom is shown.
     */
    private boolean isOver=false;
    private RecyclerView rv;
    private MapView mapview=null;
    /**
     * Rebuilt for each get_task row, so after a load it describes the last row only. When a reply
     * has no rows it keeps its earlier value, which on the first load is null. It is passed as the
     * "item" extra to the comment and complaint screens.
     */
    private MyAccept myItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydetailsxq);

        // Views must be looked up before registerListener attaches listeners to them, so initView
        // has to run first.
        initView();

        mapview=findViewById(R.id.mapview);//获取地图控件引用
        // The map view gets the saved state here and the later lifecycle calls in the overrides
        // below.
        mapview.onCreate(savedInstanceState);
        registerListener();

        // When an extra is absent the defaults are type 0 and isOver false, and task_id becomes
        // null.
        type=getIntent().getIntExtra("type",0);
        task_id=getIntent().getStringExtra("id");
        isOver=getIntent().getBooleanExtra("isOver",false);
        if(isOver){
            ll_bottom.setVisibility(View.VISIBLE);
        }else{
            ll_bottom.setVisibility(View.GONE);
        }

        // Each type selects its own details, confirm and cancel endpoints. There is no default
        // branch, so any other value leaves the three URLs null.
        switch (type){
            case 0:
                apiUrl=API.Host + API.getXQSJDetailsFunction;
                sureUrl=API.Host + API.sureXQSJOrderFunction;
                cancelUrl=API.Host + API.cancelXQSJOrderFunction;
                break;
            case 1:
                apiUrl=API.Host + API.getXQXRDetailsFunction;
                sureUrl=API.Host + API.sureXQXROrderFunction;
                cancelUrl=API.Host + API.cancelXQXROrderFunction;
                break;
            case 2:
                apiUrl=API.Host + API.getXQQRDetailsFunction;
                sureUrl=API.Host + API.sureXQBSOrderFunction;
                cancelUrl=API.Host + API.cancelXQBSOrderFunction;
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate refreshes the screen each time it becomes visible
        // again, for example after the comment, complaint or voucher screen closes.
        getData();
    }

    /**
     * Task coordinates and label, set by getData on the UI thread and read by mapDialog when
     * starting navigation. They stay 0 and null until the first successful load.
     */
    private double mapLat,mapLng;
    private String mapAddress;

    @Override
    protected void onDestroy() {
        // The map view is torn down before the activity's own onDestroy runs.
        mapview.onDestroy();
        super.onDestroy();
    }

    /**
     * Pause, resume and stop are passed to the map view so its state follows the activity,
     * matching the onCreate call made in onCreate.
     */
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
        // All five rows share this activity's onClick, which switches on the view id.
        ll_back.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_map.setOnClickListener(this);

        // The avatar opens ShowInfoActivity without any extras.
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyDetailsXQActivity.this,ShowInfoActivity.class));
            }
        });
    }

    /**
     * Looks up views and builds the dialogs and adapters once. The dialogs are reused for every
     * row, so their handlers read the row's data from fields that the row buttons set just before
     * show().
     */
    private void initView() {
        ll_map=findViewById(R.id.ll_map);
        ll_bottom=findViewById(R.id.ll_bottom);
        ll_accept=findViewById(R.id.ll_accept);
        iv_avatar=findViewById(R.id.iv_avatar);
        tv_address=findViewById(R.id.tv_address);
        tv_name=findViewById(R.id.tv_name);
        tv_time=findViewById(R.id.tv_time);
        tv_title=findViewById(R.id.tv_title);
        tv_money=findViewById(R.id.tv_money);
        tv_content=findViewById(R.id.tv_content);
        ll_cancel=findViewById(R.id.ll_cancel);
        ll_btn=findViewById(R.id.ll_btn);
        ll_address=findViewById(R.id.ll_address);

        callDialog=new MessageDialog(this,R.style.dialog);
        callDialog.setMessage("是否要拨打电话？");
        callDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener(){
            @Override
            public void onClick(boolean isOK) {
                // The dialog is dismissed whether or not the user confirmed. ACTION_DIAL only
                // opens the dialer with the number filled in; it does not place the call.
                if(isOK){
                    if(!phone.equals("")){
                        Intent intent=new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("tel:"+phone));
                        startActivity(intent);
                    }
                }
                callDialog.dismiss();
            }
        });

        sureDialog=new MessageDialog(this,R.style.dialog);
        sureDialog.setMessage("请确认此用户已完成任务，点击确认完成则此单全部结束！");
        sureDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener(){
            @Override
            public void onClick(boolean isOK) {
                // Confirming starts the request; the dialog closes at once, and the loading dialog
                // covers the screen until the reply arrives.
                if(isOK){
                    sureOrder();
                }
                sureDialog.dismiss();
            }
        });

        cancelDialog=new MessageDialog(this,R.style.dialog);
        cancelDialog.setMessage("请确认是否要取消此用户的任务？");
        cancelDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener(){
            @Override
            public void onClick(boolean isOK) {
                if(isOK){
                    cancelOrder();
                }
                cancelDialog.dismiss();
            }
        });

        okDialog=new MessageDialog(this,R.style.dialog);
        okDialog.setMessage("是否同意此用户接单请求？");
        okDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener(){
            @Override
            public void onClick(boolean isOK) {
                if(isOK){
                    ok();
                }
                okDialog.dismiss();
            }
        });

        rv=findViewById(R.id.rv);
        ll_back=findViewById(R.id.ll_back);

        // With nested scrolling off, the grid does not claim scroll gestures from an enclosing
        // scrolling layout.
        rv.setNestedScrollingEnabled(false);
        // Three images per grid row.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,3);

        adapter=new MyGridAdapter(this,list);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyGridAdapter.OnItemClickListener() {
            @Override
            public void onItem(int position) {
                Intent intent=new Intent(MyDetailsXQActivity.this,ShowImageActivity.class);
                intent.putExtra("index",position);
                // The cast succeeds because list is created as an ArrayList.
                intent.putStringArrayListExtra("images",(ArrayList<String>)list);
                startActivity(intent);
            }
        });

        loadingDialog=new LoadingDialog(this,R.style.dialog);

        lv=findViewById(R.id.lv);
        acceptAdapter=new AcceptAdapter(this,acceptList);
        lv.setAdapter(acceptAdapter);

        // index says which button in the row was tapped and position says which row. The meaning
        // of each index is set by AcceptAdapter.
        acceptAdapter.setOnAcceptButtonClickListener(new AcceptAdapter.OnAcceptButtonClickListener() {
            @Override
            public void onClick(int index, int position) {
                Accept accept=acceptList.get(position);
                // Stored for every button, so callDialog always uses the phone of the row whose
                // button was tapped last.
                phone=accept.phone;
                switch (index){
                    case 1:
                        // rongId is non-empty only after a load that returned at least one row.
                        if(rongId.equals(""))return;
                        startActivity(new Intent(MyDetailsXQActivity.this, ConversationActivity.class).putExtra("conversation", new Conversation(Conversation.ConversationType.Single, accept.id, 0)));
                        break;
                    case 2:
                        callDialog.show();
                        break;
                    case 3:
                        // The id must be stored before the dialog opens, because the dialog's
                        // confirm handler posts the field, not the row.
                        task_log_id=accept.task_log_id;
                        cancelDialog.show();
                        break;
                    case 4:
                        task_log_id=accept.task_log_id;
                        okDialog.show();
                        break;
                    case 5:
                        task_log_id=accept.task_log_id;
                        // Confirm-done opens only for rows whose state is 1. The state comes from
                        // the task status or the row's sure_status, as set in getData.
                        if(accept.state==1)sureDialog.show();
                        break;
                    case 6:
                        // type+1 shifts the zero-based type, so type 0 is sent as "1". fromPublish
                        // is always true from this screen.
                        startActivity(new Intent().setClass(MyDetailsXQActivity.this, VoucherActivity.class).putExtra("type", (type+1)+"").putExtra("tid", task_id).putExtra("fromPublish", true));
                        break;
                }
            }
        });

        mapDialog=new MessageDialog(this,R.style.dialog);
        mapDialog.setMessage("是否前往导航？");
        mapDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener(){
            @Override
            public void onClick(boolean isOK) {
                if(isOK){
                    // The first installed app wins, checked in the order Tencent, Gaode, Baidu.
                    // With none installed, only a toast appears.
                    if(MapUtil.isTencentMapInstalled()){
                        MapUtil.openTencentMap(MyDetailsXQActivity.this,0,0,null,mapLat,mapLng,mapAddress);
                    }else if(MapUtil.isGdMapInstalled()){
                        MapUtil.openGaoDeNavi(MyDetailsXQActivity.this,0,0,null,mapLat,mapLng,mapAddress);
                    }else if(MapUtil.isBaiduMapInstalled()){
                        MapUtil.openBaiDuNavi(MyDetailsXQActivity.this,0,0,null,mapLat,mapLng,mapAddress);
                    }else{
                        Toast.makeText(MyDetailsXQActivity.this,"未检测到安装有地图软件",Toast.LENGTH_SHORT).show();
                    }
                }
                mapDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_btn:
                // Both screens receive myItem, which reflects the last acceptor row of the latest
                // load and is null if no load has returned rows yet.
                startActivity(new Intent(MyDetailsXQActivity.this,CommentActivity.class).putExtra("item",myItem));
                break;
            case R.id.ll_cancel:
                startActivity(new Intent(MyDetailsXQActivity.this,ComplaintActivity.class).putExtra("item",myItem));
                break;
            case R.id.ll_map:
                mapDialog.show();
                break;
        }
    }

    /**
     * Posts task_id to the type-specific detail endpoint, then fills the header, image grid, map
     * marker and accepted-user list. Every path hides the loading dialog, save details that come
     * after the screen was destroyed, which are dropped.
     */
    private void getData() {
        // A reload started by sureOrder, cancelOrder or ok shows the loading dialog again here.
        loadingDialog.show();
        // A new client is built for each request, so calls share no client state.
        OkHttpClient client=new OkHttpClient();
        FormBody.Builder builder=new FormBody.Builder();
        builder.add("task_id",task_id);
        // The token is read at call time, so each reload uses whatever token is stored at that
        // moment.
        Request request = new Request.Builder().addHeader("Authorization","bearer "+PreferenceUtils.getInstance(App.getContext()).getToken()).url(apiUrl).post(builder.build()).build();
        // enqueue runs the callbacks on an OkHttp worker thread, which is why every branch touches
        // views only inside runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(MyDetailsXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status other than 200 goes to the else branch with a network error
                // toast. isSuccessful is true for 200, so the inner check always passes here.
                if(response.code()==200){
                    if(response.isSuccessful()){
                        try {
                            JSONObject object=new JSONObject(response.body().string());
                            // Only code 10086 takes the success path, here and in the other three
                            // requests; any other code leaves the screen as it was.
                            int code=object.getInt("code");
                            if(code==10086){
                                // The rows are read into new lists here and replace both shown
                                // lists on the UI thread, because getData runs on every onStart
                                // and after each successful action. Without this, every reload
                                // would append duplicate images and acceptors.
                                final List<String> imgList=new ArrayList<>();
                                final List<Accept> rows=new ArrayList<>();

                                // getJSONObject, getJSONArray, getString and getInt throw
                                // JSONException when a key is missing. One absent field therefore
                                // aborts the whole update, and the catch below only hides the
                                // loading dialog.
                                JSONObject info=object.getJSONObject("data");
                                JSONArray imgs=info.getJSONArray("imgs");
                                JSONArray getTask=info.getJSONArray("get_task");
                                JSONObject user=info.getJSONObject("user_info");

                                String name=user.getString("name");
                                String head=user.getString("portrait");
                                String time=info.getString("time");
                                String title=info.getString("title");
                                String content=info.getString("content");
                                String money=info.getString("commission");

                                final String lat=info.getString("latitude");
                                final String lng=info.getString("longitude");
                                final String address=info.getString("address");

                                for(int i=0;i<imgs.length();i++){
                                    JSONObject imgObj=imgs.getJSONObject(i);
                                    String img=imgObj.getString("img");
                                    imgList.add(img);
                                }

                                for(int i=0;i<getTask.length();i++){
                                    JSONObject item=getTask.getJSONObject(i);
                                               // Overwritten on every pass, so only the last row
                                               // survives. typeB comes from the task, not from the
                                               // row.
                                               myItem=new MyAccept();
                                               myItem.typeB=info.getInt("task_classification_id");
                                               myItem.user_id=item.getString("user_id");
                                               myItem.task_log_id=item.getString("task_log_id");
                                               myItem.id=task_id;

                                    Accept acceptItem=new Accept();
                                           acceptItem.id=item.getString("im_id");
                                           acceptItem.avatar=item.getString("user_portrait");
                                           acceptItem.name=item.getString("user_name");
                                           acceptItem.phone=item.getString("phone");
                                           acceptItem.task_log_id=item.getString("task_log_id");
                                           // The task status replaces the per-row value only when
                                           // it is 3. With status 3, every row gets state 3.
                                           // Otherwise each row takes its own sure_status, so
                                           // sure_status 1 gives state 1, which is the only state
                                           // that lets button 5 open the confirm-done dialog.
                                           acceptItem.state=info.getInt("status");
                                           if(acceptItem.state!=3)acceptItem.state=item.getInt("sure_status");
                                          rows.add(acceptItem);

                                    // Assigned on the worker thread on every pass, so they end up
                                    // holding the last row's values.
                                    rongId=acceptItem.id;
                                    rongName=acceptItem.name;
                                }

                                MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reply can arrive after the user has left the screen.
                                        // Glide.with rejects a destroyed activity, and the views
                                        // are gone, so the update is skipped.
                                        if(isDestroyed()){
                                            return;
                                        }
                                        // Coordinates arrive as strings and are parsed here. They
                                        // are kept in fields so mapDialog can navigate to the same
                                        // point the marker shows.
                                        mapLat=Double.parseDouble(lat);
                                        mapLng=Double.parseDouble(lng);
                                        mapAddress=address;
                                        // Centers the map at zoom 18 and adds a marker labelled
                                        // with the address, with its info window open. The anchor
                                        // of 0.5, 0.5 centers the icon on the point.
                                        final TencentMap tencentMap = mapview.getMap();
                                        tencentMap.setCenter(new LatLng(mapLat, mapLng));
                                        tencentMap.setZoom(18);
                                        tencentMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(mapLat, mapLng))
                                                    .title(mapAddress)
                                                    .anchor(0.5f, 0.5f)
                                                    .icon(BitmapDescriptorFactory.defaultMarker())
                                                    .draggable(true))
                                                    .showInfoWindow();

                                        // CircleCrop draws the poster's portrait as a circle.
                                        Glide.with(MyDetailsXQActivity.this).load(head).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_avatar);
                                        tv_name.setText(name);
                                        tv_time.setText(time);
                                        tv_title.setText(title);
                                        tv_content.setText(content);
                                        // The commission string is shown exactly as received, with
                                        // the currency suffix appended.
                                        tv_money.setText(money+" 元");
                                        tv_address.setText(address);

                                        list.clear();
                                        list.addAll(imgList);
                                        adapter.notifyDataSetChanged();
                                        acceptList.clear();
                                        acceptList.addAll(rows);
                                        acceptAdapter.notifyDataSetChanged();

                                        // The acceptor section is hidden when the task has no
                                        // takers and shown again once a reload returns rows.
                                        if(acceptList.size()==0){
                                            ll_accept.setVisibility(View.GONE);
                                        }else{
                                            ll_accept.setVisibility(View.VISIBLE);
                                        }

                                        loadingDialog.dismiss();
                                    }
                                });
                            }else{
                                // On a non-success code the earlier content stays; notifying the
                                // grid adapter only redraws what it already holds.
                                MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                    }
                                });
                             }
                        } catch (JSONException e) {
                            // Parse errors hide the loading dialog without any toast, so the user
                            // sees the previous content.
                            e.printStackTrace();
                            MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    loadingDialog.dismiss();
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                            MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                }else{
                    MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            loadingDialog.dismiss();
                            Toast.makeText(MyDetailsXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the saved task_log_id to the confirm-done endpoint for this type. On code 10086 it
     * shows the server message and reloads through getData; on any other code it only shows the
     * message. message is read before the code check, so a reply without it takes the
     * JSONException path with no toast.
     */
    private void sureOrder() {
        loadingDialog.show();
        OkHttpClient client=new OkHttpClient();
        FormBody.Builder builder=new FormBody.Builder();
        // This is the task_log_id saved by the row button that opened sureDialog.
        builder.add("task_log_id",task_log_id);
        Request request = new Request.Builder().addHeader("Authorization","bearer "+PreferenceUtils.getInstance(App.getContext()).getToken()).url(sureUrl).post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(MyDetailsXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code()==200){
                    if(response.isSuccessful()){
                        try {
                            JSONObject object=new JSONObject(response.body().string());
                            int code=object.getInt("code");
                            final String msg=object.getString("message");
                            if(code==10086){
                                MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyDetailsXQActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                        // The reload runs after dismiss, and getData shows the
                                        // loading dialog again until the new details arrive.
                                        getData();
                                    }
                                });
                            }else{
                                MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyDetailsXQActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed reply only closes the loading dialog; the list keeps its
                            // old state.
                            e.printStackTrace();
                            MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                            MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                }else{
                    // Any HTTP status other than 200 gets the same network error toast as a failed
                    // connection.
                    MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(MyDetailsXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows the same flow as sureOrder but posts to cancelUrl, using the task_log_id saved by
     * button 3.
     */
    private void cancelOrder() {
        loadingDialog.show();
        OkHttpClient client=new OkHttpClient();
        FormBody.Builder builder=new FormBody.Builder();
        // This is the task_log_id saved when cancelDialog was opened.
        builder.add("task_log_id",task_log_id);
        Request request = new Request.Builder().addHeader("Authorization","bearer "+PreferenceUtils.getInstance(App.getContext()).getToken()).url(cancelUrl).post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(MyDetailsXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code()==200){
                    if(response.isSuccessful()){
                        try {
                            JSONObject object=new JSONObject(response.body().string());
                            int code=object.getInt("code");
                            final String msg=object.getString("message");
                            if(code==10086){
                                MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyDetailsXQActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                        // Reloading after a cancel refreshes each row's state from
                                        // the server, so the row's buttons match the new state.
                                        getData();
                                    }
                                });
                            }else{
                                MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyDetailsXQActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                            MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                }else{
                    MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(MyDetailsXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows the same flow as sureOrder, but always posts to the shared sureOrderFunction
     * endpoint whatever the type, using the task_log_id saved by button 4.
     */
    private void ok() {
        loadingDialog.show();
        OkHttpClient client=new OkHttpClient();
        FormBody.Builder builder=new FormBody.Builder();
        builder.add("task_log_id",task_log_id);
        // Unlike sureUrl and cancelUrl, this endpoint is not chosen in onCreate, so all three
        // types send approvals to the same place.
        Request request = new Request.Builder().addHeader("Authorization","bearer "+PreferenceUtils.getInstance(App.getContext()).getToken()).url(API.Host + API.sureOrderFunction).post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(MyDetailsXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code()==200){
                    if(response.isSuccessful()){
                        try {
                            JSONObject object=new JSONObject(response.body().string());
                            int code=object.getInt("code");
                            final String msg=object.getString("message");
                            if(code==10086){
                                MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyDetailsXQActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                        // Reloading after approval updates the approved row's
                                        // state, so its buttons change without leaving the screen.
                                        getData();
                                    }
                                });
                            }else{
                                MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MyDetailsXQActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                            MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                }else{
                    MyDetailsXQActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(MyDetailsXQActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
