/*
 * Drives the home screen: a banner carousel, a five-row task list that switches between two modes,
 * and a list of gratitude-wall posts. Each of the three is filled by its own asynchronous OkHttp
 * POST whose callback parses JSON on a worker thread and then swaps the list and refreshes the
 * adapter through runOnUiThread. onCreateView wires the views and starts the wall and banner
 * requests, onStart fetches the task rows, and pull-to-refresh reruns all three requests. The
 * field type picks both the task endpoint and which screens the task rows open. The token or user
 * id kept in PreferenceUtils gates most taps, and a successful like or forward re-fetches the
 * wall.
 */
package wang.tianxiadatong.app.fragment;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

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
import wang.tianxiadatong.app.activity.DetailsDBActivity;
import wang.tianxiadatong.app.activity.DetailsGEQActivity;
import wang.tianxiadatong.app.activity.DetailsPKActivity;
import wang.tianxiadatong.app.activity.DetailsXQActivity;
import wang.tianxiadatong.app.activity.DetailsXWActivity;
import wang.tianxiadatong.app.activity.DetailsZCActivity;
import wang.tianxiadatong.app.activity.GratitudeWallActivity;
import wang.tianxiadatong.app.activity.PLActivity;
import wang.tianxiadatong.app.activity.PasswordLoginActivity;
import wang.tianxiadatong.app.activity.QRBSActivity;
import wang.tianxiadatong.app.activity.QRBSBZActivity;
import wang.tianxiadatong.app.activity.SJBMActivity;
import wang.tianxiadatong.app.activity.SJBMBZActivity;
import wang.tianxiadatong.app.activity.SearchActivity;
import wang.tianxiadatong.app.activity.ServiceActivity;
import wang.tianxiadatong.app.activity.XSXRActivity;
import wang.tianxiadatong.app.activity.XSXRBZActivity;
import wang.tianxiadatong.app.activity.ZCActivity;
import wang.tianxiadatong.app.activity.ZCBZActivity;
import wang.tianxiadatong.app.adapter.GratitudeWallAdapter;
import wang.tianxiadatong.app.adapter.HomeTypeAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.GratitudeWall;
import wang.tianxiadatong.app.model.HomeBanner;
import wang.tianxiadatong.app.model.HomeType;
import wang.tianxiadatong.app.model.HomeTypeScroll;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.utils.WechatShareManager;
import wang.tianxiadatong.app.view.CallDialog;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MyListView;
import wang.tianxiadatong.app.view.ShareDialog;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Root view inflated in onCreateView; initView finds every child through it, so it must be
     * assigned before initView runs.
     */
    private View view;
    private Banner banner;
    private LinearLayout ll_search, ll_address, ll_qr, ll_more, ll_bz, ll_kf;
    private TextView tv_address;
    private TextView tv_qr, tv_bz;

    /**
     * Banner image addresses, filled by getWheel in step with urlList so that image i on the
     * carousel and urlList entry i describe the same slide.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Click targets for the banner slides, read by index in OnBannerClick; kept parallel to
     * images.
     */
    private List<HomeBanner> urlList = new ArrayList<>();
    private HomeTypeAdapter homeTypeAdapter;
    /**
     * Rows shown by homeTypeAdapter; getData clears and refills this same list rather than
     * replacing it, so the adapter keeps seeing the current data.
     */
    private List<HomeType> typeList = new ArrayList<>();
    private MyListView homeTypeListView;

    private MyListView gratitudeListView;
    private GratitudeWallAdapter gratitudeWallAdapter;
    /**
     * Posts shown by gratitudeWallAdapter, refilled in place by getThank; adapter positions and
     * shareIndex index into it.
     */
    private List<GratitudeWall> wallList = new ArrayList<>();

    /**
     * Current mode, 0 or 1 as set by changeStyle; getData reads it to pick the endpoint and the
     * parsing rules, and onItemClick reads it to pick the screen to open.
     */
    private int type = 0;

    /**
     * Passed to the city picker as its hot-city list; nothing in this class adds to it, so the
     * picker receives an empty list.
     */
    List<HotCity> hotCities = new ArrayList<>();

    private RefreshLayout refreshLayout;

    private CallDialog callDialog;

    private LoadingDialog loadingDialog;

    private ShareDialog shareDialog;

    /**
     * Number appended to the tel: URI when the call dialog is confirmed.
     */
    private String phone = "";
    private String time = "";

    /**
     * Position in wallList of the post being shared; set by the share action just before
     * shareDialog is shown and read by the dialog's listener.
     */
    private int shareIndex = 0;

    /**
     * Text copied to the clipboard or sent as plain text by the share dialog; built together with
     * shareIndex from the post's fxUrl.
     */
    private String copyContent = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_home, container, false);

        // initView creates loadingDialog and finds every view, so it has to run before
        // registerListener and before the dialog is shown.
        initView();//初始化界面

        registerListener();

        // Only getData's callbacks dismiss this dialog, and onStart calls getData right after
        // creation, so the task-row response closes it.
        loadingDialog.show();

        // The wall and the banner are loaded only here and on pull-to-refresh, while the task rows
        // are reloaded on every onStart.
        getThank();//获取感恩墙数据

        getWheel();//获取轮播图数据

        return view;
    }

    /**
     * Sends all six header tap targets to onClick and the task rows to onItemClick; the fields are
     * null until initView has run.
     */
    private void registerListener() {
        ll_search.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        ll_qr.setOnClickListener(this);
        ll_bz.setOnClickListener(this);
        ll_kf.setOnClickListener(this);
        ll_address.setOnClickListener(this);

        homeTypeListView.setOnItemClickListener(this);
    }

    /**
     * 切换状态
     */
    private void changeStyle(int i) {
        // Callers call getData right after this, and getData reads type, so the mode must be
        // stored first. Any value other than 0 highlights the second tab; changeStyle(1) leaves
        // type at 1, and getData treats every nonzero value alike.
        type = i;
        if (i == 0) {
            ll_qr.setBackgroundResource(R.color.selected);
            ll_bz.setBackgroundResource(R.color.white);
            tv_qr.setTextColor(getActivity().getResources().getColor(R.color.white));
            tv_bz.setTextColor(getActivity().getResources().getColor(R.color.text_color));
        } else {
            ll_qr.setBackgroundResource(R.color.white);
            ll_bz.setBackgroundResource(R.color.selected);
            tv_qr.setTextColor(getActivity().getResources().getColor(R.color.text_color));
            tv_bz.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // The share dialog reports a choice as an index: 1 and 2 share the post as a web page
        // through WechatShareManager, with last argument 0 or 1; 3 copies copyContent; 4 sends
        // copyContent as plain text to a fixed component of another app.
        shareDialog = new ShareDialog(getActivity());
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int index) {
                Bitmap bitmap = null;
                // The post is looked up before the switch, so shareIndex must already hold a valid
                // wallList position when the dialog is clicked; the share action sets it before
                // showing the dialog.
                GratitudeWall t = wallList.get(shareIndex);
                switch (index) {
                    case 1:
                        // The bundled share image is used as the thumbnail, and the post's title
                        // and content become the shared page's title and description.
                        bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title = t.title;
                        String context = t.content;

                        WechatShareManager wechatShareManager = new WechatShareManager(getActivity());
                        wechatShareManager.shareWeb(t.fxUrl, title, context, bitmap, 0);
                        break;
                    case 2:
                        bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        title = t.title;
                        context = t.content;

                        wechatShareManager = new WechatShareManager(getActivity());
                        wechatShareManager.shareWeb(t.fxUrl, title, context, bitmap, 1);
                        break;
                    case 3:
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // copyContent already holds the link followed by an attribution line, so
                        // the clipboard gets both together.
                        ClipData clipData = ClipData.newPlainText("Label", copyContent);
                        cm.setPrimaryClip(clipData);
                        Toast.makeText(getActivity(), "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // An explicit ComponentName sends the intent to one named activity instead
                        // of letting the system show a chooser.
                        ComponentName componentName = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(componentName);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, copyContent);
                        startActivity(intent);
                        break;
                }
                // Dismissed after every index, including values the switch does not handle.
                shareDialog.dismiss();
            }
        });

        ll_search = view.findViewById(R.id.ll_search);
        tv_address = view.findViewById(R.id.tv_address);
        ll_address = view.findViewById(R.id.ll_address);
        ll_qr = view.findViewById(R.id.ll_qr);
        ll_bz = view.findViewById(R.id.ll_bz);
        ll_more = view.findViewById(R.id.ll_more);
        ll_kf = view.findViewById(R.id.ll_kf);
        tv_qr = view.findViewById(R.id.tv_qr);
        tv_bz = view.findViewById(R.id.tv_bz);

        banner = view.findViewById(R.id.banner);

        homeTypeListView = view.findViewById(R.id.homeTypeListView);
        // The adapter keeps a reference to typeList, which is why getData refills that list in
        // place.
        homeTypeAdapter = new HomeTypeAdapter(getActivity(), typeList);
        homeTypeListView.setAdapter(homeTypeAdapter);

        gratitudeListView = view.findViewById(R.id.gratitudeListView);
        // Actions on a wall item arrive as (index, pos): 0 opens the comment screen, 1 toggles the
        // like, 2 opens the share dialog. This gate checks the stored user id, whereas the other
        // gates in this class check the token.
        gratitudeWallAdapter = new GratitudeWallAdapter(getActivity(), wallList, new GratitudeWallAdapter.OnCommentClickListener() {
            @Override
            public void onClick(int index, int pos) {
                if (!PreferenceUtils.getInstance(App.getContext()).getId().equals("")) {
                    switch (index) {
                        case 0:
                            Intent intent2 = new Intent().setClass(getActivity(), PLActivity.class);
                            // Type "7" matches the type value that zan and addZF post for wall
                            // items.
                            intent2.putExtra("type", "7");
                            intent2.putExtra("tid", wallList.get(pos).id);
                            intent2.putExtra("isZan", wallList.get(pos).isZan);
                            intent2.putExtra("shareUrl", wallList.get(pos).fxUrl);
                            intent2.putExtra("zanNumber", wallList.get(pos).zan);
                            intent2.putExtra("title", wallList.get(pos).title);
                            intent2.putExtra("content", wallList.get(pos).content);
                            intent2.putExtra("lz_id", wallList.get(pos).user_id);
                            startActivity(intent2);
                            break;
                        case 1:
                            // The current isZan is passed so zan calls the unlike endpoint for an
                            // already-liked post and the like endpoint otherwise.
                            zan(wallList.get(pos).id, wallList.get(pos).isZan);
                            break;
                        case 2:
                            // shareIndex and copyContent must be set before show(), because the
                            // dialog's listener reads both when the user picks an option.
                            shareIndex = pos;
                            copyContent = "链接：" + wallList.get(pos).fxUrl + "\n" + " --分享自天下大同App";
                            shareDialog.show();

                            // The forward count is posted as soon as the dialog opens, whether or
                            // not the user then finishes a share; on success addZF reloads the
                            // wall so the new count appears.
                            addZF(wallList.get(pos).id);
                            break;
                    }
                } else {
                    Toast.makeText(getActivity(), "请登录完成后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        gratitudeListView.setAdapter(gratitudeWallAdapter);
        // Tapping a wall post asks for login when no token is stored; otherwise it opens the
        // detail screen with the post id as task_id.
        gratitudeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String token = PreferenceUtils.getInstance(App.getContext()).getToken();
                if (token.equals("")) {
                    startActivity(new Intent(getActivity(), PasswordLoginActivity.class));
                } else {
                    GratitudeWall gratitudeWall = wallList.get(position);
                    startActivity(new Intent(getActivity(), DetailsGEQActivity.class).putExtra("task_id", gratitudeWall.id));
                }
            }
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // All three lists are reloaded, but only getData calls finishRefresh, so the refresh
        // indicator stops when the task rows come back, even if the wall or banner replies later.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
                getThank();
                getWheel();
            }
        });

        // GlideImageLoader receives each entry of images as its path.
        banner.setImageLoader(new GlideImageLoader());//设置加载器
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // position indexes urlList, which getWheel keeps in step with the image list given
                // to the banner.
                HomeBanner homeBanner = urlList.get(position);
                // type 1 opens a task screen after a login check; any other type treats the slide
                // as an external link.
                if (homeBanner.type == 1) {//类型 1 任务 2 外链
                    if (PreferenceUtils.getInstance(App.getContext()).getToken().equals("")) {
                        startActivity(new Intent(getActivity(), PasswordLoginActivity.class));
                    } else {
                        // For typeA 1, typeB below 4 opens DetailsXQActivity with type typeB - 1
                        // (typeB 3 gives 2), 4 and 5 each have their own screen, and every value
                        // above 5 opens DetailsPKActivity.
                        if (homeBanner.typeA == 1) {
                            if (homeBanner.typeB < 4) {
                                startActivity(new Intent(getActivity(), DetailsXQActivity.class).putExtra("id", homeBanner.id).putExtra("type", homeBanner.typeB - 1));
                            } else if (homeBanner.typeB == 4) {
                                startActivity(new Intent(getActivity(), DetailsXWActivity.class).putExtra("id", homeBanner.id));
                            } else if (homeBanner.typeB == 5) {
                                startActivity(new Intent(getActivity(), DetailsDBActivity.class).putExtra("id", homeBanner.id));
                            } else {
                                startActivity(new Intent(getActivity(), DetailsPKActivity.class).putExtra("id", homeBanner.id));
                            }
                        } else if (homeBanner.typeA == 2) {
                            // For typeA 2, typeB below 4 opens DetailsBZActivity with type typeB -
                            // 1, and every other value opens DetailsZCActivity with type typeB -
                            // 4, so typeB 5 gives type 1.
                            if (homeBanner.typeB < 4) {
                                startActivity(new Intent(getActivity(), DetailsBZActivity.class).putExtra("id", homeBanner.id).putExtra("type", homeBanner.typeB - 1));
                            } else {
                                startActivity(new Intent(getActivity(), DetailsZCActivity.class).putExtra("id", homeBanner.id).putExtra("type", homeBanner.typeB - 4));
                            }
                        } else if (homeBanner.typeA == 3) {
                            startActivity(new Intent(getActivity(), DetailsGEQActivity.class).putExtra("task_id", homeBanner.id));
                        }
                    }
                } else {//外链
                    // An empty link is ignored; otherwise ACTION_VIEW lets the system choose an
                    // app that can open the address.
                    if (!homeBanner.url.equals("")) {
                        Uri uri = Uri.parse(homeBanner.url);//指定网址
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);//指定Action
                        startActivity(intent);//启动浏览器
                    }
                }
            }
        });

        // On confirm, CALL_PHONE is checked on API 23 and later; if it is missing the permission
        // is requested and nothing is dialed, and if it is granted ACTION_CALL dials phone
        // directly. On cancel the dialog is only dismissed.
        callDialog = new CallDialog(getActivity(), R.style.dialog);
        callDialog.setCallDialogButtonClickListener(new CallDialog.OnCallDialogButtonClickListener() {
            @Override
            public void onClick(boolean isClick) {
                if (isClick) {
                    String[] permissions = {Manifest.permission.CALL_PHONE};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (String permission : permissions) {
                            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                                // The request goes through the activity, so the result with
                                // request code 101 reaches the activity's permission callback, not
                                // this fragment's.
                                getActivity().requestPermissions(permissions, 101);
                                return;
                            } else {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                Uri data = Uri.parse("tel:" + phone);
                                intent.setData(data);
                                startActivity(intent);

                            }
                        }
                    }
                } else {
                    callDialog.dismiss();
                }
            }
        });

        // Must exist before onCreateView calls show() on it right after initView returns.
        loadingDialog = new LoadingDialog(getActivity(), R.style.dialog);

        // An empty stored city is shown as the nationwide label, and getData posts the same empty
        // value as its city.
        String city = PreferenceUtils.getInstance(App.getContext()).getCity();
        if (city.equals("")) {
            tv_address.setText("全国");
        } else {
            tv_address.setText(city);
        }

    }

    /**
     * Posts type "7" and the post id with the bearer token to raise the forward count. Only a
     * reply with HTTP 200 and a body code of 10086 has an effect, a wall reload on the main
     * thread; every other outcome, a network failure included, is dropped silently.
     */
    private void addZF(String id) {
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("type", "7");
        formBody.add("tid", id);
        Request request = new Request.Builder().addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken()).url(API.Host + API.addZFNumberFunction).post(formBody.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 200 status already falls inside the 200–299 range that isSuccessful checks, so
                // once the outer test passes the inner one does too.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            // The body can be read only once, so it is parsed straight into a
                            // JSONObject.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getInt("code") == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // getThank only enqueues a request, so calling it from the
                                        // main thread does no network work there.
                                        getThank();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The two mode tabs work without login; every other header tap sends the user to login and
        // returns when no token is stored.
        if (v.getId() == R.id.ll_qr || v.getId() == R.id.ll_bz) {
        } else {
            if (PreferenceUtils.getInstance(App.getContext()).getToken().equals("")) {
                startActivity(new Intent(getActivity(), PasswordLoginActivity.class));
                return;
            }
        }
        switch (v.getId()) {
            case R.id.ll_search://搜索
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.ll_address://筛选地址
                // The picker shows a fixed nationwide located city. A pick stores the name, with
                // the nationwide label stored as "" so getData sends an empty city, and then
                // reloads only the task rows.
                CityPicker.from(HomeFragment.this)//activity或者fragment
                        .enableAnimation(true)
                        .setAnimationStyle(R.style.CustomAnim)//自定义动画
                        .setLocatedCity(new LocatedCity("全国", "全国", "123456789"))
                        .setHotCities(hotCities)//指定热门城市
                        .setOnPickListener(new OnPickListener() {

                            public void onPick(int position, City data) {
                                String name = data.getName();
                                tv_address.setText(name);
                                // Storing "" rather than the label keeps one value for "no city
                                // filter", which initView also turns back into the nationwide
                                // label.
                                if (name.equals("全国")) {
                                    PreferenceUtils.getInstance(App.getContext()).setCity("");
                                } else {
                                    PreferenceUtils.getInstance(App.getContext()).setCity(name);
                                }
                                loadingDialog.show();
                                getData();
                            }

                            @Override
                            public void onLocate() {
                                //开始定位，这里模拟一下定位
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CityPicker.from(HomeFragment.this)//activity或者fragment
                                                .locateComplete(new LocatedCity("全国", "全国", "123456789"), 132);
                                    }
                                }, 3000);
                            }

                            @Override
                            public void onCancel() {
                            }
                        })
                        .show();
                break;
            case R.id.ll_qr://切换到请人页面
                // changeStyle must run before getData, since getData reads type to choose the
                // endpoint and the parsing rules.
                changeStyle(0);
                loadingDialog.show();
                getData();
                break;
            case R.id.ll_bz://切换到帮助页面
                changeStyle(1);
                loadingDialog.show();
                getData();
                break;
            case R.id.ll_more://更多
                startActivity(new Intent(getActivity(), GratitudeWallActivity.class));
                break;
            case R.id.ll_kf:
                startActivity(new Intent(getActivity(), ServiceActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows require a token; without one the login screen opens instead.
        if (PreferenceUtils.getInstance(App.getContext()).getToken().equals("")) {
            startActivity(new Intent(getActivity(), PasswordLoginActivity.class));
        } else {
            HomeType homeType = typeList.get(position);
            // position is the row index, which matches the order in which getData builds rows
            // (pick_up, seek, help, hope, poor). For each row, type 0 opens the first screen of a
            // pair and type 1 opens the second; any position above 4 does nothing.
            switch (position) {
                case 0:
                    if (type == 0) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SJBMActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SJBMBZActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 1:
                    if (type == 0) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), XSXRActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), XSXRBZActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 2:
                    if (type == 0) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), QRBSActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), QRBSBZActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 3:
                    // Rows 3 and 4 open the same pair of screens and differ only in the type
                    // extra, 0 for row 3 and 2 for row 4.
                    if (type == 0) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ZCActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ZCBZActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }
                    break;
                case 4:
                    if (type == 0) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ZCActivity.class);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ZCBZActivity.class);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        // Task rows are fetched on every start, so returning from another screen shows fresh rows.
        super.onStart();

        //获取列表数据
        getData();

        // Autoplay runs only while the fragment is started; onStop stops it.
        banner.startAutoPlay();//开始轮播
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();//停止轮播
    }

    /**
     * Inner class, so each loader holds a reference to the fragment. displayImage hands the path
     * to Glide and also casts it to String for setImageURI; the paths come from the img strings
     * that getWheel collects, so the cast holds for them.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
            imageView.setImageURI(Uri.parse((String) path));
        }
    }

    /**
     * Posts the stored city, possibly empty, without an auth header. The response's data object
     * must hold the five arrays pick_up, seek, help, hope and poor; they are packed in that fixed
     * order, so row i lines up with position i in onItemClick.
     */
    private void getData() {
        String url;
        if (type == 0) {
            url = API.Host + API.getHomeHelpDataFunction;
        } else {
            url = API.Host + API.getHomeHelpOtherDataFunction;
        }
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("city", PreferenceUtils.getInstance(App.getContext()).getCity());
        Request request = new Request.Builder().url(url).post(formBody.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loadingDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getInt("code") == 10086) {
                                // Rows are built on the OkHttp worker thread and swapped into
                                // typeList only on the main thread, because the adapter must not
                                // see the list change off that thread.
                                final List<HomeType> rows = new ArrayList<>();
                                if (type == 0) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray pickUp = data.getJSONArray("pick_up");
                                    JSONArray seek = data.getJSONArray("seek");
                                    JSONArray help = data.getJSONArray("help");
                                    JSONArray dataArray = new JSONArray();
                                    dataArray.put(pickUp);
                                    dataArray.put(seek);
                                    dataArray.put(help);
                                    dataArray.put(data.getJSONArray("hope"));
                                    dataArray.put(data.getJSONArray("poor"));
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        List<HomeTypeScroll> list = new ArrayList<>();
                                        JSONArray h = dataArray.getJSONArray(i);
                                        for (int j = 0; j < h.length(); j++) {
                                            JSONObject h1 = h.getJSONObject(j);
                                            HomeTypeScroll homeTypeScroll = new HomeTypeScroll();
                                            // In mode 0 the first three arrays carry title,
                                            // commission as money, and time. An empty title
                                            // becomes a no-data placeholder with money "-1" and no
                                            // time. The last two arrays carry current and target
                                            // as doubles for nowMoney and endMoney.
                                            if (i < 3) {
                                                if (h1.getString("title").equals("")) {
                                                    homeTypeScroll.title = "暂无数据";
                                                    homeTypeScroll.money = "-1";
                                                } else {
                                                    homeTypeScroll.title = h1.getString("title");
                                                    homeTypeScroll.money = h1.getString("commission");
                                                    homeTypeScroll.time = h1.getString("time");
                                                }
                                            } else {
                                                if (h1.getString("title").equals("")) {
                                                    homeTypeScroll.title = "暂无数据";
                                                } else {
                                                    homeTypeScroll.title = h1.getString("title");
                                                    homeTypeScroll.nowMoney = h1.getDouble("current");
                                                    homeTypeScroll.endMoney = h1.getDouble("target");
                                                }
                                            }
                                            // Each item is tagged with the mode (typeA 0) and its
                                            // row index i, so one scroll item records which list
                                            // and which row it came from.
                                            homeTypeScroll.typeA = 0;
                                            homeTypeScroll.type = i;
                                            list.add(homeTypeScroll);
                                        }
                                        HomeType homeType = new HomeType();
                                        homeType.typeList = list;
                                        homeType.type = 0;
                                        rows.add(homeType);
                                    }
                                } else {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    JSONArray pickUp = data.getJSONArray("pick_up");
                                    JSONArray seek = data.getJSONArray("seek");
                                    JSONArray help = data.getJSONArray("help");
                                    JSONArray dataArray = new JSONArray();
                                    dataArray.put(pickUp);
                                    dataArray.put(seek);
                                    dataArray.put(help);
                                    dataArray.put(data.getJSONArray("hope"));
                                    dataArray.put(data.getJSONArray("poor"));
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        List<HomeTypeScroll> list = new ArrayList<>();
                                        JSONArray h = dataArray.getJSONArray(i);
                                        for (int j = 0; j < h.length(); j++) {
                                            JSONObject h1 = h.getJSONObject(j);
                                            HomeTypeScroll homeTypeScroll = new HomeTypeScroll();
                                            // In mode 1 the first three arrays carry only title
                                            // and time. The last two arrays carry target as a
                                            // string in money and created_at as time, and an empty
                                            // title gives the placeholder without any money.
                                            if (i < 3) {
                                                if (h1.getString("title").equals("")) {
                                                    homeTypeScroll.title = "暂无数据";
                                                } else {
                                                    homeTypeScroll.title = h1.getString("title");
                                                    homeTypeScroll.time = h1.getString("time");
                                                }
                                            } else {
                                                if (h1.getString("title").equals("")) {
                                                    homeTypeScroll.title = "暂无数据";
                                                } else {
                                                    homeTypeScroll.title = h1.getString("title");
                                                    homeTypeScroll.money = h1.getString("target");
                                                    homeTypeScroll.time = h1.getString("created_at");
                                                }
                                            }
                                            // typeA 1 marks items built in the second mode,
                                            // matching the HomeType type of 1 set below.
                                            homeTypeScroll.typeA = 1;
                                            homeTypeScroll.type = i;
                                            list.add(homeTypeScroll);
                                        }
                                        HomeType homeType = new HomeType();
                                        homeType.typeList = list;
                                        homeType.type = 1;
                                        rows.add(homeType);
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Cleared and refilled in place so the adapter, which
                                        // holds this list, sees the new rows before
                                        // notifyDataSetChanged.
                                        typeList.clear();
                                        typeList.addAll(rows);
                                        homeTypeAdapter.notifyDataSetChanged();
                                        refreshLayout.finishRefresh();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                // A reply whose code is not 10086 leaves the old rows in place and
                                // only stops the refresh indicator and the loading dialog.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        homeTypeAdapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                        refreshLayout.finishRefresh();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A missing key or wrong type anywhere in the five arrays throws here,
                            // so the response is discarded whole and the previous rows stay.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    homeTypeAdapter.notifyDataSetChanged();
                                    loadingDialog.dismiss();
                                    refreshLayout.finishRefresh();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    homeTypeAdapter.notifyDataSetChanged();
                                    loadingDialog.dismiss();
                                    refreshLayout.finishRefresh();
                                }
                            });
                        }
                    }
                } else {
                    // A non-200 status keeps the old rows, stops both indicators and shows the
                    // network error toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            homeTypeAdapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh();
                            loadingDialog.dismiss();
                            Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取感恩墙数据
     */
    private void getThank() {
        // Sends the stored user id as uid, empty when no one is logged in, so each post's zan_sta
        // is read for that user and sets isZan.
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        if (PreferenceUtils.getInstance(App.getContext()).getId().equals("")) {
            formBody.add("uid", "");
        } else {
            formBody.add("uid", PreferenceUtils.getInstance(App.getContext()).getId());
        }
        Request request = new Request.Builder().url(API.Host + API.getHomeThankDataFunction).post(formBody.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                        gratitudeWallAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getInt("code") == 10086) {
                                final List<GratitudeWall> rows = new ArrayList<>();
                                // Each element must supply every key read below; one missing key
                                // throws JSONException, which discards the whole list and keeps
                                // the posts already shown.
                                JSONArray data = jsonObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject d = data.getJSONObject(i);
                                    GratitudeWall gratitudeWall = new GratitudeWall();

                                    gratitudeWall.id = d.getString("id");
                                    gratitudeWall.title = d.getString("title");
                                    gratitudeWall.money = d.getString("money");
                                    // context and content both get the same text; the share dialog
                                    // and the comment screen read content.
                                    gratitudeWall.context = gratitudeWall.content = d.getString("content");
                                    gratitudeWall.name = d.getString("name");
                                    gratitudeWall.ge = d.getString("price");
                                    gratitudeWall.user_id = d.getString("user_id");
                                    gratitudeWall.zan = d.getInt("zan");
                                    gratitudeWall.zf = d.getInt("zf_number");
                                    gratitudeWall.pl = d.getInt("cnumber");
                                    // The share link is a fixed page address followed by the post
                                    // id and fixed query values, and it is what the share actions
                                    // and the comment screen receive as the post's link.
                                    gratitudeWall.fxUrl = "http://m.sample-site.example/pages/wall/detail.html?id=" + gratitudeWall.id + "&cate=7&type=1";
                                    // zan_sta 0 means not liked; any other number sets isZan,
                                    // which later makes zan call the unlike endpoint.
                                    if (d.getInt("zan_sta") == 0) {
                                        gratitudeWall.isZan = false;
                                    } else {
                                        gratitudeWall.isZan = true;
                                    }
                                    rows.add(gratitudeWall);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Swapped in place on the main thread so the adapter's
                                        // list reference stays valid.
                                        wallList.clear();
                                        wallList.addAll(rows);
                                        gratitudeWallAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        gratitudeWallAdapter.notifyDataSetChanged();

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gratitudeWallAdapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gratitudeWallAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } else {
                    // A non-200 status keeps the current posts and shows the network error toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gratitudeWallAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取轮播图数据
     */
    private void getWheel() {
        // Posts an empty form without an auth header. Each slide supplies an image address for the
        // carousel, and its type, initiator_role, task_classification_id, task_id and url feed a
        // HomeBanner used for click routing.
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        Request request = new Request.Builder().url(API.Host + API.getHomeWheelDataFunction).post(formBody.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getInt("code") == 10086) {
                                final List<String> imageList = new ArrayList<>();
                                final List<HomeBanner> bannerList = new ArrayList<>();

                                JSONArray data = jsonObject.getJSONArray("data");
                                // Images and click targets are added in the same pass, so index i
                                // in both lists refers to the same slide.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject d = data.getJSONObject(i);
                                    String url = d.getString("img");//获取图片地址
                                    String link = d.getString("url");//获取链接地址
                                    //添加进集合
                                    imageList.add(url);
                                    HomeBanner homeBanner = new HomeBanner();
                                    homeBanner.type = d.getInt("type");
                                    homeBanner.typeA = d.getInt("initiator_role");
                                    homeBanner.typeB = d.getInt("task_classification_id");
                                    // task_id is read as a string and passed on unchanged as the
                                    // id extra of whichever detail screen the slide opens.
                                    homeBanner.id = d.getString("task_id");
                                    homeBanner.url = link;
                                    bannerList.add(homeBanner);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both lists are cleared and refilled together on the main
                                        // thread, so a click can never read a slide list shorter
                                        // than the images on screen.
                                        images.clear();//清除图片集合
                                        urlList.clear();//清除链接集合
                                        images.addAll(imageList);
                                        urlList.addAll(bannerList);
                                        //设置图片加载地址
                                        banner.setImages(images);
                                        //开始加载渲染
                                        banner.start();
                                    }
                                });

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A parse failure only logs, so the carousel keeps whatever slides it
                            // already had.
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    }
                } else {
                    // A non-200 status leaves the current slides and shows the network error
                    // toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * A post already liked calls the unlike endpoint, any other calls the like endpoint; both post
     * type "7" and the post id with the bearer token.
     */
    private void zan(String id, boolean isZan) {
        String urlS = "";
        if (isZan) {
            urlS = API.Host + API.unLikeFunction;
        } else {
            urlS = API.Host + API.likeFunction;
        }
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("type", "7");
        formBody.add("tid", id);
        Request request = new Request.Builder().addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken()).url(urlS).post(formBody.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // Only a reply with HTTP 200 and body code 10086 reloads the wall,
                            // which brings in the new like count and zan_sta; every other outcome
                            // is dropped, so the post keeps its old state.
                            if (jsonObject.getInt("code") == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getThank();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        });
    }

}
