/*
 * Shows the detail page for one help-request task: its poster, text, target amount, image grid,
 * map marker and favourite state. onCreate builds the views and dialogs and chooses the detail
 * endpoint from the "type" extra, and every onStart reloads the task through getData. getData runs
 * on an OkHttp background thread, copies the poster's id, phone, share URL and favourite flag into
 * fields, and then posts the view updates to the UI thread. The click handlers and dialogs read
 * those fields later to call, chat, share, report, navigate or start accepting help. collection
 * and cancelCollection switch is_collection between 1 and 2 and keep the favourite icon and label
 * in step with it.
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
 * Handles its own clicks through onClick for most buttons. The avatar image, the dialogs and the
 * image grid get their own anonymous listeners in registerListener and initView.
 */
public class DetailsZCActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private ImageView iv_collect,iv_avatar;
    private LinearLayout ll_share,ll_jb;
    private TextView tv_name,tv_time,tv_title,tv_money,tv_content,tv_collect,tv_address;
    private LinearLayout ll_message,ll_phone,ll_collect,ll_btn,ll_map;

    /**
     * Confirmation dialogs for dialing the poster, accepting help and starting navigation; each
     * listener dismisses its own dialog whichever button was pressed.
     */
    private MessageDialog callDialog,btnDialog,mapDialog;
    private LoadingDialog loadingDialog;

    private RecyclerView rv;
    /**
     * Image URLs for the grid. The adapter keeps a reference to this list, so getData clears and
     * refills it in place instead of replacing it. ShowImageActivity also receives it cast to
     * ArrayList.
     */
    private List<String> list = new ArrayList<>();
    private MyGridAdapter adapter;

    /**
     * Taken from the "type" extra; 0, 1 and 2 choose the detail endpoint, the accept-help screen
     * and the favourite classification id (type + 4).
     */
    private int type=0;
    /**
     * task_id is sent with every request, and phone stays "" until a load succeeds, so the call
     * dialog does nothing before that.
     */
    private String apiUrl,task_id="",phone="";
    /**
     * 1 means the task is a favourite; any other value, including the starting 2, counts as not a
     * favourite for the toggle in onClick.
     */
    private int is_collection = 2;
    /**
     * rongId is the poster's im_id from the last load. The message and report buttons use it, and
     * the chat button does nothing while it is "".
     */
    private String rongName="",rongId="";
    /**
     * Found in onCreate after initView; the lifecycle overrides forward to it, so it must be
     * non-null before onStart runs.
     */
    private MapView mapview = null;
    /**
     * Navigation target set by getData, either from the server coordinates or from the fixed
     * fallback; mapDialog passes these to MapUtil.
     */
    private double mapLat,mapLng;
    private String mapAddress;
    private ShareDialog shareDialog;
    private LinearLayout ll_address;
    /**
     * Share URL from the last load; it feeds the share dialog, the clipboard text and the text
     * sent by share option 4.
     */
    private String fxUrl="";
    /**
     * Rebuilt from fxUrl each time the share button is tapped, so the copy option always uses the
     * latest loaded URL.
     */
    private String copyContent = "";

    /**
     * Poster summary built in getData and passed to ShowOtherInfoActivity when the avatar is
     * tapped.
     */
    private Other other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailszc);
        // initView must run before registerListener, because registerListener attaches listeners
        // to the views that initView looks up.
        initView();
        mapview = findViewById(R.id.mapview);
        // The map view has to get the saved state here and the later lifecycle calls from the
        // overrides below before it will show anything.
        mapview.onCreate(savedInstanceState);

        registerListener();

        // The extras are read after the views are built. apiUrl is set here before onStart, which
        // is the first place it is used.
        type=getIntent().getIntExtra("type",0);
        task_id=getIntent().getStringExtra("id");

        switch (type){
            case 0:
                apiUrl=API.Host + API.getBZXWDetailsFunction;
                break;
            case 1:
                apiUrl=API.Host + API.getBZDBDetailsFunction;
                break;
            case 2:
                apiUrl=API.Host + API.getBZPKDetailsFunction;
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate refreshes the page, favourite state included,
        // each time the activity comes back into view, for example after returning from an
        // accept-help screen.
        getData();
    }

    @Override
    protected void onDestroy() {
        // The map view is released before the activity's own teardown. The other lifecycle
        // overrides forward to the map in the same way.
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
     * Every view used here is looked up in initView, so this must run after it.
     */
    private void registerListener(){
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
            public void onClick(View v) {
                // other is only filled in by a successful getData, so the profile screen gets
                // whatever the last load produced.
                startActivity(new Intent(DetailsZCActivity.this, ShowOtherInfoActivity.class).putExtra("other", other));
            }
        });
    }

    /**
     * Looks up the views and builds the share, call, accept and map dialogs plus the image grid;
     * no data is loaded here.
     */
    private void initView() {
        shareDialog = new ShareDialog(this);
        // Share position 1 or 2 sends the page through WechatShareManager, 3 copies copyContent,
        // and 4 sends a plain-text intent to a fixed external component. The dialog is dismissed
        // after any position.
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int position) {
                switch (position){
                    case 1:
                    case 2:
                        // The same app resource bitmap is used as the thumbnail for both web-share
                        // targets. The title and description come from the text views, so they
                        // reflect the last successful load.
                        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title = tv_title.getText().toString().trim();
                        String content = tv_content.getText().toString().trim();
                        WechatShareManager manager = new WechatShareManager(DetailsZCActivity.this);
                        // The final argument to shareWeb is the only difference between the two
                        // targets: 0 for position 1, 1 for position 2.
                        if (position==1){
                            //  分享给好友
                            manager.shareWeb(fxUrl, title, content, bitmap,0);
                        }else {
                            // 分享到朋友圈
                            manager.shareWeb(fxUrl, title, content, bitmap,1);
                        }
                        break;
                    case 3:
                        ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                        // copyContent is set in onClick just before the dialog is shown, so it
                        // already holds the current share URL here.
                        ClipData clipData = ClipData.newPlainText("Label", copyContent);
                        clip.setPrimaryClip(clipData);
                        Toast.makeText(DetailsZCActivity.this,"链接已复制到剪切板",Toast.LENGTH_SHORT).show();
                        break;
                    case  4:
                        // startActivity is called without checking that this component exists on
                        // the device.
                        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(comp);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, "链接："+fxUrl+"\n --分享自天下大同App");
                        startActivity(intent);
                        break;
                }
                shareDialog.dismiss();
            }
        });
        // These IDs must exist in activity_detailszc; findViewById returns null otherwise, and
        // registerListener would then fail.
        ll_jb=findViewById(R.id.ll_jb);
        ll_map=findViewById(R.id.ll_map);
        iv_collect=findViewById(R.id.iv_collect);
        tv_collect=findViewById(R.id.tv_collect);

        iv_avatar=findViewById(R.id.iv_avatar);
        tv_address=findViewById(R.id.tv_address);
        tv_name=findViewById(R.id.tv_name);
        tv_time=findViewById(R.id.tv_time);
        tv_title=findViewById(R.id.tv_title);
        tv_money=findViewById(R.id.tv_money);
        tv_content=findViewById(R.id.tv_content);

        ll_phone=findViewById(R.id.ll_phone);
        ll_message=findViewById(R.id.ll_message);
        ll_collect=findViewById(R.id.ll_collect);
        ll_share=findViewById(R.id.ll_share);
        ll_btn=findViewById(R.id.ll_btn);

        ll_address=findViewById(R.id.ll_address);

        callDialog=new MessageDialog(this, R.style.dialog);
        callDialog.setMessage("是否要拨打电话？");
        callDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isClick) {
                if (isClick){
                    // The dialer opens only once a load has filled in phone. Cancelling, or
                    // confirming with an empty phone, just closes the dialog.
                    if (!phone.equals("")){
                        Intent intentPhone = new Intent();
                        intentPhone.setAction(Intent.ACTION_DIAL);
                        // ACTION_DIAL only pre-fills the number in the dialer, so the user still
                        // has to place the call.
                        intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentPhone.setData(Uri.parse("tel:" +phone));
                        startActivity(intentPhone);
                    }
                }
                callDialog.dismiss();
            }
        });

        btnDialog=new MessageDialog(this, R.style.dialog);
        btnDialog.setMessage("确认接受帮助？");
        btnDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isClick) {
                if (isClick){
                    Intent intent = new Intent();
                    // type picks the accept-help screen, and each gets the same "id" extra; with
                    // any other type no screen is started.
                    switch (type){
                        case 0:
                            intent.setClass(DetailsZCActivity.this, AcceptHelpXWActivity.class);
                            intent.putExtra("id",task_id);
                            startActivity(intent);
                            break;
                        case 1:
                            intent.setClass(DetailsZCActivity.this, AcceptHelpDBActivity.class);
                            intent.putExtra("id",task_id);
                            startActivity(intent);
                            break;
                        case 2:
                            intent.setClass(DetailsZCActivity.this, AcceptHelpPKActivity.class);
                            intent.putExtra("id",task_id);
                            startActivity(intent);
                            break;
                    }
                }
                btnDialog.dismiss();
            }
        });

        rv=findViewById(R.id.rv);
        ll_back=findViewById(R.id.ll_back);

        // The grid sits inside the scrolling page, so its own nested scrolling is turned off and
        // the outer layout scrolls it.
        rv.setNestedScrollingEnabled(false);
        // Three columns, so ten images, for example, lay out in four rows (3, 3, 3, 1).
        GridLayoutManager manager=new GridLayoutManager(this,3);
        adapter=new MyGridAdapter(this,list);

        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new MyGridAdapter.OnItemClickListener() {
            @Override
            public void onItem(int position) {
                // ShowImageActivity gets the tapped position and the whole list, so it can open on
                // the tapped picture and page through the rest.
                Intent intent=new Intent(DetailsZCActivity.this,ShowImageActivity.class);
                intent.putExtra("index",position);
                intent.putStringArrayListExtra("images", (ArrayList<String>) list);
                startActivity(intent);
            }
        });

        loadingDialog=new LoadingDialog(this,R.style.dialog);

        mapDialog=new MessageDialog(this, R.style.dialog);
        mapDialog.setMessage("是否前往导航？");
        mapDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isClick) {
                if (isClick){
                    // MapUtil checks the installed navigation apps in a fixed order and opens the
                    // first one it finds, going to mapLat/mapLng/mapAddress. A toast is shown if
                    // none is installed.
                    if (MapUtil.isTencentMapInstalled()) {
                        MapUtil.openTencentMap(DetailsZCActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);
                    } else if (MapUtil.isGdMapInstalled()) {
                        MapUtil.openGaoDeNavi(DetailsZCActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);
                    } else if (MapUtil.isBaiduMapInstalled()) {
                        MapUtil.openBaiDuNavi(DetailsZCActivity.this, 0, 0, null, mapLat, mapLng, mapAddress);
                    } else {
                        Toast.makeText(DetailsZCActivity.this, "未检测到安装有地图软件", Toast.LENGTH_SHORT).show();
                    }
                }
                mapDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes the buttons registered in registerListener; ll_address matches but does nothing.
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_phone:
                callDialog.show();
                break;
            case R.id.ll_message:
                if (!rongId.equals("")){
                    Intent intent = new Intent(DetailsZCActivity.this, ConversationActivity.class);
                    intent.putExtra("conversation", new Conversation(Conversation.ConversationType.Single, rongId, 0));
                    startActivity(intent);
                }
                break;
            case R.id.ll_collect:
                // Tapping toggles the favourite. The classification id is type + 4, so a type 1
                // task sends 5. While a request is still in flight is_collection holds its old
                // value.
                if (is_collection==1){
                    cancelCollection(type+4);
                }else {
                    collection(type+4);
                }
                break;
            // copyContent is built here, not when data loads, so the copy option uses the fxUrl of
            // the latest load.
            case R.id.ll_share:
                //分享
                copyContent = "链接："+fxUrl+"\n --分享自天下大同App";
                shareDialog.show();
                break;
            case R.id.ll_btn:
                btnDialog.show();
                break;
            case R.id.ll_address:
                break;
            case R.id.ll_map:
                mapDialog.show();
                break;

            case R.id.ll_jb:
                // The report screen gets the poster's im_id, not task_id, as its "id" extra.
                startActivity(new Intent(this, ReportActivity.class).putExtra("id", rongId));
                break;
        }
    }

    /**
     * POSTs task_id with the stored bearer token to apiUrl, then fills the fields and views on
     * success. A failure only closes the loading dialog, with a toast for network or HTTP errors.
     */
    private void getData(){
        loadingDialog.show();
        // A new OkHttpClient is created for each request; the callbacks arrive on an OkHttp worker
        // thread, not the UI thread.
        OkHttpClient client=new OkHttpClient();
        FormBody.Builder builder=new FormBody.Builder();
        builder.add("task_id",task_id);
        Request request=new Request.Builder()
                .addHeader("Authorization", "bearer "+PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(apiUrl)
                .post(builder.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DetailsZCActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsZCActivity.this,"网络连接错误",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
            // Only HTTP 200 is parsed. Any other status gets the same "network error" toast as a
            // transport failure.
            if (response.code()==200&&response.isSuccessful()){
                    try {
                        JSONObject jsonObject=new JSONObject(response.body().string());
                        int code=jsonObject.getInt("code");
                        // Only body code 10086 counts as success. Any other code closes the
                        // loading dialog without a message.
                        if (code==10086){
                            //加载数据
                            final List<String> imgList = new ArrayList<>();
                            // getJSONObject, getJSONArray and getString throw JSONException when a
                            // key is missing, so a partial response ends in the catch below and
                            // leaves the old views in place.
                            JSONObject data=jsonObject.getJSONObject("data");
                            JSONArray imgs=data.getJSONArray("imgs");
                            JSONObject user_info=data.getJSONObject("user_info");

                            // These fields are written on the worker thread before the UI runnable
                            // is posted. The click handlers read them on the UI thread after that.
                            rongId=user_info.getString("im_id");
                            rongName=user_info.getString("name");

                            final String name=user_info.getString("name");
                            final String avatar=user_info.getString("portrait");
                            final String time=data.getString("created_at");

                            final String title=data.getString("title");
                            final String content=data.getString("info");
                            final String money=data.getString("target");

                            // latitude and longitude may be JSON null and become "" here, which
                            // the UI step below treats as having no coordinates.
                            final String lat=data.isNull("latitude")?"":data.getString("latitude");
                            final String lng=data.isNull("longitude")?"":data.getString("longitude");
                            final String address=data.getString("address");

                            // The server sends the favourite flag on each load, so this overwrites
                            // any toggle made earlier on this page.
                            is_collection=data.getInt("is_collection");
                            phone=user_info.getString("phone");

                            fxUrl=data.getString("share_url");

                            // A new Other is built on each successful load; its id comes from
                            // user_info.id and its im_id matches rongId.
                            other = new Other();
                            other.id = user_info.getString("id");
                            other.im_id = rongId;
                            other.name = name;
                            other.avatar = avatar;

                            // Each imgs entry must be an object with an "img" string; images are
                            // collected in server order, and an empty array gives an empty grid.
                            for (int i=0;i<imgs.length();i++){
                                String img=imgs.getJSONObject(i).getString("img");
                                imgList.add(img);
                            }

                            DetailsZCActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The response can arrive after the activity has been
                                    // destroyed. Returning here keeps the runnable away from the
                                    // released map view and the other views.
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    // The adapter's list is changed only on the UI thread, right
                                    // before notifyDataSetChanged at the end of this runnable.
                                    list.clear();
                                    list.addAll(imgList);
                                    //设置地图标记坐标
                                    if (lat.equals("")||lng.equals("")){
                                        mapLat=39.908823;
                                        mapLng=116.397470;
                                        mapAddress="中国";
                                    }else {
                                        mapLat=Double.parseDouble(lat);
                                        mapLng=Double.parseDouble(lng);
                                        mapAddress=address;
                                    }
                                    // The map is centred at zoom level 18 on the chosen point. A
                                    // marker is added there, titled with mapAddress, and its info
                                    // window is opened.
                                    TencentMap tencentMap=mapview.getMap();
                                    tencentMap.setCenter(new LatLng(mapLat, mapLng));
                                    tencentMap.setZoom(18);
                                    // A marker is added on each successful load, which happens on
                                    // every onStart.
                                    tencentMap.addMarker(
                                            new MarkerOptions()
                                                    .position(new LatLng(mapLat, mapLng))
                                                    .title(mapAddress)
                                                    .anchor(0.5f, 0.5f)
                                                    .icon(BitmapDescriptorFactory.defaultMarker())
                                                    .draggable(true)
                                    ).showInfoWindow();

                                    // The avatar is loaded from the portrait URL and cropped into
                                    // a circle.
                                    Glide.with(DetailsZCActivity.this)
                                            .load(avatar)
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                            .into(iv_avatar);
                                    tv_name.setText(name);
                                    tv_time.setText(time);

                                    tv_title.setText(title);
                                    tv_content.setText(content);
                                    // target is shown as it was sent, followed by a space and the
                                    // yuan unit.
                                    tv_money.setText(money+" 元");
                                    tv_address.setText(address);

                                    // Only 1 shows the active icon and the "favourited" label;
                                    // every other value shows the plain ones.
                                    if (is_collection==1){
                                        iv_collect.setImageResource(R.mipmap.detail_col_act);
                                        tv_collect.setText("已收藏");
                                    }else {
                                        iv_collect.setImageResource(R.mipmap.detail_col);
                                        tv_collect.setText("收藏");
                                    }
                                    // The loading dialog closes only after all views are filled
                                    // in, so it stays up while the map and text are set.
                                    adapter.notifyDataSetChanged();
                                    loadingDialog.dismiss();
                                }
                            });

                        }else {
                            DetailsZCActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }catch (JSONException e){
                        // Parse errors also close the loading dialog, but no toast is shown for
                        // them.
                        e.printStackTrace();
                        DetailsZCActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }catch (Exception e){
                        // Any other exception thrown while handling the body, such as a failed
                        // parseDouble, also just closes the loading dialog.
                        e.printStackTrace();
                        DetailsZCActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
            }else {
                // A non-200 status gets the same toast text as onFailure.
                DetailsZCActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsZCActivity.this,"网络连接错误",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            }
        });
    }

    /**
     * Marks the task as a favourite on the server. Only after a 10086 reply does it set
     * is_collection to 1 and switch the icon and label, so a failed call leaves the old state on
     * screen.
     */
    private void collection(int task_classification_id){
        loadingDialog.show();
        OkHttpClient client=new OkHttpClient();
        FormBody.Builder builder=new FormBody.Builder();
        builder.add("task_id",task_id);
        // Both task_id and the classification id are sent. onClick passes type + 4, so the server
        // gets 4, 5 or 6 for the three task types.
        builder.add("task_classification_id",task_classification_id+"");
        Request request=new Request.Builder()
                .addHeader("Authorization", "bearer "+PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.collectionFunction)
                .post(builder.build())
                .build();
        // Same callback shape as in getData: network failures and non-200 replies show the generic
        // toast, and parse errors only close the dialog.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DetailsZCActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsZCActivity.this,"网络连接错误",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code()==200&&response.isSuccessful()){
                    try {
                        JSONObject jsonObject=new JSONObject(response.body().string());
                        int code=jsonObject.getInt("code");
                        // The server's message is read before the code is checked, so it is shown
                        // as a toast on success and on refusal alike. A missing "message" key
                        // sends this to the JSONException branch.
                        final String message=jsonObject.getString("message");
                        if (code==10086){
                            DetailsZCActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The state and the icon change together on the UI thread, so
                                    // the next tap in onClick takes the cancel path.
                                    is_collection = 1;
                                    iv_collect.setImageResource(R.mipmap.detail_col_act);
                                    tv_collect.setText("已收藏");
                                    Toast.makeText(DetailsZCActivity.this,message,Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                }
                            });
                        }else {
                            // For a non-success code is_collection and the icon stay as they were;
                            // only the server message is shown.
                            DetailsZCActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DetailsZCActivity.this,message,Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        DetailsZCActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                        DetailsZCActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }else {
                    DetailsZCActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DetailsZCActivity.this,"网络连接错误",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirror of collection that calls the cancel endpoint with the same parameters. After a 10086
     * reply it sets is_collection back to 2 and shows the plain icon.
     */
    private void cancelCollection(int task_classification_id){
        loadingDialog.show();
        OkHttpClient client=new OkHttpClient();
        FormBody.Builder builder=new FormBody.Builder();
        builder.add("task_id",task_id);
        builder.add("task_classification_id",task_classification_id+"");
        Request request=new Request.Builder()
                .addHeader("Authorization", "bearer "+PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.cancelCollectionFunction)
                .post(builder.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DetailsZCActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsZCActivity.this,"网络连接错误",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code()==200&&response.isSuccessful()){
                    try {
                        JSONObject jsonObject=new JSONObject(response.body().string());
                        int code=jsonObject.getInt("code");
                        final String message=jsonObject.getString("message");
                        if (code==10086){
                            DetailsZCActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Resetting to 2 makes the next tap in onClick call collection
                                    // again.
                                    is_collection = 2;
                                    iv_collect.setImageResource(R.mipmap.detail_col);
                                    tv_collect.setText("收藏");
                                    Toast.makeText(DetailsZCActivity.this,message,Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                }
                            });
                        }else {
                            // A refused cancel keeps the favourite state and shows the server's
                            // message.
                            DetailsZCActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DetailsZCActivity.this,message,Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        DetailsZCActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                        DetailsZCActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }else {
                    DetailsZCActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DetailsZCActivity.this,"网络连接错误",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
