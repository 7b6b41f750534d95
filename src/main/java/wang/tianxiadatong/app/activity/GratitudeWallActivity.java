/*
 * Shows a paged, pull-to-refresh list of gratitude-wall posts and lets the user open, comment on,
 * like or share each one. getList posts the city, page and page size with the saved bearer token,
 * parses the JSON reply on OkHttp's background thread, then swaps or appends rows in wallList on
 * the UI thread. The adapter holds that same list, so each change is followed by
 * notifyDataSetChanged. The adapter's action callback drives likes through zan and shares through
 * the share dialog plus addZF. The dialog reads shareIndex and copyContent, so both are set before
 * it opens.
 */
package wang.tianxiadatong.app.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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
import wang.tianxiadatong.app.adapter.GratitudeWallAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.GratitudeWall;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.utils.WechatShareManager;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.ShareDialog;

/**
 * Serves as the click listener for the back button, the list rows and the adapter's per-row action
 * buttons, told apart by view id, by the AdapterView callback and by an action code.
 */
public class GratitudeWallActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
        ,GratitudeWallAdapter.OnCommentClickListener{

    /**
     * Passed by reference to the adapter in initView, so the adapter draws this exact list. It is
     * changed only on the UI thread, and each change is followed by notifyDataSetChanged.
     */
    private List<GratitudeWall> wallList=new ArrayList<>();

    private LinearLayout ll_back;

    private ListView lv;
    private RefreshLayout refreshLayout;

    private GratitudeWallAdapter gratitudeWallAdapter;

    /**
     * Zero-based page index sent to the server. It is reset to 0 on every refresh and incremented
     * before each load-more request, and stepped back when that request fails.
     */
    private int page_no=0;
    /**
     * Sent with every list request, so each load-more asks for the next block of 10 posts.
     */
    private int page_size=10;

    /**
     * Text copied to the clipboard or sent by the share dialog's options 3 and 4. It is rebuilt
     * from the chosen post's fxUrl each time the share action fires.
     */
    private String copyContent="";

    /**
     * Position of the post being shared. It is set before shareDialog.show(), and the dialog
     * listener uses it to pick the post for options 1 and 2.
     */
    private int shareIndex=0;
    private ShareDialog shareDialog;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gratiudewall);
        initView();
        registerListener();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the foreground, for example after DetailsGEQActivity or
        // PLActivity closes, so likes or comments made there show up. It always reloads from page
        // 0, which drops any pages loaded earlier.
        loadingDialog.show();
        //重新加载数据
        page_no=0;
        getList(true);
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
    }

    private void initView() {
        shareDialog = new ShareDialog(this);
        // Maps the dialog's choice to an action: 1 and 2 both call shareWeb with the same
        // thumbnail, title and text, and differ only in the last argument (0 or 1). 3 copies
        // copyContent, and 4 sends copyContent as plain text to a fixed component of another app.
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int type) {

                // Depends on shareIndex still being a valid position. If a refresh shrinks
                // wallList while the dialog is open, the index could point at a different post or
                // past the end.
                GratitudeWall gratitudeWall = wallList.get(shareIndex);

                switch (type){
                    case 1: {
                        // The same app resource bitmap is used as the thumbnail for every post.
                        Bitmap thumb = ((BitmapDrawable) getResources().getDrawable(
                                R.mipmap.share)).getBitmap();
                        String title = gratitudeWall.title;
                        String text = gratitudeWall.content;
                        new WechatShareManager(GratitudeWallActivity.this).shareWeb(gratitudeWall.fxUrl, title, text, thumb, 0);
                        break;
                    }
                    case 2: {
                        Bitmap thumb = ((BitmapDrawable) getResources().getDrawable(
                                R.mipmap.share)).getBitmap();
                        String title = gratitudeWall.title;
                        String text = gratitudeWall.content;
                        new WechatShareManager(GratitudeWallActivity.this).shareWeb(gratitudeWall.fxUrl, title, text, thumb, 1);
                        break;
                    }
                    case 3:
                        // 将文本内容放到系统剪贴板里。
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies copyContent, the prefixed link text built in the share action,
                        // not just the bare fxUrl.
                        cm.setPrimaryClip(ClipData.newPlainText("Label",copyContent));
                        Toast.makeText(GratitudeWallActivity.this, "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // The intent names an explicit component, so no chooser appears. If that
                        // app is not installed, startActivity throws ActivityNotFoundException,
                        // and the catch below turns that into a toast.
                        ComponentName comp = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
                        Intent intent  = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(comp);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, copyContent);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(GratitudeWallActivity.this, "未检测到安装有QQ", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                // Dismisses for every type, including values no case matches.
                shareDialog.dismiss();
            }
        });


        ll_back=findViewById(R.id.ll_back);

        lv =findViewById(R.id.lv);
        // Passing this as the third argument routes the row buttons to onClick(int, int) below.
        gratitudeWallAdapter = new GratitudeWallAdapter(this,wallList,this);
        lv.setAdapter(gratitudeWallAdapter);
        lv.setOnItemClickListener(GratitudeWallActivity.this);

        refreshLayout=findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always restarts at the first page, and getList(true) then replaces the
                // list instead of adding to it.
                page_no=0;
                getList(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Increments before the request so the next page is fetched. For example, with
                // pages 0 and 1 loaded, page_no becomes 2 and page 2 is requested. getList's
                // onFailure steps it back if the request fails.
                page_no++;
                getList(false);
            }
        });
        // Created last in initView, but onStart runs after onCreate, so the dialog exists by the
        // time onStart shows it.
        loadingDialog=new LoadingDialog(this,R.style.dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_back:{
                finish();
                break;
            }
        }
    }


    /**
     * isRefresh chooses between replacing wallList (true) and appending to it (false). Every reply
     * path, success or failure, ends by calling finishRefresh, finishLoadMore and
     * loadingDialog.dismiss, so neither the spinner nor the dialog is left running.
     */
    private void getList(boolean isRefresh){
        OkHttpClient okHttpClient=new OkHttpClient();
        FormBody.Builder form =new FormBody.Builder();
        // The current page_no value is read here, when the request is built, so callers must set
        // page_no before calling.
        form.add("city", PreferenceUtils.getInstance(App.getContext()).getCity());
        form.add("page_no",page_no+"");
        form.add("page_size",page_size+"");
        Request request=new Request.Builder()
                .addHeader("Authorization","bearer "+PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getThankListFunction).post(form.build()).build();

        // enqueue runs the call off the main thread and invokes the callbacks on an OkHttp worker
        // thread. That is why each UI update and list change below goes through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a failed load-more undoes its increment, so the next pull-up asks
                        // for the same page again. For example, page_no 3 fails and drops back to
                        // 2, and the next pull sends 3 again. A refresh already sits at 0.
                        if(!isRefresh){
                            page_no--;
                        }
                        Toast.makeText(GratitudeWallActivity.this,"网络连接错误",Toast.LENGTH_SHORT).show();
                        gratitudeWallAdapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-200 reply goes to the final else branch, which clears the loading
                // indicators and shows the same network-error toast as onFailure.
                if(response.code() == 200){
                    if(response.isSuccessful()){
                        try {
                            // The body is read in full as a string, and a reply that is not a JSON
                            // object throws JSONException, which the catch below handles.
                            JSONObject object=new JSONObject(response.body().string());
                            // Rows are parsed only when the reply's code field equals 10086. Any
                            // other code takes the else branch, which leaves wallList as it was
                            // and only clears the indicators.
                            if(object.getInt("code")==10086){
                                // Built off the UI thread, separately from wallList, so the shared
                                // list is touched only inside the runOnUiThread block below.
                                final List<GratitudeWall> rows = new ArrayList<>();
                                // A missing or mistyped field in any entry throws JSONException
                                // and ends the loop, and the list is left as it was.
                                JSONArray data = object.getJSONArray("data");
                                for(int i=0;i<data.length();i++){
                                    JSONObject jo = data.getJSONObject(i);
                                    GratitudeWall gratitudeWall = new GratitudeWall();
                                    gratitudeWall.id=jo.getString("id");
                                    gratitudeWall.title=jo.getString("title");
                                    gratitudeWall.money=jo.getString("money");
                                    // content and context are given the same text.
                                    gratitudeWall.context = gratitudeWall.content = jo.getString("content");
                                    gratitudeWall.name=jo.getString("name");
                                    gratitudeWall.user_id=jo.getString("user_id");
                                    gratitudeWall.ge=jo.getString("price");
                                    gratitudeWall.zan = jo.getInt("zan");
                                    gratitudeWall.zf = jo.getInt("zf_number");
                                    gratitudeWall.pl = jo.getInt("cnumber");
                                    // The share link is derived here, not read from the reply: a
                                    // fixed page address with this post's id and the fixed cate
                                    // and type parameters.
                                    gratitudeWall.fxUrl="http://m.app.example/pages/wall/detail.html?id="+gratitudeWall.id+"&cate=7&type=1";
                                    // Any nonzero zan_sta counts as already liked, and zan() uses
                                    // this flag to pick between the like and unlike endpoints.
                                    if(jo.getInt("zan_sta")==0){
                                        gratitudeWall.isZan=false;
                                    }else{
                                        gratitudeWall.isZan=true;
                                    }
                                    rows.add(gratitudeWall);
                                }
                                GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing and refilling both happen in this one UI-thread
                                        // block, so the adapter never draws a half-replaced list.
                                        if(isRefresh){
                                            wallList.clear();
                                        }
                                        wallList.addAll(rows);
                                        // An empty page only shows a toast when loading more; an
                                        // empty refresh just leaves the list empty. page_no keeps
                                        // its increment here, so the next pull-up asks for the
                                        // page after it.
                                        if(data.length()==0&&!isRefresh){
                                            Toast.makeText(GratitudeWallActivity.this,"没有更多数据了",Toast.LENGTH_SHORT).show();
                                        }
                                        gratitudeWallAdapter.notifyDataSetChanged();
                                        refreshLayout.finishRefresh();
                                        refreshLayout.finishLoadMore();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }else{
                                GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        gratitudeWallAdapter.notifyDataSetChanged();
                                        refreshLayout.finishRefresh();
                                        refreshLayout.finishLoadMore();
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gratitudeWallAdapter.notifyDataSetChanged();
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                    loadingDialog.dismiss();
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                            GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gratitudeWallAdapter.notifyDataSetChanged();
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                }else{
                    GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gratitudeWallAdapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            loadingDialog.dismiss();
                            Toast.makeText(GratitudeWallActivity.this,"网络连接错误",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * Reports a share of post tid to the server under type 7. The local zf count has already been
     * raised in the share action, and every callback here does nothing, so a failed report leaves
     * that raised count as it is.
     */
    private void addZF(String tid){
        OkHttpClient okHttpClient=new OkHttpClient();
        FormBody.Builder form =new FormBody.Builder();
        form.add("type","7");
        form.add("tid",tid);
        Request request=new Request.Builder()
                .addHeader("Authorization","bearer "+PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.addZFNumberFunction).post(form.build()).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    if(response.isSuccessful()){
                        try {
                            JSONObject object=new JSONObject(response.body().string());
                            if(object.getInt("code")==10086){
                                GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }else{
                                GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                            GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                }else{
                    GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    /**
     * isZan is the post's current like state: true sends the request to the unlike endpoint and
     * false to the like endpoint. Both send the same type 7 and tid form.
     */
    private void zan(String tid , boolean isZan){

        String pathUrl="";
        if(isZan){
            //取消点赞
            pathUrl=API.Host + API.unLikeFunction;
        }else{
            //点赞
            pathUrl=API.Host + API.likeFunction;
        }

        OkHttpClient okHttpClient=new OkHttpClient();
        FormBody.Builder form =new FormBody.Builder();
        form.add("type","7");
        form.add("tid",tid);
        Request request=new Request.Builder()
                .addHeader("Authorization","bearer "+PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(pathUrl).post(form.build()).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    if(response.isSuccessful()){
                        try {
                            JSONObject object=new JSONObject(response.body().string());
                            // After a successful like or unlike the whole list is reloaded from
                            // page 0 to get fresh counts and flags. This also drops any later
                            // pages that were loaded. Failures change nothing on screen.
                            if(object.getInt("code")==10086){
                                GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //刷新列表
                                        page_no=0;
                                        getList(true);
                                    }
                                });
                            }else{
                                GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                            GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                }else{
                    GratitudeWallActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });

    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes straight from the ListView and indexes wallList. This works because the
        // adapter shows wallList in order and the list has no header rows set here.
        GratitudeWall gratitudeWall = wallList.get(position);
        startActivity(new Intent(this, DetailsGEQActivity.class).putExtra("task_id",gratitudeWall.id));
    }

    /**
     * action codes come from GratitudeWallAdapter: 0 opens comments, 1 toggles the like, and 2
     * opens sharing. position indexes wallList.
     */
    @Override
    public void onClick(int action, int position) {
        switch (action){
            case 0:{
                //评论 id type:7 ,分享链接
                Intent intent = new Intent().setClass(GratitudeWallActivity.this,PLActivity.class);
                intent.putExtra("type","7");
                intent.putExtra("tid",wallList.get(position).id);
                intent.putExtra("isZan",wallList.get(position).isZan);
                intent.putExtra("shareUrl",wallList.get(position).fxUrl);
                intent.putExtra("zanNumber",wallList.get(position).zan);
                intent.putExtra("title",wallList.get(position).title);
                intent.putExtra("content",wallList.get(position).content);
                intent.putExtra("lz_id",wallList.get(position).user_id);
                startActivity(intent);

                break;
            }
            case 1:{
                //点赞
                zan(wallList.get(position).id,wallList.get(position).isZan);
                break;
            }
            case 2:{
                //分享
                shareIndex=position;
                copyContent="链接："+wallList.get(position).fxUrl+"\n --分享自天下大同App";
                shareDialog.show();
                GratitudeWall gratitudeWall = wallList.get(position);
                // The share count goes up by one on screen as soon as the share action fires,
                // before any option is chosen and whatever addZF's reply turns out to be.
                wallList.get(position).zf=wallList.get(position).zf+1;
                gratitudeWallAdapter.notifyDataSetChanged();
                addZF(gratitudeWall.id);
                break;
            }
        }
        
    }
}
