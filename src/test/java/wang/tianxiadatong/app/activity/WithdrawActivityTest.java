/*
 * Robolectric tests of the withdraw screen on a balance of 100. A helper registers the user, tops
 * up 100 and makes them the app's user. It then opens the screen with "100" as the money extra and
 * the account and password filled in, so each test only enters an amount. One test withdraws 30
 * and follows the result into the wallet. The other checks that 200 and an empty amount are each
 * refused with their own toast, and that the server balance is untouched.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

public class WithdrawActivityTest extends TaskTest {

    /** The withdraw screen of a balance of 100, its account and password filled in. */
    private static WithdrawActivity withdraw(String phone) throws Exception {
        String token = user(phone);
        topUp(token, 100);
        use(token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("money", "100");
        WithdrawActivity activity = show(WithdrawActivity.class, intent);
        ((EditText) activity.findViewById(R.id.et_ali)).setText("ali@example.com");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret");
        return activity;
    }

    @Test
    public void withdrawsAndTheWalletFollows() throws Exception {
        // Withdrawing 30 should end with a success toast and the screen closing.
        WithdrawActivity activity = withdraw("13816000012");
        ((EditText) activity.findViewById(R.id.et_money)).setText("30");
        activity.findViewById(R.id.ll_btn).performClick();
        toast("提现成功");
        until(activity::isFinishing);
        WalletActivity wallet = show(WalletActivity.class);
        TextView money = wallet.findViewById(R.id.tv_money);
        ListView records = wallet.findViewById(R.id.lv);
        // 100 less the 30 withdrawn leaves 70. The wallet then lists two records, the top-up and
        // the withdrawal, with the withdrawal in row 0.
        until(() -> money.getText().toString().equals("70") && records.getChildCount() == 2);
        assertEquals("提现", ((TextView) records.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("-30", ((TextView) records.getChildAt(0).findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void moreThanTheBalanceOrNoAmountIsRefused() throws Exception {
        WithdrawActivity activity = withdraw("13816000013");
        EditText money = activity.findViewById(R.id.et_money);
        money.setText("200");
        activity.findViewById(R.id.ll_btn).performClick();
        // 200 is more than the balance of 100, so this toast comes before any other check on the
        // amount.
        toast("提现金额不能超过余额");
        money.setText("");
        activity.findViewById(R.id.ll_btn).performClick();
        toast("请选择或填写正确的金额");
        // The test logs in again through the raw "/login" call, with an empty token, and uses that
        // token to read the wallet over HTTP. This confirms the refused attempts left the balance
        // at 100 on the server, not only on screen.
        String token = call("/login", "", "phone", "13816000013", "password", "secret").getJSONObject("data").getString("access_token");
        assertEquals("100", call(API.getWalletFunction, token).getJSONObject("data").getString("money"));
    }
}
