/*
 * Robolectric test of the wallet screen after a top-up of 100. The screen must show the balance
 * and a single "充值" record of "+100". Its recharge button must start RechargeActivity, and its
 * withdraw button must start WithdrawActivity, which receives the balance as its "money" extra.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import wang.tianxiadatong.app.R;

public class WalletActivityTest extends TaskTest {

    @Test
    public void showsTheBalanceAndTheRecordsAndLeadsToRechargeAndWithdraw() throws Exception {
        String a = user("13816000011");
        topUp(a, 100);
        use(a);
        WalletActivity activity = show(WalletActivity.class);
        TextView money = activity.findViewById(R.id.tv_money);
        ListView records = activity.findViewById(R.id.lv);
        // The balance text and the single record row are waited for together before row 0 is read.
        until(() -> money.getText().toString().equals("100") && records.getChildCount() == 1);
        assertEquals("充值", ((TextView) records.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("+100", ((TextView) records.getChildAt(0).findViewById(R.id.tv_money)).getText().toString());
        activity.findViewById(R.id.ll_recharge).performClick();
        assertEquals(RechargeActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.ll_withdraw).performClick();
        Intent withdraw = nextStarted();
        assertEquals(WithdrawActivity.class.getName(), withdraw.getComponent().getClassName());
        // The withdraw screen receives the balance as the text "100", not as a number.
        assertEquals("100", withdraw.getStringExtra("money"));
    }
}
