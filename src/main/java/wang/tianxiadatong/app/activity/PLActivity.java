/*
 * Shows one task's comment thread and keeps it in step with the server. Each like, delete or new
 * comment posts a request, and when post delivers data, refresh() reloads the comment list and the
 * open reply panel. The adapters report only row positions. The activity turns each position into
 * an id held in openId, pid or delId, which the single delete dialog and the single edit dialog
 * read when they fire. The task's own like state arrives in the intent extras and is then kept
 * locally.
 */
package wang.tianxiadatong.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.adapter.MyPLAdapter;
import wang.tianxiadatong.app.adapter.MyZPLAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.model.PL;
import wang.tianxiadatong.app.model.ZPL;
import wang.tianxiadatong.app.utils.WechatShareManager;
import wang.tianxiadatong.app.view.EditPLDialog;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MessageDialog;
import wang.tianxiadatong.app.view.ShareDialog;

/**
 * A task's comments: the task on top, its comments with their reply counts, and a comment's
 * replies below it once its count is tapped. The person comments, replies, likes comments, deletes
 * their own, and likes and shares the task. The poster's (lz_id) comments are marked 楼主.
 */
public class PLActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_pl, ll_zan, ll_share, ll_replies;
    private TextView tv_title, tv_task, tv_content, tv_zan, tv_reply;
    private ImageView iv_zan;
    private ListView lv, lv_reply;
    private LoadingDialog loadingDialog;
    private MessageDialog delDialog;
    private ShareDialog shareDialog;
    private EditPLDialog editPLDialog;
    private List<PL> list = new ArrayList<>();
    private List<ZPL> replies = new ArrayList<>();
    private MyPLAdapter adapter;
    private MyZPLAdapter replyAdapter;
    /**
     * type and tid name the task for every request; shareUrl, title and content fill the header
     * and the share; lz_id is the poster's user id, compared with each comment's user_id.
     */
    private String type, tid, shareUrl, title, content, lz_id;
    /**
     * The task's like state and count come from the intent (false and 0 when absent) and
     * afterwards change only locally, after a like or unlike request delivers data.
     */
    private boolean isZan;
    private int zanNumber;
    /** The comment whose replies show ("" when none), the one a reply answers, and the one to delete. */
    private String openId = "", pid = "", delId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl);
        type = getIntent().getStringExtra("type");
        tid = getIntent().getStringExtra("tid");
        isZan = getIntent().getBooleanExtra("isZan", false);
        shareUrl = getIntent().getStringExtra("shareUrl");
        zanNumber = getIntent().getIntExtra("zanNumber", 0);
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        lz_id = getIntent().getStringExtra("lz_id");
        // initView must run before registerListener, which sets listeners on the views it finds;
        // showZan draws the intent's like state before the comments load.
        initView();
        registerListener();
        showZan();
        getList();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_pl = findViewById(R.id.ll_pl);
        ll_zan = findViewById(R.id.ll_zan);
        ll_share = findViewById(R.id.ll_share);
        ll_replies = findViewById(R.id.ll_replies);
        tv_title = findViewById(R.id.tv_title);
        tv_task = findViewById(R.id.tv_task);
        tv_content = findViewById(R.id.tv_content);
        tv_zan = findViewById(R.id.tv_zan);
        tv_reply = findViewById(R.id.tv_reply);
        iv_zan = findViewById(R.id.iv_zan);
        lv = findViewById(R.id.lv);
        lv_reply = findViewById(R.id.lv_reply);
        tv_title.setText("评论");
        tv_task.setText(title);
        tv_content.setText(content);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        // Each callback gets only a row position and reads the PL at that position from list,
        // which getList rebuilds on every load.
        adapter = new MyPLAdapter(this, list, new MyPLAdapter.OnDelClickListener() {
            @Override
            public void delClick(int position) {
                // delId is shared by comment and reply deletion, so one confirm dialog serves
                // both; it is read only when the person confirms.
                delId = list.get(position).id;
                delDialog.show();
            }
        }, new MyPLAdapter.OnHuiFuClickListener() {
            @Override
            public void itemClick(int position) {
                // Replying to a comment sets pid to that comment's id; the name shown may carry
                // the 楼主 suffix added in getList.
                write(list.get(position).id, list.get(position).name);
            }
        }, new MyPLAdapter.OnNumberClickListener() {
            @Override
            public void onClick(int position) {
                // Tapping the reply count makes this comment the open one; getReplies then loads
                // its replies and shows the panel.
                openId = list.get(position).id;
                getReplies();
            }
        }, new MyPLAdapter.OnZanClickListener() {
            @Override
            public void onZanClick(int position) {
                PL pl = list.get(position);
                // isZan 1 means already liked, which picks the unlike route; the new count shows
                // only after refresh reloads it.
                zanComment(pl.id, pl.isZan == 1);
            }
        });
        lv.setAdapter(adapter);
        replyAdapter = new MyZPLAdapter(this, replies, new MyZPLAdapter.OnZanClickListener() {
            @Override
            public void onZanClick(int position) {
                zanComment(replies.get(position).id, replies.get(position).isZan == 1);
            }
        }, new MyZPLAdapter.OnDelClickListener() {
            @Override
            public void onDelClick(int position) {
                delId = replies.get(position).id;
                delDialog.show();
            }
        }, new MyZPLAdapter.OnInfoClickListener() {
            @Override
            public void onInfoClick(int position) {
                write(replies.get(position).id, replies.get(position).plName);
            }
        });
        lv_reply.setAdapter(replyAdapter);
        delDialog = new MessageDialog(this, R.style.dialog);
        delDialog.setMessage("您确认删除此评论？");
        delDialog.setOnButtonClickListener(new MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(boolean isSubmit) {
                delDialog.dismiss();
                if (isSubmit) {
                    post(API.delPLFunction, new FormBody.Builder().add("id", delId).build(), loadingDialog, new OnData() {
                        @Override
                        public void onData(Object data) {
                            // If the deleted comment was the open one, clearing openId makes
                            // refresh hide the reply panel instead of asking for a comment that no
                            // longer exists.
                            if (delId.equals(openId)) {
                                openId = "";
                            }
                            refresh();
                        }
                    });
                }
            }
        });
        editPLDialog = new EditPLDialog(this, findViewById(R.id.root_view), new EditPLDialog.OnSendClickListener() {
            @Override
            public void onClick(String text) {
                // pid comes from the last write() call: when it is empty the text posts as a
                // top-level comment on the task, otherwise pid is added and the text becomes a
                // reply.
                FormBody.Builder body = new FormBody.Builder().add("type", type).add("tid", tid).add("content", text);
                if (!pid.equals("")) {
                    body.add("pid", pid);
                }
                post(API.addPLFunction, body.build(), loadingDialog, new OnData() {
                    @Override
                    public void onData(Object data) {
                        // The box closes only when post delivers data; then both lists reload so
                        // the new comment or reply and its count appear.
                        editPLDialog.dismiss();
                        refresh();
                    }
                });
            }
        });
        shareDialog = new ShareDialog(this);
        shareDialog.setOnShareSelectClickListener(new ShareDialog.OnShareSelectClickListener() {
            @Override
            public void onClick(int index) {
                // The copied and QQ-shared text is the link with a fixed suffix; the WeChat share
                // passes title and content separately.
                String copyContent = "链接：" + shareUrl + "\n --分享自天下大同App";
                switch (index) {
                    case 1:  //微信好友
                    case 2:  //朋友圈
                        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.share)).getBitmap();
                        // index - 1 turns the dialog's choice into the last argument: friend (1)
                        // passes 0, moments (2) passes 1.
                        new WechatShareManager(PLActivity.this).shareWeb(shareUrl, title, content, bitmap, index - 1);
                        break;
                    case 3:  //复制链接
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", copyContent));
                        Toast.makeText(PLActivity.this, "链接已复制到剪切板", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:  //qq好友
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, copyContent);
                        startActivity(intent);
                        break;
                }
                shareDialog.dismiss();
                // The share count is posted after any choice, even one the switch does not match,
                // and its answer is ignored.
                post(API.addZFNumberFunction, new FormBody.Builder().add("type", type).add("tid", tid).build(), loadingDialog, new OnData() {
                    @Override
                    public void onData(Object data) {
                    }
                });
            }
        });
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_pl.setOnClickListener(this);
        ll_zan.setOnClickListener(this);
        ll_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Back first closes an open reply panel and clears openId, so a later refresh does
                // not reopen it; only a second back leaves.
                if (ll_replies.getVisibility() == View.VISIBLE) {  //先收起回复
                    openId = "";
                    ll_replies.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.ll_pl:  //评论任务
                write("", "");
                break;
            case R.id.ll_zan:  //点赞任务
                // The route depends on the current isZan; the local state flips only when post
                // delivers data.
                post(isZan ? API.unLikeFunction : API.likeFunction, new FormBody.Builder().add("type", type).add("tid", tid).build(),
                        loadingDialog, new OnData() {
                            @Override
                            public void onData(Object data) {
                                // The count moves before the flag flips: liked with 5 becomes 4
                                // and unliked; unliked with 5 becomes 6 and liked.
                                zanNumber += isZan ? -1 : 1;
                                isZan = !isZan;
                                showZan();
                            }
                        });
                break;
            case R.id.ll_share:
                shareDialog.show();
                break;
        }
    }

    /** Opens the box for a comment on the task (pid "") or a reply to comment pid by name. */
    private void write(String pid, String name) {
        this.pid = pid;
        editPLDialog.setName(name);
        editPLDialog.show();
    }

    private void showZan() {
        iv_zan.setImageResource(isZan ? R.mipmap.new_dz_r : R.mipmap.new_dz);
        // Appending "" passes a String; setText with a bare int would be read as a resource id.
        tv_zan.setText(zanNumber + "");
    }

    /**
     * Likes or unlikes one comment or reply by id; liked is its current state, so true sends the
     * unlike route, and counts come back from the server through refresh, not from local
     * arithmetic.
     */
    private void zanComment(String id, boolean liked) {
        post(liked ? API.plUnLikeFunction : API.plLikeFunction, new FormBody.Builder().add("id", id).build(), loadingDialog, new OnData() {
            @Override
            public void onData(Object data) {
                refresh();
            }
        });
    }

    /** Loads the comments again, and the open comment's replies. */
    private void refresh() {
        // getReplies hides the panel when openId is empty, so refresh also works with no comment
        // open.
        getList();
        getReplies();
    }

    private void getList() {
        post(API.getPLFunction, new FormBody.Builder().add("type", type).add("tid", tid).build(), loadingDialog, new OnData() {
            @Override
            public void onData(Object data) throws JSONException {
                // The answer is a JSON array of comments; list is cleared and refilled in place
                // because the adapter was built with this list and is only notified, never handed
                // a new one.
                JSONArray array = (JSONArray) data;
                list.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    PL pl = new PL();
                    pl.id = object.getString("id");
                    pl.userid = object.getString("user_id");
                    // usertype is 1 for the poster's own comments and 2 for everyone else's; the 1
                    // case appends 楼主 to the shown name.
                    pl.usertype = pl.userid.equals(lz_id) ? 1 : 2;
                    pl.name = object.getString("name") + (pl.usertype == 1 ? "（楼主）" : "");
                    pl.avatar = object.getString("portrait");
                    pl.content = object.getString("content");
                    pl.time = object.getString("created_at");
                    // cnumber is the reply count shown on the row; is_zan is the flag the like
                    // callback tests for 1.
                    pl.plNumber = object.getInt("cnumber");
                    pl.zanNumber = object.getInt("zan");
                    pl.isZan = object.getInt("is_zan");
                    list.add(pl);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getReplies() {
        // With no open comment the panel is hidden and nothing is requested.
        if (openId.equals("")) {
            ll_replies.setVisibility(View.GONE);
            return;
        }
        post(API.getPLDetailsFunction, new FormBody.Builder().add("id", openId).build(), loadingDialog, new OnData() {
            @Override
            public void onData(Object data) throws JSONException {
                // The answer is the comment itself: its name and content fill the panel header,
                // and its reply array refills replies in place.
                JSONObject comment = (JSONObject) data;
                JSONArray array = comment.getJSONArray("reply");
                replies.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    ZPL zpl = new ZPL();
                    zpl.id = object.getString("id");
                    zpl.uid = object.getString("user_id");
                    zpl.plName = object.getString("name");
                    zpl.avatar = object.getString("portrait");
                    zpl.content = object.getString("content");
                    zpl.time = object.getString("created_at");
                    zpl.fid = object.getString("fid");
                    zpl.oid = object.getString("oid");
                    zpl.hid = object.getString("hid");
                    zpl.hfName = object.getString("hf_name");
                    // Here zan is read as a string, while comments read it as an int.
                    zpl.zanNumber = object.getString("zan");
                    zpl.isZan = object.getInt("is_zan");
                    replies.add(zpl);
                }
                tv_reply.setText(comment.getString("name") + "：" + comment.getString("content"));
                // The panel becomes visible only once onData has filled the replies and header.
                ll_replies.setVisibility(View.VISIBLE);
                replyAdapter.notifyDataSetChanged();
            }
        });
    }
}
