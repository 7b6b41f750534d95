/*
 * Profile editor. onCreate builds the views, then loads the profile from getUserInfoFunction into
 * the fields and records the portrait address. Tapping the avatar opens the gallery. The picked
 * image is uploaded through BaseActivity.upload and the returned address replaces the portrait,
 * which reaches the profile only when save posts every field to setUserInfoFunction. On success,
 * the new name and portrait are also written to PreferenceUtils before the screen closes.
 */
package wang.tianxiadatong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.utils.PreferenceUtils;
import wang.tianxiadatong.app.view.LoadingDialog;

/**
 * Edits my profile: the fields MyInfoFragment shows. A new portrait is picked from the gallery and
 * uploaded before the profile is saved.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the gallery's result.
     */
    private static final int PICK_PORTRAIT = 1;
    private LinearLayout ll_back, ll_save;
    private ImageView iv_avatar;
    private RadioButton rb_man, rb_woman;
    private EditText et_name, et_qm, et_date, et_hy, et_company, et_address, et_home;
    /**
     * The portrait address that save sends: the loaded one, or the last uploaded one. It stays
     * empty if the load has not answered.
     */
    private String portrait = "";
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        initView();
        registerListener();
        post(API.getUserInfoFunction, new FormBody.Builder().build(), loadingDialog, new OnData() {
            @Override
            public void onData(Object data) throws JSONException {
                JSONObject user = (JSONObject) data;
                showPortrait(user.getString("portrait"));
                et_name.setText(user.getString("name"));
                // A sex of 1 means woman and any other value means man, the same mapping save uses
                // when it sends "1" or "0".
                rb_woman.setChecked(user.getInt("sex") == 1);
                rb_man.setChecked(user.getInt("sex") != 1);
                et_qm.setText(user.getString("info"));
                et_date.setText(user.getString("birthday"));
                et_hy.setText(user.getString("profession"));
                et_company.setText(user.getString("company"));
                et_address.setText(user.getString("address"));
                et_home.setText(user.getString("hometown"));
            }
        });
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_save = findViewById(R.id.ll_save);
        iv_avatar = findViewById(R.id.iv_avatar);
        rb_man = findViewById(R.id.rb_man);
        rb_woman = findViewById(R.id.rb_woman);
        et_name = findViewById(R.id.et_name);
        et_qm = findViewById(R.id.et_qm);
        et_date = findViewById(R.id.et_date);
        et_hy = findViewById(R.id.et_hy);
        et_company = findViewById(R.id.et_company);
        et_address = findViewById(R.id.et_address);
        et_home = findViewById(R.id.et_home);
        loadingDialog = new LoadingDialog(this, R.style.dialog);
    }

    private void registerListener() {
        ll_back.setOnClickListener(this);
        ll_save.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
    }

    private void showPortrait(String url) {
        portrait = url;
        // Glide crops the image to a circle. portrait is set before loading, so it is updated even
        // if the image fails to show.
        Glide.with(this).load(url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iv_avatar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_avatar:
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_PORTRAIT);
                break;
            case R.id.ll_save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result code other than RESULT_OK and is ignored, as is a
        // result without data.
        if (requestCode == PICK_PORTRAIT && resultCode == RESULT_OK && data != null) {
            // The upload happens right after picking, before save. A portrait that is picked but
            // not saved is therefore on the server but not on the profile.
            upload(data.getData(), loadingDialog, new OnData() {
                @Override
                public void onData(Object data) throws JSONException {
                    showPortrait(((JSONObject) data).getString("url"));
                }
            });
        }
    }

    private void save() {
        // final so that the success callback can store it; it is sent trimmed, as typed, even if
        // empty.
        final String name = et_name.getText().toString().trim();
        FormBody formBody = new FormBody.Builder()
                .add("portrait", portrait)
                .add("name", name)
                .add("sex", rb_woman.isChecked() ? "1" : "0")
                .add("info", et_qm.getText().toString().trim())
                .add("birthday", et_date.getText().toString().trim())
                .add("profession", et_hy.getText().toString().trim())
                .add("company", et_company.getText().toString().trim())
                .add("address", et_address.getText().toString().trim())
                .add("hometown", et_home.getText().toString().trim())
                .build();
        post(API.setUserInfoFunction, formBody, loadingDialog, new OnData() {
            @Override
            public void onData(Object data) {
                // Stored locally only after the server accepts, so the cached name and avatar
                // match what was saved.
                PreferenceUtils.getInstance(App.getContext()).setName(name);
                PreferenceUtils.getInstance(App.getContext()).setAvatar(portrait);
                Toast.makeText(MyInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
