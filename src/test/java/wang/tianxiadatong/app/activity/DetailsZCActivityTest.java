/*
 * Follows the help-offer path for a funded wish. One user publishes through /hopep with a target
 * of 800. Another opens it with type 0, confirms accepting help, fills an amount and a note on the
 * next screen and submits. The server's first taker record is then compared with what was typed.
 * The second test leaves the detail screen before its answer arrives.
 */
package wang.tianxiadatong.app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class DetailsZCActivityTest extends AppTest {

    @Test
    public void offeredWishHelpIsAccepted() throws Exception {
        register("13811000041", "secret");
        String id = call("/hopep", login("13811000041", "secret"), "title", "资助一个心愿", "info", "为孩子圆一个读书梦", "target", "800")
                .getJSONObject("data").getString("id");
        register("13811000042", "secret");
        String token = login("13811000042", "secret");
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        // Both extras are needed: type 0 together with the task id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsZCActivity.class).putExtra("type", 0).putExtra("id", id);
        DetailsZCActivity details = show(DetailsZCActivity.class, intent);
        // The target is shown with a space and the currency unit, so waiting for the exact text
        // means the details loaded.
        until(() -> ((TextView) details.findViewById(R.id.tv_money)).getText().toString().equals("800 元"));
        details.findViewById(R.id.ll_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认接受帮助？", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        // Confirming starts AcceptHelpXWActivity; the test then shows that screen with the very
        // intent it was started with.
        confirm.findViewById(R.id.btn_yes).performClick();
        Intent next = nextStarted();
        assertEquals(AcceptHelpXWActivity.class.getName(), next.getComponent().getClassName());

        AcceptHelpXWActivity accept = show(AcceptHelpXWActivity.class, next);
        ((EditText) accept.findViewById(R.id.et_money)).setText("300");
        ((EditText) accept.findViewById(R.id.et_content)).setText("孩子想上学");
        accept.findViewById(R.id.ll_btn).performClick();
        // The accept screen finishes once the submission succeeds, so isFinishing is the sign it
        // went through.
        until(accept::isFinishing);
        JSONObject taker = call("/hopep_detail", token, "task_id", id).getJSONObject("data").getJSONArray("get_task").getJSONObject(0);
        // The taker set no name, so the record shows the phone number.
        assertEquals("13811000042", taker.getString("user_name"));
        // The record holds the 300 typed on the accept screen, not the 800 target.
        assertEquals(300, taker.getInt("money"));
        assertEquals("孩子想上学", taker.getString("content"));
    }

    @Test
    public void leavingBeforeTheDetailsComeKeepsTheAppRunning() throws Exception {
        register("13821000051", "secret");
        String token = login("13821000051", "secret");
        String id = call("/hopep", token, "title", "资助一个心愿", "info", "为孩子买书", "target", "300")
                .getJSONObject("data").getString("id");
        // Here the publisher itself opens the screen, since leaving early needs no second user.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsZCActivity.class).putExtra("type", 0).putExtra("id", id);
        answered(() -> Robolectric.buildActivity(DetailsZCActivity.class, intent).setup().pause().stop().destroy());
        shadowOf(getMainLooper()).idle();
    }
}
