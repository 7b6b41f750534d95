/*
 * Loads one task by its id from the server and shows it: the owner's name and avatar, title, text,
 * patient name and disease, a current-versus-target progress bar, an image grid, a list of helpers
 * and a list of proofs. onCreate finds the views, wires listeners and reads the id; onStart calls
 * getData, which posts the request, parses the JSON on the OkHttp thread and applies the result to
 * the views on the UI thread. getData also fills fields that the click handlers read later: phone,
 * rongId, fxUrl, is_collection, other and helpData. Until a load has filled them, the call, chat,
 * share and avatar actions see empty strings, defaults or null. Collect and uncollect post their
 * own requests and flip is_collection only when the server answers with code 10086.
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

public class DetailsDBActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_phone, ll_message, ll_collect, ll_share, ll_zm, ll_allbz, ll_btn, ll_all, ll_jb;
    //收藏、转发图标
    private ImageView iv_collect, iv_sf, iv_zf, iv_avatar;
    private TextView tv_collect, tv_zm, tv_name, tv_num, tv_title, tv_now, tv_end, tv_sf, tv_zf, tv_content
            , tv_cl_name, tv_cl_title;
    private ProgressBar progressBar;
    private MessageDialog callDialog, btnDialog;
    private ShareDialog shareDialog;
    private MyListView lv_zm, lv_bz;
    private RecyclerView rv;
    private MyGridAdapter adapter;
    private ProveAdapter proveAdapter;
    private HelpAdapter helpAdapter;
    private LoadingDialog loadingDialog;

    /**
     * Image URLs from the last successful load. The grid adapter and the image viewer intent share
     * this one object, so getData refills it in place instead of replacing it.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Helper rows shown by helpAdapter in lv_bz. Its size is also the count written to tv_num.
     */
    private List<Help> helpList = new ArrayList<>();
    /**
     * Proof rows shown by proveAdapter in lv_zm. Its size is also the count written to tv_zm.
     */
    private List<Prove> proveList = new ArrayList<>();

    /**
     * Task id taken from the "id" extra. It is posted as "task_id" by every request here and
     * passed on to the proof, help-list and testify screens.
     */
    private String task_id = "";
    /**
     * Filled from the "phone" field of the detail response. The call dialog dials only when it is
     * non-empty, so nothing happens before the first load succeeds.
     */
    private String phone = "";
    /**
     * Collected state: 1 means collected and shows the active icon with "已收藏". Any other value,
     * including the default 2, counts as not collected. getData sets it, and the collect and
     * uncollect callbacks overwrite it with 1 or 2 on success.
     */
    private int is_collection = 2;

    private String rongName = "";
    /**
     * IM id of the task owner from user_info.im_id. It is used to open a single chat and is sent
     * as the "id" extra to the report screen; the chat button does nothing while it is empty.
     */
    private String rongId = "";
    /**
     * Filled with avatar, task id, name and type 1 when a load succeeds, then passed whole to
     * HelpActivity by the help button.
     */
    private HelpData helpData = new HelpData();
    /**
     * Share link from "share_url". The share-dialog cases read it at click time, so they use
     * whatever the latest load stored.
     */
    private String fxUrl = "";
    /**
     * Text copied to the clipboard by share option 3. It is rebuilt from fxUrl each time the share
     * button opens the dialog.
     */
    private String copyContent = "";
    /**
     * Owner profile passed to ShowOtherInfoActivity. It stays null until a load has parsed
     * user_info, and a new object is built on each successful parse.
     */
    private Other other;


    /**
     * initView must run before registerListener, because registerListener calls setOnClickListener
     * on views that initView finds. task_id is read last, which still works because the first
     * getData call comes from onStart, after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsdb);

        initView();
        registerListener();

        task_id = getIntent().getStringExtra("id");
    }

    /**
     * Reloading here rather than in onCreate fetches the detail again each time the activity
     * becomes visible, including when the user returns from a screen it started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getData();
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        ll_message.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        ll_all.setOnClickListener(this);
        ll_zm.setOnClickListener(this);
        ll_jb.setOnClickListener(this);
        ll_allbz.setOnClickListener(this);

        // Sends the owner profile parsed by getData. If tapped before a load finishes, the extra
        // carries null.
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DetailsDBActivity.this, ShowOtherInfoActivity.class).putExtra("other", other));
            }
        });
    }

    private void initView() {
        shareDialog = new ShareDialog(this);
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int index) {
                // Options 1 and 2 differ only in the last argument given to shareWeb. Both share
                // fxUrl with the current title and content text and a bundled bitmap.
                switch (index) {
                    case 1:
                        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title = tv_title.getText().toString().trim();
                        String content = tv_content.getText().toString().trim();
                        WechatShareManager manager = new WechatShareManager(DetailsDBActivity.this);
                        manager.shareWeb(fxUrl, title, content, bitmap, 0);
                        break;
                    case 2:
                        Bitmap bitmap1 = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        String title1 = tv_title.getText().toString().trim();
                        String content1 = tv_content.getText().toString().trim();
                        WechatShareManager manage = new WechatShareManager(DetailsDBActivity.this);
                        manage.shareWeb(fxUrl, title1, content1, bitmap1, 1);
                        break;
                    // Copies copyContent, which the share button sets just before showing this
                    // dialog, so the copied text matches the fxUrl current at that moment.
                    case 3:
                        // 获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("Label", copyContent);
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(DetailsDBActivity.this, "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // Sends the link as plain text to one fixed component of another app, set
                        // explicitly rather than through a chooser.
                        ComponentName cn = new ComponentName("com.tencent.mobileqq",
                                "com.tencent.mobileqq.activity.JumpActivity");
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setComponent(cn);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "链接：" + fxUrl + "\n --分享自示例App");
                        startActivity(shareIntent);
                        break;
                }

                // Runs for every index, including values not matched above, so the dialog always
                // closes after a selection.
                shareDialog.dismiss();
            }
        });

        ll_allbz = findViewById(R.id.ll_allbz);
        ll_jb = findViewById(R.id.ll_jb);
        ll_zm = findViewById(R.id.ll_zm);
        iv_collect = findViewById(R.id.iv_collect);
        tv_collect = findViewById(R.id.tv_collect);
        ll_phone = findViewById(R.id.ll_phone);
        ll_message = findViewById(R.id.ll_message);
        ll_collect = findViewById(R.id.ll_collect);
        ll_share = findViewById(R.id.ll_share);
        ll_btn = findViewById(R.id.ll_btn);
        ll_all = findViewById(R.id.ll_all);
        tv_zm = findViewById(R.id.tv_zm);
        tv_cl_name = findViewById(R.id.tv_cl_name);
        tv_cl_title = findViewById(R.id.tv_cl_title);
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

        // Confirmation before dialing. A "yes" with an empty phone closes the dialog without
        // acting.
        callDialog = new MessageDialog(this, R.style.dialog);
        callDialog.setMessage("是否要拨打电话？");
        callDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean b) {
                if (b) {
                    if (!phone.equals("")) {
                        Intent intent = new Intent();
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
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
        btnDialog.setMessage("您要进行帮助？");
        btnDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean b) {
                btnDialog.dismiss();
            }
        });

        lv_zm = findViewById(R.id.lv_zm);
        lv_bz = findViewById(R.id.lv_bz);
        // Each adapter is bound to the list objects that getData refills in place, so calling
        // notifyDataSetChanged is enough to redraw them.
        proveAdapter = new ProveAdapter(this, proveList);
        helpAdapter = new HelpAdapter(this, helpList);
        lv_zm.setAdapter(proveAdapter);
        lv_bz.setAdapter(helpAdapter);

        rv = findViewById(R.id.rv);
        ll_back = findViewById(R.id.ll_back);

        // The grid does not run its own nested scrolling.
        rv.setNestedScrollingEnabled(false);

        // Three columns: for example, 7 image URLs fill 3 rows (3, 3 and 1).
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        adapter = new MyGridAdapter(this, list);
        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyGridAdapter.OnItemClickListener() {
            @Override
            public void onItem(int position) {
                Intent intent = new Intent(DetailsDBActivity.this, ShowImageActivity.class);
                intent.putExtra("index", position);
                // The cast holds because list is created as an ArrayList. The viewer receives the
                // same URLs the grid shows, so the tapped position indexes the same image.
                intent.putStringArrayListExtra("images", (ArrayList<String>) list);
                startActivity(intent);
            }
        });
    }

    /**
     * Click ids map to screens or actions; the ids registered in registerListener that are not
     * matched here do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            // The proof screen receives the task id under the key "id", while the list screens
            // below use "task_id".
            case R.id.ll_zm:
                //证明
                Intent intent = new Intent();
                intent.setClass(DetailsDBActivity.this, TestifyActivity.class);
                intent.putExtra("id", task_id);
                startActivity(intent);
                break;
            case R.id.ll_phone:
                callDialog.show();
                break;
            case R.id.ll_message:
                // rongId is empty until a load succeeds, so before that the chat button is
                // ignored. The conversation is a single chat with the owner's IM id.
                if (!rongId.equals("")) {
                    Intent in = new Intent(DetailsDBActivity.this, ConversationActivity.class);
                    in.putExtra("conversation", new Conversation(Conversation.ConversationType.Single
                            , rongId, 0));
                    startActivity(in);
                }
                break;
            case R.id.ll_collect:
                // Chooses the request from the current state: with is_collection 1 it posts
                // uncollect, and with 2 or any other value it posts collect. Both send 5 as the
                // classification id.
                if (is_collection == 1) {
                    cancelCollection(5);
                } else {
                    collection(5);
                }
                break;
            case R.id.ll_share:
                // Built here, before showing the dialog, so option 3 copies the link from the
                // latest load.
                copyContent = "链接：" + fxUrl + "\n --分享自示例App";
                shareDialog.show();
                break;
            case R.id.ll_btn:
                // helpData holds defaults until the first successful load fills it.
                startActivity(new Intent(DetailsDBActivity.this, HelpActivity.class).putExtra("help", helpData));
                break;
            case R.id.ll_all:
                startActivity(new Intent(DetailsDBActivity.this, ProveListActivity.class).putExtra("task_id", task_id));
                break;
            case R.id.ll_allbz:
                // Sends the classification as the string "5", the same value the collect requests
                // send as a number.
                startActivity(new Intent(DetailsDBActivity.this, HelpListActivity.class).putExtra("task_id", task_id)
                        .putExtra("task_classification_id", "5"));
                break;
            case R.id.ll_jb:
                // The report screen receives the owner's IM id, not the task id.
                startActivity(new Intent(DetailsDBActivity.this, ReportActivity.class).putExtra("id", rongId));
                break;
        }
    }

    //获取详情数据
    private void getData() {
        // The loading dialog shown here is dismissed on every outcome below except the early
        // return taken when the activity is already destroyed.
        loadingDialog.show();

        OkHttpClient client = new OkHttpClient();//创建OkHttp实例
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);

        // A new client is built per request. The token is read from preferences on each call and
        // sent after the prefix "bearer ".
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getXQDBDetailsFunction)
                .post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsDBActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 200 status always passes isSuccessful, so the inner check never fails once
                // reached. Other statuses skip parsing and show the network error toast.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            // The body can be read only once, and here it is read whole into a
                            // string before parsing.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int code = jsonObject.getInt("code");
                            // Only code 10086 leads to parsing. Any other code dismisses the
                            // dialog and redraws the lists unchanged, with no message shown.
                            if (code == 10086) {
                                // The rows are read into new lists here. The three adapter lists
                                // are emptied and refilled in place on the UI thread, and only on
                                // the success code, so a failed or rejected load keeps whatever the
                                // previous load showed.
                                final List<String> imgList = new ArrayList<>();
                                final List<Help> helps = new ArrayList<>();
                                final List<Prove> proves = new ArrayList<>();
                                // getJSONObject, getJSONArray, getString and getInt throw
                                // JSONException when a key is missing or has the wrong type. Every
                                // field read below is therefore required, and a single bad field
                                // sends the whole load to the catch block.
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray imgs = data.getJSONArray("imgs");
                                JSONArray get_task = data.getJSONArray("get_task");
                                JSONArray certification_user = data.getJSONArray("certification_user");

                                JSONObject userinfo = data.getJSONObject("user_info");
                                String name = userinfo.getString("name");
                                String avatar = userinfo.getString("portrait");
                                // rongId, phone, fxUrl, is_collection and other are assigned here
                                // on the network thread as they are parsed. If a later read
                                // throws, these keep their new values while the lists and views
                                // keep the previous load.
                                rongId = userinfo.getString("im_id");
                                rongName = userinfo.getString("name");


                                String cl_name = data.getString("patient_name");
                                String cl_title = data.getString("disease");

                                String title = data.getString("title");
                                String info = data.getString("info");
                                int current = data.getInt("current");
                                int target = data.getInt("target");
                                // These values are read and then dropped, so the three keys must
                                // still be present for the load to succeed.
                                data.getString("latitude");
                                data.getString("longitude");
                                data.getString("address");
                                is_collection = data.getInt("is_collection");
                                phone = data.getString("phone");
                                fxUrl = data.getString("share_url");

                                other = new Other();
                                other.id = userinfo.getString("id");
                                other.im_id = rongId;
                                other.name = name;
                                other.avatar = avatar;

                                // Each image entry is an object whose "img" string becomes one
                                // grid URL, in response order.
                                for (int i = 0; i < imgs.length(); i++) {
                                    JSONObject object = imgs.getJSONObject(i);
                                    String li = object.getString("img");
                                    imgList.add(li);
                                }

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

                                // self_certification 1 maps to sm false, and any other value maps
                                // to sm true. For example, 0 gives true and 2 also gives true.
                                for (int i = 0; i < certification_user.length(); i++) {
                                    JSONObject object = certification_user.getJSONObject(i);
                                    Prove prove = new Prove();
                                    prove.name = object.getString("user_name");
                                    prove.avatar = object.getString("user_portrait");
                                    prove.gx = object.getString("relation");
                                    prove.content = object.getString("content");
                                    int sm = object.getInt("self_certification");
                                    if (sm == 1) {
                                        prove.sm = false;
                                    } else {
                                        prove.sm = true;
                                    }
                                    proves.add(prove);

                                }

                                // Lists and views are changed only on the UI thread, after parsing
                                // has finished without error.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The response can arrive after the activity is destroyed.
                                        // The early return touches no list, view or Glide request,
                                        // and leaves the loading dialog as it was.
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        // Clearing and then adding into the same list objects
                                        // keeps the adapters bound. The counts set below read the
                                        // lists after this refill.
                                        list.clear();
                                        list.addAll(imgList);
                                        helpList.clear();
                                        helpList.addAll(helps);
                                        proveList.clear();
                                        proveList.addAll(proves);
                                        // Glide loads the avatar URL and crops it to a circle. It
                                        // is tied to this activity, which the isDestroyed check
                                        // above keeps alive here.
                                        Glide.with(DetailsDBActivity.this).load(avatar)
                                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                                .into(iv_avatar);

                                        // helpData is filled only here, on the UI thread, so the
                                        // help button sends defaults until one load reaches this
                                        // point.
                                        helpData.avatar = avatar;
                                        helpData.id = task_id;
                                        helpData.name = name;
                                        helpData.type = 1;

                                        tv_name.setText(name);
                                        tv_title.setText(title);
                                        tv_content.setText(info);
                                        tv_now.setText(current + "");
                                        tv_end.setText(target + "");
                                        // Both counts are list sizes, not server totals. For
                                        // example, 4 helper rows give "帮助了4次".
                                        tv_num.setText("帮助了" + helpList.size() + "次");
                                        tv_zm.setText(proveList.size() + "");
                                        // Integer percent, with the multiplication done before the
                                        // division so small fractions are not lost. For example,
                                        // current 250 and target 1000 give 250*100/1000 = 25.
                                        progressBar.setProgress(current * 100 / target);

                                        tv_cl_name.setText("患者姓名：" + cl_name);
                                        tv_cl_title.setText("所患疾病：" + cl_title);

                                        // Same icon and label rules as the collect callbacks,
                                        // driven by the is_collection value parsed above.
                                        if (is_collection == 1) {
                                            iv_collect.setImageResource(R.mipmap.detail_col_act);
                                            tv_collect.setText("已收藏");
                                        } else {
                                            iv_collect.setImageResource(R.mipmap.detail_col);
                                            tv_collect.setText("收藏");
                                        }
                                        adapter.notifyDataSetChanged();
                                        helpAdapter.notifyDataSetChanged();
                                        proveAdapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        adapter.notifyDataSetChanged();
                                        helpAdapter.notifyDataSetChanged();
                                        proveAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Reached when a required key is missing or has the wrong type. The
                            // lists are not refilled, so the redraw shows the previous contents.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    adapter.notifyDataSetChanged();
                                    helpAdapter.notifyDataSetChanged();
                                    proveAdapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            // Catches other failures raised while reading or parsing on the
                            // network thread. The handling is the same as for JSON errors, without
                            // a toast.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    adapter.notifyDataSetChanged();
                                    helpAdapter.notifyDataSetChanged();
                                    proveAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } else {
                    // Only non-200 statuses reach here, and they get the same toast as a
                    // connection failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            adapter.notifyDataSetChanged();
                            helpAdapter.notifyDataSetChanged();
                            proveAdapter.notifyDataSetChanged();
                            Toast.makeText(DetailsDBActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    //接受帮助
    private void accept(final int money) {
        // Posts the task id and an integer amount to the accept endpoint, then shows the server's
        // message whatever code is returned.
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();//创建OkHttp实例
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        // The amount is sent as a decimal string, for example 50 becomes "50".
        builder.add("money", money + "");

        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.acceptXQDBFunction)
                .post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsDBActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int code = jsonObject.getInt("code");
                            // getString throws if "message" is missing, so such a reply goes to
                            // the catch block and only dismisses the dialog.
                            String message = jsonObject.getString("message");
                            // Both branches behave the same: they show the server message and
                            // close the dialog, leaving no page state changed.
                            if (code == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsDBActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsDBActivity.this, message, Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(DetailsDBActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    //收藏
    private void collection(int id) {
        // Adds this task to the user's collection. id is sent as task_classification_id, and the
        // only caller passes 5.
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();//创建OkHttp实例
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        builder.add("task_classification_id", id + "");

        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.collectionFunction)
                .post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsDBActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int code = jsonObject.getInt("code");
                            // Read before the code check so both branches can toast it. A reply
                            // without "message" falls to the catch block even when the code is
                            // 10086.
                            final String message = jsonObject.getString("message");
                            if (code == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only a 10086 reply marks the task as collected and
                                        // switches the icon and label. Other codes leave the state
                                        // unchanged, so the next tap tries collect again.
                                        is_collection = 1;
                                        iv_collect.setImageResource(R.mipmap.detail_col_act);
                                        tv_collect.setText("已收藏");
                                        Toast.makeText(DetailsDBActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsDBActivity.this, message, Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(DetailsDBActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    //取消收藏
    private void cancelCollection(int id) {
        // Removes this task from the collection with the same parameters as collection, posted to
        // the cancel endpoint.
        loadingDialog.show();
        OkHttpClient client = new OkHttpClient();//创建OkHttp实例
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("task_id", task_id);
        builder.add("task_classification_id", id + "");

        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.cancelCollectionFunction)
                .post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsDBActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("message");
                            if (code == 10086) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Resets to 2, the value onClick treats as not collected,
                                        // so the next tap posts collect again.
                                        is_collection = 2;
                                        iv_collect.setImageResource(R.mipmap.detail_col);
                                        tv_collect.setText("收藏");
                                        Toast.makeText(DetailsDBActivity.this, message, Toast.LENGTH_SHORT).show();
                                        loadingDialog.dismiss();
                                    }
                                });
                            } else {
                                // A rejected cancel keeps is_collection at 1 and the active icon,
                                // and shows only the server message.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsDBActivity.this, message, Toast.LENGTH_SHORT).show();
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
                    // Non-200 replies change neither the state nor the icon.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DetailsDBActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

}
