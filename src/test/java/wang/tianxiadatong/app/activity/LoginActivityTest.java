/*
 * Checks the code login screen against the test server, which keeps each code it sends so a test
 * can read it back. A correct code opens the home screen and stores the user's name. A changed
 * code is refused with a toast and starts nothing. A single tap leads to the password login.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.UnaryOperator;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class LoginActivityTest extends AppTest {

    /** Asks for a code for the phone, then logs in with what code gives it. */
    private static LoginActivity loginWithCode(String phone, UnaryOperator<String> code) {
        LoginActivity activity = show(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.tv_code).performClick();
        // Polls the server until it holds a code for this phone; the earlier tap on the code
        // button is what asks for one.
        String sent = until(() -> server.code(phone));
        ((EditText) activity.findViewById(R.id.et_code)).setText(code.apply(sent));
        activity.findViewById(R.id.ll_login).performClick();
        return activity;
    }

    @Test
    public void codeFromTheTextMessageLogsIn() throws Exception {
        register("13900000011", "secret");
        loginWithCode("13900000011", sent -> sent);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After a code login the stored name is the phone number the user registered with.
        assertEquals("13900000011", PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getName());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        register("13900000012", "secret");
        // Appending a digit yields a code that can never equal the one that was sent.
        LoginActivity activity = loginWithCode("13900000012", sent -> sent + "9");
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must leave the login screen in place, with no activity started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void passwordLoginIsOneTapAway() {
        LoginActivity activity = show(LoginActivity.class);
        activity.findViewById(R.id.ll_password).performClick();
        assertEquals(PasswordLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
