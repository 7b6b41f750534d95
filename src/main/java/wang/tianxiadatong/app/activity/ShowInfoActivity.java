/*
 * Hosts MyInfoFragment in the fl_info container under a bar whose back button closes the screen.
 */
package wang.tianxiadatong.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.fragment.MyInfoFragment;

/**
 * My profile, as MyInfoFragment shows it.
 */
public class ShowInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showinfo);
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        // On recreation the fragment manager restores the fragment added before, so adding only
        // when savedInstanceState is null keeps a single copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_info, new MyInfoFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
