/*
 * Robolectric tests for the startup screen, which checks the stored token and the app edition
 * before the home screen opens. With no token, or with a token the server never issued, the next
 * started activity must be HomeActivity, and an unknown token is cleared to the empty string. When
 * the test server reports a newer edition, an update dialog appears, and its yes button starts an
 * ACTION_VIEW intent to the server's update URL.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class WelComeActivityTest extends AppTest {

    private static PreferenceUtils preferences() {
        return PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void withoutTokenOpensHome() {
        show(WelComeActivity.class);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unknownTokenIsClearedAndHomeOpens() {
        preferences().setToken("never-issued");
        show(WelComeActivity.class);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", preferences().getToken());
    }

    @Test
    public void newerEditionAsksToUpdate() {
        // server is shared across tests, so its edition is set back to 1 in the finally block even
        // when an assertion fails.
        server.edition = 2;
        try {
            show(WelComeActivity.class);
            until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
            assertEquals("发现App新版本，点击确认前往更新！", message.getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
            Intent update = nextStarted();
            assertEquals(Intent.ACTION_VIEW, update.getAction());
            assertEquals(server.editionUrl, update.getDataString());
        } finally {
            server.edition = 1;
        }
    }
}
