package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.picker.OptionPicker;
import okhttp3.FormBody;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.adapter.MyGridAdapter;
import wang.tianxiadatong.app.model.Map;
import wang.tianxiadatong.app.third.location.ui.activity.MyLocationActivity;
import wang.tianxiadatong.app.view.LoadingDialog;

/**
 * The publish form every kind of task shares: the title, the rows the kind asks for, its category,
 * the place picked on MyLocationActivity and the pictures, posted to the kind's route. Each picture
 * is uploaded when chosen and its address goes with the task in imgs (comma-separated). An empty
 * row, category or place is refused before anything is posted. Each kind says its words, its
 * route and its rows.
 */
public abstract class PublishActivity extends BaseActivity implements View.OnClickListener {
    /** The categories (task_detail_classification_id) of lost and found, 1 to 6, and of missing people, 7 to 9. */
    protected static final String[] PICKUP = {"钥匙", "钱包", "手机", "证件", "宠物", "其他"};
    protected static final String[] SEEK = {"老人", "孩子", "成人"};
    protected static final int TEXT = InputType.TYPE_CLASS_TEXT;
    protected static final int NUMBER = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    protected static final int PHONE = InputType.TYPE_CLASS_PHONE;
    private static final int PICK_PLACE = 1, PICK_PICTURE = 2;

    private LinearLayout ll_back, ll_type, ll_address, ll_img, ll_publish;
    private TextView tv_title, tv_type, tv_address;
    private RecyclerView rv;
    private LoadingDialog loadingDialog;
    private final List<EditText> inputs = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final List<String> imgs = new ArrayList<>();
    private MyGridAdapter adapter;
    private Map map;
    /** The category picked; 0 until then. */
    private int category;

    /** The words of the title bar. */
    protected abstract String screen();

    /** The route the task is posted to. */
    protected abstract String path();

    /** Shows the rows the kind asks for beyond the title, in order, with field(). */
    protected abstract void fields();

    /** The kind's categories, numbered from firstCategory(); null when it has none. */
    protected String[] categories() {
        return null;
    }

    protected int firstCategory() {
        return 1;
    }

    /** Form fields the kind sends beyond its rows. */
    protected void extra(FormBody.Builder form) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        initView();
        tv_title.setText(screen());
        field(R.id.f_title, "标题", "title", TEXT);
        fields();
        ll_type.setVisibility(categories() == null ? View.GONE : View.VISIBLE);
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_type = findViewById(R.id.ll_type);
        ll_address = findViewById(R.id.ll_address);
        ll_img = findViewById(R.id.ll_img);
        ll_publish = findViewById(R.id.ll_publish);
        tv_title = findViewById(R.id.tv_title);
        tv_type = findViewById(R.id.tv_type);
        tv_address = findViewById(R.id.tv_address);
        rv = findViewById(R.id.rv);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
        adapter = new MyGridAdapter(this, imgs);
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        rv.setAdapter(adapter);
        ll_back.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_img.setOnClickListener(this);
        ll_publish.setOnClickListener(this);
    }

    /** Shows the row with its label; its text is posted as key. */
    protected void field(int row, String label, String key, int inputType) {
        View view = findViewById(row);
        view.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_label)).setText(label);
        EditText input = view.findViewById(R.id.et);
        input.setInputType(inputType);
        inputs.add(input);
        keys.add(key);
        labels.add(label);
    }

    /** The rows of lost and found, missing people and errands; a request offers a commission. */
    protected void errand(boolean commission) {
        field(R.id.f_content, "内容", "content", TEXT);
        if (commission) {
            field(R.id.f_amount, "酬金", "commission", NUMBER);
        }
        field(R.id.f_phone, "联系电话", "phone", PHONE);
    }

    /** The rows of wishes, illness and poverty; a request names who answers for the money. */
    protected void fund(boolean leader) {
        field(R.id.f_content, "详情", "info", TEXT);
        field(R.id.f_amount, "目标金额", "target", NUMBER);
        if (leader) {
            field(R.id.f_leader, "负责人", "leader", TEXT);
            field(R.id.f_phone, "负责人电话", "leader_phone", PHONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_type:
                OptionPicker picker = new OptionPicker(this, categories());
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked(int position, String option) {
                        category = firstCategory() + position;
                        tv_type.setText(option);
                    }
                });
                picker.show();
                break;
            case R.id.ll_address:
                startActivityForResult(new Intent(this, MyLocationActivity.class), PICK_PLACE);
                break;
            case R.id.ll_img:
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_PICTURE);
                break;
            case R.id.ll_publish:
                publish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_PLACE) {
            map = (Map) data.getSerializableExtra("map");
            tv_address.setText(map.addr);
        } else if (requestCode == PICK_PICTURE) {
            upload(data.getData(), loadingDialog, new OnData() {
                @Override
                public void onData(Object data) throws JSONException {
                    imgs.add(((JSONObject) data).getString("url"));
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void publish() {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < inputs.size(); i++) {
            String text = inputs.get(i).getText().toString().trim();
            if (text.equals("")) {
                Toast.makeText(this, "请输入" + labels.get(i), Toast.LENGTH_SHORT).show();
                return;
            }
            form.add(keys.get(i), text);
        }
        if (categories() != null) {
            if (category == 0) {
                Toast.makeText(this, "请选择类别", Toast.LENGTH_SHORT).show();
                return;
            }
            form.add("task_detail_classification_id", String.valueOf(category));
        }
        if (map == null) {
            Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
            return;
        }
        form.add("address", map.addr).add("latitude", map.lat).add("longitude", map.lng).add("city", map.city)
                .add("imgs", TextUtils.join(",", imgs));
        extra(form);
        post(path(), form.build(), loadingDialog, new OnData() {
            @Override
            public void onData(Object data) {
                Toast.makeText(PublishActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
