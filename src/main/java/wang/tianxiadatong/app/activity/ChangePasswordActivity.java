package wang.tianxiadatong.app.activity;

import android.widget.Toast;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

/**
 * Sets a new password for a phone, proven by a code sent to it.
 */
public class ChangePasswordActivity extends RegisterActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_changepassword;
    }

    @Override
    protected String getPath() {
        return API.changePasswordFunction;
    }

    @Override
    protected void onDone() {
        Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
        finish();
    }
}
