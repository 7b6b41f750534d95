/*
 * Drives the thank-offer detail screen against the test server. One user publishes a help task,
 * and another opens it, enters an amount and confirms twice. The tests then check the server's
 * record of the payment, the recharge prompt when the thanker's balance falls short, and that
 * leaving the screen before its data arrives throws nothing. thank() holds the shared sequence of
 * taps and answers, and each test registers its own phone numbers.
 */
package wang.tianxiadatong.app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

public class DetailsBZActivityTest extends TaskTest {

    /** Opens the offer as the token's user and thanks its helper with the money. */
    private static DetailsBZActivity thank(String task, String token, String money) throws Exception {
        use(token);
        DetailsBZActivity activity = show(DetailsBZActivity.class, detail(DetailsBZActivity.class, task, 2));
        TextView title = activity.findViewById(R.id.tv_title);
        // The button is clicked only after the details have filled the title.
        until(() -> title.getText().length() > 0);
        activity.findViewById(R.id.ll_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et)).setText(money);
        // The first answer accepts the amount dialog; the second confirms the thanks, after the
        // prompt text has been checked.
        answer(true);
        assertEquals("确认感谢？", asked());
        answer(true);
        return activity;
    }

    @Test
    public void thankingAHelperPaysTheAmount() throws Exception {
        String a = user("13810000011"), b = user("13810000012");
        String task = publish(API.publishBZBRFunction, a, "title", "帮人搬家");
        // b is topped up to 100 here so the 30 can be paid; the next test skips this, so the same
        // 30 falls short.
        topUp(b, 100);
        thank(task, b, "30");
        toast("成功");
        JSONObject take = call(API.getBZBRDetailsFunction, a, "task_id", task).getJSONObject("data").getJSONArray("get_task").getJSONObject(0);
        assertEquals(profile(b).getString("name"), take.getString("user_name"));
        assertEquals(30, take.getInt("money"));
    }

    @Test
    public void tooLittleBalanceOffersARecharge() throws Exception {
        String a = user("13810000013"), b = user("13810000014");
        String task = publish(API.publishBZBRFunction, a, "title", "帮人取快递");
        thank(task, b, "30");
        until(() -> "余额不足，是否前往充值？".equals(asked()));
        answer(true);
        assertEquals(RechargeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheDetailsComeKeepsTheAppRunning() throws Exception {
        String a = user("13821000041");
        String task = publish(API.publishBZBRFunction, a, "title", "帮人修车");
        use(a);
        Intent intent = detail(DetailsBZActivity.class, task, 2);
        // The screen is built and torn down inside answered(), so the server's reply comes only
        // after it is gone. Idling the main looper then delivers that reply to a destroyed screen,
        // and the test passes if nothing throws.
        answered(() -> Robolectric.buildActivity(DetailsBZActivity.class, intent).setup().pause().stop().destroy());
        shadowOf(getMainLooper()).idle();
    }
}
