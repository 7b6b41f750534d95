/*
 * Shows one evaluation of a task together with its replies, and links to the evaluated task and to
 * the profiles of the evaluator and of each replier. onCreate builds the views and reads the
 * evaluation id from the launching intent, and onStart then calls getData every time the screen
 * becomes visible. getData posts that id on an OkHttp worker thread and parses the header, the
 * task summary and the reply rows there. It then hands them to the UI thread in one Runnable. The
 * parsed task id, role and category later steer onClick, while author and replyAuthors back the
 * avatar taps.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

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
import wang.tianxiadatong.app.adapter.ReplyAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.model.Evaluate;
import wang.tianxiadatong.app.model.Other;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;
import wang.tianxiadatong.app.view.MyListView;

public class DetailsEvaluateActivity extends BaseActivity implements View.OnClickListener {
    private LoadingDialog loadingDialog;
    private LinearLayout ll_back, ll_order;
    private TextView tv_name, tv_content, tv_time, tv_order_title, tv_order_time;
    private ImageView iv_avatar, iv;
    private SimpleRatingBar ratingbar;
    private MyListView lv;
    private ReplyAdapter adapter;
    /**
     * Rows shown by the reply list. This is the object given to the adapter in initView, so it is
     * refilled in place rather than reassigned.
     */
    private List<Evaluate> list = new ArrayList<>();
    /**
     * Read from the "id" intent extra and sent as the request's only form field, so it must be set
     * before onStart runs getData.
     */
    private String evaluation_id;
    /**
     * Role of whoever initiated the evaluated task. onClick maps 1, 2 and 3 to different detail
     * screens, and the fallback picture for category 3 also depends on it. Each parsed response
     * overwrites it.
     */
    private int initiator_role = 1;
    /**
     * Category of the evaluated task, taken from the response. Both the navigation in onClick and
     * the fallback picture switch branch on it, so the default of 1 only matters until a response
     * has been parsed.
     */
    private int task_classification_id = 1;
    /**
     * Id of the evaluated task. It stays empty until a response is parsed, and onClick treats
     * empty as nothing to open.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailsevaluate);
        initView();
        registerListener();
        // Read after initView. onStart always follows onCreate, so the id is in place before the
        // first getData.
        evaluation_id = getIntent().getStringExtra("id");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including on return from a screen opened
        // here. Because of this, the response handler must replace the rows, not append to them.
        getData();
    }

    private void registerListener() {
        this.ll_back.setOnClickListener(this);
        this.ll_order.setOnClickListener(this);
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // author is assigned only after a response with code 10086 has been parsed.
                startActivity(new Intent(DetailsEvaluateActivity.this, ShowOtherInfoActivity.class).putExtra("other", author));
            }
        });
    }

    private void initView() {
        this.ll_order = findViewById(R.id.ll_order);
        this.ll_back = findViewById(R.id.ll_back);
        this.tv_name = findViewById(R.id.tv_name);
        this.tv_content = findViewById(R.id.tv_content);
        this.tv_time = findViewById(R.id.tv_time);
        this.tv_order_title = findViewById(R.id.tv_order_title);
        this.tv_order_time = findViewById(R.id.tv_order_time);
        this.iv_avatar = findViewById(R.id.iv_avatar);
        this.iv = findViewById(R.id.iv);

        this.lv = findViewById(R.id.lv);
        this.adapter = new ReplyAdapter(this, list);
        this.lv.setAdapter(adapter);

        adapter.setOnAvatarClickListener(new ReplyAdapter.OnAvatarClickListener() {
            @Override
            public void onClick(int position) {
                // position comes from the reply list, and replyAuthors holds one replier per row
                // in the same order, so the index picks that row's replier.
                startActivity(new Intent(DetailsEvaluateActivity.this, ShowOtherInfoActivity.class).putExtra("other", replyAuthors.get(position)));
            }
        });

        loadingDialog = new LoadingDialog(this, R.style.dialog);
        ratingbar = findViewById(R.id.ratingbar);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_order:
                // An empty id means no response has been parsed yet, so taps on the order row
                // before then do nothing.
                if (!id.equals("")) {
                    // the task's detail screen depends on who initiated it and on its category
                    switch (initiator_role) {
                        // A role other than 1, 2 or 3 matches no case, so the tap opens nothing.
                        case 1:
                            if (task_classification_id < 4) {
                                // Categories below 4 share one screen and pass a zero-based type.
                                // For example, category 2 opens DetailsXQActivity with type 1.
                                startActivity(new Intent(DetailsEvaluateActivity.this, DetailsXQActivity.class).putExtra("id", id)
                                        .putExtra("type", task_classification_id - 1));
                            } else if (task_classification_id == 4) {
                                startActivity(new Intent(DetailsEvaluateActivity.this, DetailsXWActivity.class).putExtra("id", id));
                            } else if (task_classification_id == 5) {
                                startActivity(new Intent(DetailsEvaluateActivity.this, DetailsDBActivity.class).putExtra("id", id));
                            } else {
                                // Reached by every category above 5.
                                startActivity(new Intent(DetailsEvaluateActivity.this, DetailsPKActivity.class).putExtra("id", id));
                            }
                            break;
                        case 2:
                            if (task_classification_id < 4) {
                                startActivity(new Intent(DetailsEvaluateActivity.this, DetailsBZActivity.class).putExtra("id", id)
                                        .putExtra("type", task_classification_id - 1));
                            } else {
                                // Categories from 4 up are shifted to start at zero. For example,
                                // category 5 opens DetailsZCActivity with type 1.
                                startActivity(new Intent(DetailsEvaluateActivity.this, DetailsZCActivity.class).putExtra("id", id)
                                        .putExtra("type", task_classification_id - 4));
                            }
                            break;
                        case 3:
                            // Only this screen takes the id under "task_id" instead of "id", and
                            // it ignores the category.
                            startActivity(new Intent(DetailsEvaluateActivity.this, DetailsGEQActivity.class)
                                    .putExtra("task_id", id));
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Evaluator shown at the top of the screen. It is built from user_info in the response and
     * passed to the profile screen when the avatar is tapped.
     */
    private Other author;
    /** The replier of each row of list, in its order. */
    private List<Other> replyAuthors = new ArrayList<>();

    /**
     * Posts evaluation_id with the stored token as a bearer header, then fills the header views
     * and the reply list. Every path ends by dismissing the loading dialog shown here, unless the
     * screen was left by then.
     */
    private void getData() {
        loadingDialog.show();
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("evaluation_id", evaluation_id);
        Request request = new Request.Builder()
                .addHeader("Authorization", "bearer " + PreferenceUtils.getInstance(App.getContext()).getToken())
                .url(API.Host + API.getEvaluateDetailsFunction)
                .post(builder.build())
                .build();
        // enqueue runs these callbacks on an OkHttp worker thread, so every view and dialog change
        // below is posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(DetailsEvaluateActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 is parsed. Any other status gets the same network error toast as a
                // failed connection.
                if (response.code() == 200) {
                    if (response.isSuccessful()) {
                        try {
                            // body().string() reads the whole body at once. The parse and every
                            // getX call throw JSONException on malformed text or a missing key,
                            // and the catch below then closes the dialog without a message.
                            JSONObject object = new JSONObject(response.body().string());
                            final int code = object.getInt("code");
                            final String message = object.getString("message");
                            // Only code 10086 leads to reading data. Any other code toasts the
                            // server's message.
                            if (code == 10086) {
                                // Read into new lists, which replace the rows on the UI thread:
                                // onStart reloads this screen, and the replies would otherwise be
                                // appended a second time.
                                final List<Evaluate> rows = new ArrayList<>();
                                final List<Other> repliers = new ArrayList<>();
                                JSONObject data = object.getJSONObject("data");
                                // Only the first entry of the evaluation array is used. An empty
                                // array throws JSONException, so nothing on screen changes.
                                JSONObject evaluation = data.getJSONArray("evaluation").getJSONObject(0);
                                JSONObject user_info = evaluation.getJSONObject("user_info");
                                JSONArray reply = data.getJSONArray("reply");
                                JSONObject task_info = data.getJSONObject("task_info");

                                final String name = user_info.getString("name");
                                final String content = evaluation.getString("evaluation");
                                final int grade = evaluation.getInt("grade");
                                final String time = evaluation.getString("updated_at");
                                final String avatar = user_info.getString("portrait");
                                final String order_title = task_info.getString("title");
                                final String order_time = task_info.getString("time");
                                final String pic = task_info.getString("pic");
                                // These three fields are written here on the callback thread and
                                // read later by onClick on the UI thread.
                                id = task_info.getString("id");
                                initiator_role = task_info.getInt("initiator_role");
                                task_classification_id = task_info.getInt("task_classification_id");

                                author = new Other();
                                author.id = user_info.getString("id");
                                author.name = name;
                                author.avatar = avatar;

                                // Each reply yields one row and one replier at the same index,
                                // which keeps replyAuthors aligned with list.
                                for (int i = 0; i < reply.length(); i++) {
                                    JSONObject jsonObject = reply.getJSONObject(i);
                                    JSONObject user = jsonObject.getJSONObject("user_info");
                                    Evaluate rm = new Evaluate();
                                    rm.name = user.getString("name");
                                    rm.avatar = user.getString("portrait");
                                    rm.content = jsonObject.getString("evaluation");
                                    rm.time = jsonObject.getString("updated_at");
                                    rm.star = jsonObject.getInt("grade");
                                    // task_log_id, to_user_id and parent_id are stored for the
                                    // adapter. parent_id takes the reply's own id, not a parent's.
                                    rm.task_log_id = jsonObject.getString("task_log_id");
                                    rm.to_user_id = jsonObject.getString("to_user_id");
                                    rm.parent_id = jsonObject.getString("id");
                                    Other replier = new Other();
                                    replier.id = user.getString("id");
                                    replier.name = rm.name;
                                    replier.avatar = rm.avatar;
                                    repliers.add(replier);
                                    rows.add(rm);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skips the update if the activity was destroyed while the
                                        // request ran, because Glide.with throws for a destroyed
                                        // activity.
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        // Clearing first makes a reload show each reply once. An
                                        // empty reply array leaves the list empty.
                                        list.clear();
                                        list.addAll(rows);
                                        // Swapped in the same Runnable as list, so an avatar tap
                                        // never sees rows and repliers from different responses.
                                        replyAuthors = repliers;
                                        tv_name.setText(name);
                                        tv_content.setText(content);
                                        tv_time.setText(time);
                                        ratingbar.setRating(grade);
                                        Glide.with(DetailsEvaluateActivity.this)
                                                .load(avatar)
                                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                                .into(iv_avatar);
                                        tv_order_time.setText(order_time);
                                        tv_order_title.setText(order_title);
                                        // without a picture, fall back to the category's default image
                                        if (pic.equals("")) {
                                            switch (task_classification_id) {
                                                case 1:
                                                    Glide.with(DetailsEvaluateActivity.this).load(R.mipmap.cate1)
                                                            .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(iv);
                                                    break;
                                                case 2:
                                                    Glide.with(DetailsEvaluateActivity.this).load(R.mipmap.cate2)
                                                            .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(iv);
                                                    break;
                                                case 3:
                                                    if (initiator_role == 1) {
                                                        Glide.with(DetailsEvaluateActivity.this).load(R.mipmap.cate2)
                                                                .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(iv);
                                                    } else {
                                                        Glide.with(DetailsEvaluateActivity.this).load(R.mipmap.brbs)
                                                                .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(iv);
                                                    }
                                                    break;
                                                case 4:
                                                    Glide.with(DetailsEvaluateActivity.this).load(R.mipmap.cate4)
                                                            .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(iv);
                                                    break;
                                                case 5:
                                                    Glide.with(DetailsEvaluateActivity.this).load(R.mipmap.cate5)
                                                            .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(iv);
                                                    break;
                                                case 6:
                                                    Glide.with(DetailsEvaluateActivity.this).load(R.mipmap.cate6)
                                                            .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(iv);
                                                    break;
                                                case 7:
                                                    // Category 7 has no default image, so the picture
                                                    // view is hidden. A category outside 1 to 7 leaves
                                                    // iv as it was.
                                                    iv.setVisibility(View.GONE);
                                                    break;
                                            }
                                        } else {
                                            Glide.with(DetailsEvaluateActivity.this).load(pic)
                                                    .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(15))).into(iv);
                                        }
                                        // Called after list has been refilled, so the adapter
                                        // redraws with the new rows.
                                        adapter.notifyDataSetChanged();
                                        loadingDialog.dismiss();
                                    }
                                });

                            } else {
                                // message was read before the branch, so the toast shows the
                                // server's own text.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DetailsEvaluateActivity.this, message, Toast.LENGTH_SHORT).show();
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
                    // Non-200 statuses are reported like a failed connection.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DetailsEvaluateActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
