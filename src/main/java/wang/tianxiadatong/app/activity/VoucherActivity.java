/*
 * onCreate loads the list with type and tid. getData rebuilds vouchers from the JSON, and
 * showVouchers inflates one row per voucher, each with its own picture grid. The add panel is
 * hidden when "fromPublish" is true. Each picked picture is uploaded at once and its returned URL
 * appended to pictures, which the top grid shows. add() posts the text with those URLs
 * comma-joined, then clears the form and reloads the list.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.adapter.MyGridAdapter;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.model.Voucher;
import wang.tianxiadatong.app.view.LoadingDialog;

/**
 * A task's vouchers (extras "type" classification, "tid" task id): what was handed in to show the
 * task done, each a text with pictures. Opened from the publisher's view ("fromPublish" true) it
 * only lists them; otherwise it also adds one: pictures uploaded first, then the text.
 */
public class VoucherActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to tell the picker's answer apart.
     */
    private static final int PICK_PICTURE = 1;
    private LinearLayout ll_back, ll_list, ll_nodata, ll_add, ll_pic, ll_btn;
    private TextView tv_title;
    private EditText et_content;
    private RecyclerView rv;
    private MyGridAdapter adapter;
    /**
     * The top grid's adapter reads this very list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<String> pictures = new ArrayList<>();
    /**
     * Rebuilt by each getData answer and read only by showVouchers.
     */
    private List<Voucher> vouchers = new ArrayList<>();
    private LoadingDialog loadingDialog;
    /**
     * Sent with every request, both the load and the add, so they decide which task's vouchers are
     * read and written.
     */
    private String type = "", tid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        type = getIntent().getStringExtra("type");
        tid = getIntent().getStringExtra("tid");
        initView();
        // Only visibility differs; the listeners below are still set, but hidden views cannot be
        // tapped.
        ll_add.setVisibility(getIntent().getBooleanExtra("fromPublish", false) ? View.GONE : View.VISIBLE);
        ll_back.setOnClickListener(this);
        ll_pic.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        getData();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        tv_title = findViewById(R.id.tv_title);
        ll_list = findViewById(R.id.ll_list);
        ll_nodata = findViewById(R.id.ll_nodata);
        ll_add = findViewById(R.id.ll_add);
        et_content = findViewById(R.id.et_content);
        rv = findViewById(R.id.rv);
        ll_pic = findViewById(R.id.ll_pic);
        ll_btn = findViewById(R.id.ll_btn);
        tv_title.setText("任务凭证");
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        rv.setNestedScrollingEnabled(false);
        // Three pictures per row; nested scrolling off so the grid scrolls with the page instead
        // of on its own.
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MyGridAdapter(this, pictures);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new MyGridAdapter.OnItemClickListener() {
            @Override
            public void onItem(int position) { //点击查看大图
                showImages(pictures, position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_pic:
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_PICTURE);
                break;
            case R.id.ll_btn:
                add();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick gives a result other than RESULT_OK, so nothing is uploaded; each
        // accepted pick uploads one picture.
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null) {
            upload(data.getData(), loadingDialog, new OnData() {
                @Override
                public void onData(Object data) throws JSONException {
                    // The upload answer's "url" is the string kept for the picture; add() later
                    // joins these strings.
                    pictures.add(((JSONObject) data).getString("url"));
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void showImages(List<String> images, int index) {
        // Copied into a new ArrayList because putStringArrayListExtra takes an ArrayList, while
        // pictures and imgList are typed as List.
        startActivity(new Intent(this, ShowImageActivity.class).putExtra("index", index)
                .putStringArrayListExtra("images", new ArrayList<>(images)));
    }

    private void getData() {
        FormBody body = new FormBody.Builder().add("type", type).add("tid", tid).build();
        post(API.getVoucherFunction, body, loadingDialog, new OnData() {
            @Override
            public void onData(Object data) throws JSONException {
                JSONArray rows = (JSONArray) data;
                // Cleared before refilling, so the reload after add() replaces the rows instead of
                // duplicating them.
                vouchers.clear();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    Voucher voucher = new Voucher();
                    voucher.id = row.getString("id");
                    voucher.time = row.getString("created_at");
                    voucher.content = row.getString("content");
                    voucher.imgList = new ArrayList<>();
                    // Each image entry is an object whose "img" field is the URL; a row without
                    // "imgs" makes getJSONArray throw and stops the parse.
                    JSONArray imgs = row.getJSONArray("imgs");
                    for (int j = 0; j < imgs.length(); j++) {
                        voucher.imgList.add(imgs.getJSONObject(j).getString("img"));
                    }
                    vouchers.add(voucher);
                }
                showVouchers();
            }
        });
    }

    private void showVouchers() {
        // Old rows are removed first, so each reload shows the list once.
        ll_list.removeAllViews();
        // Each listener captures its own voucher, so a tap opens that voucher's pictures at the
        // tapped index.
        for (final Voucher voucher : vouchers) {
            // Inflated with attachToRoot false so ll_list supplies the layout params; the row is
            // added explicitly at the end of the loop.
            View row = LayoutInflater.from(this).inflate(R.layout.item_voucher, ll_list, false);
            ((TextView) row.findViewById(R.id.tv_time)).setText(voucher.time);
            ((TextView) row.findViewById(R.id.tv_content)).setText(voucher.content);
            RecyclerView images = row.findViewById(R.id.rv);
            images.setNestedScrollingEnabled(false);
            images.setLayoutManager(new GridLayoutManager(this, 3));
            MyGridAdapter imagesAdapter = new MyGridAdapter(this, voucher.imgList);
            imagesAdapter.setOnItemClickListener(new MyGridAdapter.OnItemClickListener() {
                @Override
                public void onItem(int position) {
                    showImages(voucher.imgList, position);
                }
            });
            images.setAdapter(imagesAdapter);
            ll_list.addView(row);
        }
        // With an empty array ll_list stays empty and ll_nodata shows; with any voucher it is
        // hidden.
        ll_nodata.setVisibility(vouchers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void add() {
        String content = et_content.getText().toString().trim();
        // Pictures are optional; only the text is required.
        if (content.equals("")) {
            Toast.makeText(this, "请填写凭证内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // URLs are joined with commas, e.g. two uploads a and b are sent as "a,b".
        FormBody body = new FormBody.Builder().add("type", type).add("tid", tid).add("content", content)
                .add("imgs", TextUtils.join(",", pictures)).build();
        post(API.addVoucherFunction, body, loadingDialog, new OnData() {
            @Override
            public void onData(Object data) {
                Toast.makeText(VoucherActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                // The form is cleared in the callback, so text and pictures stay in place until an
                // answer arrives.
                et_content.setText("");
                pictures.clear();
                adapter.notifyDataSetChanged();
                // Reloads from the server so the new voucher appears with its server time.
                getData();
            }
        });
    }
}
