/*
 * Drives the donation screen of an illness appeal against the test server. A publisher posts the
 * appeal over the API, and a second user is signed in by storing their token. The screen is then
 * opened either from the appeal's details or with a HelpData built by hand. Each test picks an
 * amount and confirms in the dialog, then checks both the screen's reaction and what the server
 * later reports for the appeal.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.model.HelpData;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class HelpActivityTest extends AppTest {

    /** An illness published by one user; the next user, signed in on the app, gives the token. */
    private static String[] illnessAndDonor(String publisher, String donor) throws Exception {
        register(publisher, "secret");
        // The appeal is posted with the publisher's own token and a target of 1000, and its id is
        // read from the data object of the reply.
        String id = call("/patient", login(publisher, "secret"), "title", "小明的白血病", "info", "急需手术费", "target", "1000",
                "patient_name", "小明", "disease", "白血病").getJSONObject("data").getString("id");
        register(donor, "secret");
        String token = login(donor, "secret");
        // Storing the donor's token in the preferences makes the app act as the donor; the token
        // is also returned so the test can call the server directly.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        return new String[]{id, token};
    }

    private static HelpActivity open(Intent intent) {
        return show(HelpActivity.class, intent);
    }

    private static Dialog showing() {
        // Returns the latest dialog only once it is showing, so a tap is never sent to a dialog
        // that has not yet appeared.
        return until(() -> ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void donationFromTheIllnessRaisesItsSum() throws Exception {
        String[] task = illnessAndDonor("13811000021", "13811000022");
        // A balance of 100 covers a gift of 50, so the confirmation goes through to the server.
        topUp(task[1], 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsDBActivity.class).putExtra("id", task[0]);
        DetailsDBActivity details = show(DetailsDBActivity.class, intent);
        until(() -> ((TextView) details.findViewById(R.id.tv_cl_name)).getText().toString().equals("患者姓名：小明"));
        details.findViewById(R.id.ll_btn).performClick();
        HelpActivity help = open(nextStarted());
        // The help screen names the publisher, whose name is still the phone number given at
        // registration.
        assertEquals("13811000021", ((TextView) help.findViewById(R.id.tv_name)).getText().toString());
        help.findViewById(R.id.rl_50).performClick();
        help.findViewById(R.id.ll_btn).performClick();
        showing().findViewById(R.id.btn_yes).performClick();
        until(help::isFinishing);

        // A fresh details screen reads the appeal again and must show one help and a current sum
        // of 50 out of the target of 1000.
        DetailsDBActivity again = show(DetailsDBActivity.class, intent);
        until(() -> ((TextView) again.findViewById(R.id.tv_num)).getText().toString().equals("帮助了1次"));
        assertEquals("50", ((TextView) again.findViewById(R.id.tv_now)).getText().toString());
    }

    @Test
    public void tooLittleBalanceOffersRecharge() throws Exception {
        String[] task = illnessAndDonor("13811000023", "13811000024");
        // A balance of 10 is less than the 20 picked below, so the gift is refused and the app
        // offers a recharge.
        topUp(task[1], 10);
        HelpData data = new HelpData();
        data.id = task[0];
        data.type = 1;
        HelpActivity help = open(new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("help", data));
        help.findViewById(R.id.rl_20).performClick();
        help.findViewById(R.id.ll_btn).performClick();
        showing().findViewById(R.id.btn_yes).performClick();
        // Keeps polling until the latest showing dialog is the one asking about a recharge,
        // because the confirm dialog can stay the latest for a while.
        Dialog recharge = until(() -> {
            Dialog dialog = showing();
            TextView message = dialog.findViewById(R.id.tv_message);
            return message != null && message.getText().toString().equals("余额不足，是否前往充值？") ? dialog : null;
        });
        recharge.findViewById(R.id.btn_yes).performClick();
        assertEquals(RechargeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The refused gift leaves the appeal's current sum at 0.
        assertEquals(0, call("/patient_detail", task[1], "task_id", task[0]).getJSONObject("data").getInt("current"));
    }

    @Test
    public void emptyAmountIsRefused() {
        HelpActivity help = open(new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("help", new HelpData()));
        EditText money = help.findViewById(R.id.et_money);
        // The field is typed into and then cleared, so no amount remains; tapping the button must
        // then be refused with a toast.
        money.setText("30");
        money.setText("");
        help.findViewById(R.id.ll_btn).performClick();
        assertEquals("请选择或输入金额", ShadowToast.getTextOfLatestToast());
    }
}
