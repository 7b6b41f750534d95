/*
 * Exercises the password login screen. typed() fills in the phone and password, optionally ticks
 * the terms box and taps login. The tests then check the activity started next, the token kept in
 * PreferenceUtils, the toast shown, and the web pages for the agreement and privacy terms.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class PasswordLoginActivityTest extends AppTest {

    /**
     * Each call starts a new screen. The password goes into et_code, and ll_check is tapped only
     * when ticked is true, so false leaves the terms unaccepted.
     */
    private static PasswordLoginActivity typed(String phone, String password, boolean ticked) {
        PasswordLoginActivity activity = show(PasswordLoginActivity.class);
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_code)).setText(password);
        if (ticked) {
            activity.findViewById(R.id.ll_check).performClick();
        }
        activity.findViewById(R.id.ll_login).performClick();
        return activity;
    }

    @Test
    public void loginStoresTheUserAndOpensHome() throws Exception {
        register("13900000001", "secret1");
        typed("13900000001", "secret1", true);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The stored token must belong to the phone just typed, which the server confirms by
        // returning that phone for it.
        String token = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getToken();
        assertEquals("13900000001", call(API.getUserInfoFunction, token).getJSONObject("data").getString("phone"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        register("13900000002", "secret2");
        typed("13900000002", "wrong", true);
        until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login stores no token, so the stored value stays empty.
        assertEquals("", PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getToken());
    }

    @Test
    public void untickedBoxOrEmptyFieldIsRefused() {
        // This first screen is kept because only it is checked for a started activity at the end,
        // after the unticked attempt.
        PasswordLoginActivity activity = typed("13900000003", "secret3", false);
        assertEquals("请仔细阅读并同意条款后重试", ShadowToast.getTextOfLatestToast());
        // With the box ticked but the password empty, a second screen gives a different toast from
        // the unticked one.
        typed("13900000003", "", true);
        assertEquals("请填写完成后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreementAndPrivacyOpenInWebActivity() {
        PasswordLoginActivity activity = show(PasswordLoginActivity.class);
        // The two taps start activities in order, so each getNextStartedActivity picks up the
        // intent of the tap just made.
        activity.findViewById(R.id.tv_xy).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.tv_zc).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(API.fwxy, agreement.getStringExtra("url"));
        assertEquals(API.yszc, privacy.getStringExtra("url"));
        // Starting WebActivity with the agreement intent shows the 服务协议 title and loads the url
        // extra into its WebView.
        WebActivity page = show(WebActivity.class, agreement);
        assertEquals("服务协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(API.fwxy, shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
    }
}
