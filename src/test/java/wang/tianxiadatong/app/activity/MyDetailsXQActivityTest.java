/*
 * Tests the publisher's view of a lost-and-found request and its taker, and holds helpers the
 * other task tests share. request publishes a task with a commission of 20, and taken makes B take
 * it and returns the take's id. row, over and open read the first taker row. The tests agree and
 * confirm, confirm twice, reload after a cancel made elsewhere and leave before the details come,
 * checking texts, server replies and balances.
 */
package wang.tianxiadatong.app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

public class MyDetailsXQActivityTest extends TaskTest {

    /** B takes A's task; gives the take's task_log_id. */
    static String taken(String a, String b, String task) throws Exception {
        call(API.acceptXQSJFunction, b, "task_id", task);
        // The take's id is the first entry of get_task in the publisher's view of the details.
        return call(API.getXQSJDetailsFunction, a, "task_id", task).getJSONObject("data").getJSONArray("get_task")
                .getJSONObject(0).getString("task_log_id");
    }

    /** A publishes a lost-and-found request with a commission of 20; gives its id. */
    static String request(String a) throws Exception {
        return publish(API.publishXQSJFunction, a, "title", "捡到钥匙", "commission", "20",
                "address", "江汉路", "latitude", "30.58", "longitude", "114.29");
    }

    /** The taker's row as the list draws it now. */
    static View row(ListView lv) {
        // Draws position 0 anew with no view to reuse, so the row reflects the adapter's data now
        // rather than what is on screen.
        return lv.getAdapter().getView(0, null, lv);
    }

    static String over(ListView lv) {
        // Gives the text of the row's finish button, which the tests use to follow the take's
        // state.
        return ((TextView) row(lv).findViewById(R.id.tv_over)).getText().toString();
    }

    static ListView open(String task) {
        MyDetailsXQActivity activity = show(MyDetailsXQActivity.class, detail(MyDetailsXQActivity.class, task, 0));
        ListView lv = activity.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 1);
        return lv;
    }

    @Test
    public void thePublisherAgreesToTheTakerAndConfirmsThePayingTheCommission() throws Exception {
        String a = user("13815000001"), b = user("13815000002");
        // A balance of 50 covers the commission of 20 that is paid on confirmation.
        topUp(a, 50);
        String task = request(a);
        taken(a, b, task);
        use(a);
        ListView lv = open(task);
        assertEquals(profile(b).getString("name"), ((TextView) row(lv).findViewById(R.id.tv_name)).getText().toString());
        row(lv).findViewById(R.id.ll_accept).performClick();
        assertEquals("是否同意此用户接单请求？", asked());
        answer(true);
        until(() -> "确认完成".equals(over(lv)));
        row(lv).findViewById(R.id.ll_over).performClick();
        assertEquals("请确认此用户已完成任务，点击确认完成则此单全部结束！", asked());
        answer(true);
        until(() -> "已完成".equals(over(lv)));
        // The commission moved exactly once, leaving 50 - 20 = 30 for the publisher and 20 for the
        // taker.
        assertEquals(30, balance(a), 0);
        assertEquals(20, balance(b), 0);
    }

    @Test
    public void confirmingTwiceIsRefused() throws Exception {
        String a = user("13815000003"), b = user("13815000004");
        topUp(a, 50);
        String task = request(a);
        String take = taken(a, b, task);
        // Agrees to the take over the API, so the list opens already showing the confirm button.
        call(API.sureOrderFunction, a, "task_log_id", take);
        use(a);
        ListView lv = open(task);
        until(() -> "确认完成".equals(over(lv)));
        // meanwhile confirmed on another phone
        call(API.sureXQSJOrderFunction, a, "task_log_id", take);
        // This tap confirms a take that the server has already confirmed.
        row(lv).findViewById(R.id.ll_over).performClick();
        answer(true);
        toast("该订单已确认完成");
        // The second confirmation is refused with a toast and pays nothing more, so the balances
        // stay at 30 and 20.
        assertEquals(30, balance(a), 0);
        assertEquals(20, balance(b), 0);
    }

    @Test
    public void aReloadKeepsTheTakerListWholeUntilItsRowsAreShown() throws Exception {
        String a = user("13824000004"), b = user("13824000005");
        String task = request(a);
        String take = taken(a, b, task);
        use(a);
        ActivityController<MyDetailsXQActivity> controller;
        // Setup runs under server's monitor, so server code that takes the same monitor waits
        // until setup returns.
        synchronized (server) {
            controller = Robolectric.buildActivity(MyDetailsXQActivity.class, detail(MyDetailsXQActivity.class, task, 0)).setup();
        }
        ListView lv = controller.get().findViewById(R.id.lv);
        until(() -> lv.getCount() == 1);
        controller.pause().stop();
        // meanwhile the taker is cancelled on another phone
        call(API.cancelXQSJOrderFunction, a, "task_log_id", take);
        // Restarting reloads the takers, and the layout pass then lets the list take the new count
        // of 0.
        answered(controller::restart);
        relayout(lv);
        until(() -> lv.getCount() == 0);
    }

    @Test
    public void leavingBeforeTheDetailsComeKeepsTheAppRunning() throws Exception {
        String a = user("13824000006");
        String task = request(a);
        use(a);
        Intent intent = detail(MyDetailsXQActivity.class, task, 0);
        // Destroying the activity right after setup means the details reply can only arrive after
        // the screen is gone; idling the main looper runs what is left, and the test passes if
        // nothing throws.
        answered(() -> Robolectric.buildActivity(MyDetailsXQActivity.class, intent).setup().pause().stop().destroy());
        shadowOf(getMainLooper()).idle();
    }
}
