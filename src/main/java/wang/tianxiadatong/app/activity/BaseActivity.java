package wang.tianxiadatong.app.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import wang.tianxiadatong.app.utils.ActivityUtil;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.getInstance().addActivity(this);
    }
}
