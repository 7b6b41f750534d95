/*
 * Registers through the screen with an SMS code read from the test server, then logs in through
 * the API to check that the password took effect. The tests also check that a second registration
 * of the same phone changes nothing and that a missing field is refused.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

public class RegisterActivityTest extends AppTest {

    private static void registerOnScreen(String phone, String password) {
        RegisterActivity activity = show(RegisterActivity.class);
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        // The code tap asks the server to issue a code for this phone; until returns
        // server.code(phone) once one exists, and that value is typed in.
        activity.findViewById(R.id.tv_code).performClick();
        ((EditText) activity.findViewById(R.id.et_code)).setText(until(() -> server.code(phone)));
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.ll_submit).performClick();
    }

    @Test
    public void registeredPhoneLogsInWithItsPassword() throws Exception {
        registerOnScreen("13900000021", "newpass");
        assertEquals(PasswordLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logging in with the new password must return 10086, the same code the next test expects
        // for a valid password.
        assertEquals(10086, call(API.loginFunction, "", "phone", "13900000021", "password", "newpass").getInt("code"));
    }

    @Test
    public void phoneRegisteredTwiceIsRefused() throws Exception {
        register("13900000022", "first");
        registerOnScreen("13900000022", "second");
        until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // The first password still gives 10086, so the refused second registration left the
        // account as it was.
        assertEquals(10086, call(API.loginFunction, "", "phone", "13900000022", "password", "first").getInt("code"));
    }

    @Test
    public void emptyFieldIsRefused() {
        RegisterActivity activity = show(RegisterActivity.class);
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000023");
        activity.findViewById(R.id.ll_submit).performClick();
        assertEquals("请填写完成后重试", ShadowToast.getTextOfLatestToast());
    }
}
