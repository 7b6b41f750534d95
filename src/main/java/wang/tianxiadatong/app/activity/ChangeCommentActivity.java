/*
 * Edits an existing evaluation. onCreate builds the views, then fills the text and stars from the
 * "id", "content" and "star" extras. The save button posts the id, the trimmed text and a
 * whole-star grade to changeCommentFunction, and the screen closes on success. The rating bar is
 * held at one star or more while the user edits.
 */
package wang.tianxiadatong.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import okhttp3.FormBody;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.view.LoadingDialog;

/**
 * Changes one of my evaluations (extras "id", "content", "star"): its stars and its text, saved
 * through /evaluation_update.
 */
public class ChangeCommentActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_btn;
    private EditText et_content;
    private SimpleRatingBar ratingbar;
    private LoadingDialog loadingDialog;
    /**
     * Sent back as the evaluation's id; replaced by the extra in onCreate.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changecomment);
        initView();
        id = getIntent().getStringExtra("id");
        et_content.setText(getIntent().getStringExtra("content"));
        // A missing "star" extra starts the bar at 1.
        ratingbar.setRating(getIntent().getIntExtra("star", 1));
        ll_back.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        ll_btn = findViewById(R.id.ll_btn);
        et_content = findViewById(R.id.et_content);
        ratingbar = findViewById(R.id.ratingbar);
        ratingbar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float v, boolean b) {
                // Dragging the bar to zero snaps it back to one star, so a rating of zero is not
                // kept from the user's touch.
                if (v == 0) {
                    simpleRatingBar.setRating(1);
                }
            }
        });
        loadingDialog = new LoadingDialog(this, R.style.dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_btn:
                save();
                break;
        }
    }

    private void save() {
        String content = et_content.getText().toString().trim();
        // The text is required; changing only the stars is not enough to save.
        if (content.equals("")) {
            Toast.makeText(this, "请填写评论后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        FormBody body = new FormBody.Builder().add("id", id).add("evaluation", content)
                .add("grade", (int) ratingbar.getRating() + "").build();
        post(API.changeCommentFunction, body, loadingDialog, new OnData() {
            @Override
            public void onData(Object data) {
                Toast.makeText(ChangeCommentActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
