/*
 * Tests the publisher's view of an offer to help: who took it, the thanks they offered and what
 * each button does. offered sets up a taker who pays 30 of their 50 in thanks and then opens the
 * list. Tests then accept, chat or cancel, and check the balances on the server. Two more tests
 * reload the screen after a change made elsewhere, or leave it before its details arrive, and
 * expect the app to keep running.
 */
package wang.tianxiadatong.app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.wildfire.chat.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

public class MyDetailsBZActivityTest extends TaskTest {

    /** A offers to fetch a parcel, B takes the offer paying 30 of their 50 in thanks; A opens it. */
    private static ListView offered(String a, String b) throws Exception {
        String task = publish(API.publishBZSJFunction, a, "title", "帮人取快递", "address", "江汉路", "latitude", "30.58", "longitude", "114.29");
        topUp(b, 50);
        // The taker offers 30 of the 50 topped up just before.
        call(API.acceptBZSJFunction, b, "task_id", task, "money", "30");
        use(a);
        MyDetailsBZActivity activity = show(MyDetailsBZActivity.class, detail(MyDetailsBZActivity.class, task, 0));
        ListView lv = activity.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 1);
        // The taker's row shows the thanks that were offered.
        assertEquals("30", ((TextView) MyDetailsXQActivityTest.row(lv).findViewById(R.id.tv_money)).getText().toString());
        return lv;
    }

    @Test
    public void thePublisherAcceptsTheThanksWhichTheTakerPaysOnConfirming() throws Exception {
        String a = user("13815000021"), b = user("13815000022");
        ListView lv = offered(a, b);
        MyDetailsXQActivityTest.row(lv).findViewById(R.id.ll_accept).performClick();
        assertEquals("请确认接受此用户的感谢？", asked());
        answer(true);
        // After acceptance the publisher's row waits for the taker to confirm.
        until(() -> "待确认".equals(MyDetailsXQActivityTest.over(lv)));

        use(b);
        ListView mine = MyAcceptActivityTest.open();
        assertEquals("确认完成", MyAcceptActivityTest.text(mine, R.id.tv_btn));
        // The taker confirms from their own list, and this is when the thanks move across.
        MyDetailsXQActivityTest.row(mine).findViewById(R.id.ll_btn).performClick();
        answer(true);
        toast("已确认完成");
        // The publisher receives the 30, and the taker keeps 50 - 30 = 20.
        assertEquals(30, balance(a), 0);
        assertEquals(20, balance(b), 0);
    }

    @Test
    public void aTakersMessageButtonOpensTheChatWithThem() throws Exception {
        String a = user("13815000025"), b = user("13815000026");
        ListView lv = offered(a, b);
        MyDetailsXQActivityTest.row(lv).findViewById(R.id.ll_message).performClick();
        // The list's context is the details activity, whose next started intent is the chat.
        Intent chat = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with the taker's user id as its target.
        assertEquals(profile(b).getString("id"), ((Conversation) chat.getSerializableExtra("conversation")).target);
    }

    @Test
    public void cancellingTheTakerGivesTheThanksBack() throws Exception {
        String a = user("13815000023"), b = user("13815000024");
        ListView lv = offered(a, b);
        MyDetailsXQActivityTest.row(lv).findViewById(R.id.ll_reject).performClick();
        assertEquals("是否要取消此用户的任务？", asked());
        answer(true);
        until(() -> lv.getAdapter().getCount() == 0);
        // Once the list is empty, its container is hidden.
        assertEquals(View.GONE, ((View) lv.getParent()).getVisibility());
        // Cancelling returns the 30, so the taker's balance is back to 50.
        assertEquals(50, balance(b), 0);
    }

    @Test
    public void aReloadKeepsTheTakerListWholeUntilItsRowsAreShown() throws Exception {
        String a = user("13824000001"), b = user("13824000002");
        String task = publish(API.publishBZSJFunction, a, "title", "帮人取快递", "address", "江汉路", "latitude", "30.58", "longitude", "114.29");
        topUp(b, 50);
        call(API.acceptBZSJFunction, b, "task_id", task, "money", "30");
        use(a);
        ActivityController<MyDetailsBZActivity> controller;
        // Setup runs while the test holds server's monitor, so any server code that takes the same
        // monitor must wait until setup has returned.
        synchronized (server) {
            controller = Robolectric.buildActivity(MyDetailsBZActivity.class, detail(MyDetailsBZActivity.class, task, 0)).setup();
        }
        ListView lv = controller.get().findViewById(R.id.lv);
        until(() -> lv.getCount() == 1);
        // Pausing and stopping the activity lets the restart below run it through the restart
        // callbacks.
        controller.pause().stop();
        // meanwhile the taker is cancelled on another phone
        String take = call(API.getBZSJDetailsFunction, a, "task_id", task).getJSONObject("data").getJSONArray("get_task")
                .getJSONObject(0).getString("task_log_id");
        // The take is cancelled on the server while the screen is stopped, so only a reload can
        // show the change.
        call(API.cancelBZSJFunction, a, "task_log_id", take);
        answered(controller::restart);
        // A layout pass lets the list take the count of 0 from its adapter before that count is
        // awaited.
        relayout(lv);
        until(() -> lv.getCount() == 0);
    }

    @Test
    public void leavingBeforeTheDetailsComeKeepsTheAppRunning() throws Exception {
        String a = user("13824000003");
        String task = publish(API.publishBZSJFunction, a, "title", "帮人取快递", "address", "江汉路", "latitude", "30.58", "longitude", "114.29");
        use(a);
        Intent intent = detail(MyDetailsBZActivity.class, task, 0);
        // The activity is destroyed right after setup, so the details it asked for can only arrive
        // after it is gone.
        answered(() -> Robolectric.buildActivity(MyDetailsBZActivity.class, intent).setup().pause().stop().destroy());
        // Running whatever is still queued on the main looper delivers any late callback; the test
        // passes as long as none of it throws.
        shadowOf(getMainLooper()).idle();
    }
}
