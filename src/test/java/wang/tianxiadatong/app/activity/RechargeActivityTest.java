/*
 * Checks that a recharge whose payment never happens adds nothing to the balance. b asks to
 * recharge 50, the payment app cannot be opened, and b's acceptance of a's task with money 1 is
 * then expected to return code 12011.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

public class RechargeActivityTest extends TaskTest {

    @Test
    public void anUnpaidRechargeLeavesTheBalance() throws Exception {
        String a = user("13810000027"), b = user("13810000028");
        String task = publish(API.publishBZSJFunction, a, "title", "帮人找钥匙");
        use(b);
        RechargeActivity activity = show(RechargeActivity.class);
        activity.findViewById(R.id.ll_btn).performClick();
        // Tapping with no amount is refused with a toast before any payment is tried.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_money)).setText("50");
        activity.findViewById(R.id.ll_btn).performClick();
        toast("未能打开微信支付");
        assertEquals(12011, call(API.acceptBZSJFunction, b, "task_id", task, "money", "1").getInt("code"));
    }
}
