/*
 * Resets a registered user's password through the code flow: enter the phone, request a code, type
 * back the code the server recorded for that phone, and submit the new password. Two logins
 * through the API then show code 10086 for the new password and 400 for the old one, proving that
 * the old password no longer works.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

public class ChangePasswordActivityTest extends AppTest {

    @Test
    public void newPasswordReplacesTheOld() throws Exception {
        register("13900000031", "forgotten");
        ChangePasswordActivity activity = show(ChangePasswordActivity.class);
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000031");
        activity.findViewById(R.id.tv_code).performClick();
        ((EditText) activity.findViewById(R.id.et_code)).setText(until(() -> server.code("13900000031")));
        ((EditText) activity.findViewById(R.id.et_password)).setText("remembered");
        activity.findViewById(R.id.ll_submit).performClick();
        until(activity::isFinishing);
        assertEquals(10086, call(API.loginFunction, "", "phone", "13900000031", "password", "remembered").getInt("code"));
        assertEquals(400, call(API.loginFunction, "", "phone", "13900000031", "password", "forgotten").getInt("code"));
    }
}
