/*
 * Tests the list of tasks the user has published. filled finds, among the tabs whose views exist,
 * the list that holds a row. The test then opens the task, refreshes it, promotes it for a fee and
 * deletes it, checking the toasts, the row's state and the balance.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.fragment.MyPublishFragment;

public class MyPublishActivityTest extends TaskTest {

    /** The list of the tab (of those shown) that holds a row. */
    private static ListView filled(MyPublishActivity activity) {
        // Gives null while no tab list has a row, so until keeps waiting.
        return until(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MyPublishFragment && fragment.getView() != null) {
                    ListView lv = fragment.getView().findViewById(R.id.lv);
                    if (lv.getAdapter().getCount() > 0) {
                        return lv;
                    }
                }
            }
            return null;
        });
    }

    @Test
    public void myOpenTaskOpensThePublishersViewIsPromotedAndDeleted() throws Exception {
        String a = user("13815000031");
        topUp(a, 50);
        String task = MyDetailsXQActivityTest.request(a);
        use(a);
        MyPublishActivity activity = show(MyPublishActivity.class);
        ListView lv = filled(activity);
        assertEquals("进行中", MyAcceptActivityTest.text(lv, R.id.tv_state));
        lv.performItemClick(null, 0, 0);
        Intent started = nextStarted();
        assertEquals(MyDetailsXQActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(task, started.getStringExtra("id"));
        // The default here is true, so the check passes only if the intent for an open task sets
        // isOver to false.
        assertFalse(started.getBooleanExtra("isOver", true));

        MyDetailsXQActivityTest.row(lv).findViewById(R.id.ll_sx).performClick();
        toast("刷新成功");
        MyDetailsXQActivityTest.row(lv).findViewById(R.id.ll_tg).performClick();
        // Promoting asks for 10 out of the balance of 50.
        assertEquals("推广此任务需支付10元，是否继续？", asked());
        answer(true);
        toast("推广成功");
        until(() -> "推广中".equals(MyAcceptActivityTest.text(lv, R.id.tv_state)));
        // Once promoted, the row shows the promoted state and hides its promote button.
        assertEquals(View.GONE, MyDetailsXQActivityTest.row(lv).findViewById(R.id.ll_tg).getVisibility());
        // After the fee the balance is 50 - 10 = 40.
        assertEquals(40, balance(a), 0);

        MyDetailsXQActivityTest.row(lv).findViewById(R.id.ll_delete).performClick();
        assertEquals("是否删除此任务？", asked());
        answer(true);
        // Deleting the task removes its row, leaving the list empty.
        until(() -> lv.getAdapter().getCount() == 0);
        assertNotEquals(10086, call(API.getXQSJDetailsFunction, a, "task_id", task).getInt("code"));
    }
}
