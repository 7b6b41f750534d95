/*
 * Exercises the list of tasks the signed-in user has taken, seen from the taker's side. Tasks are
 * set up over the API with MyDetailsXQActivityTest's helpers, then the taker is signed in with use
 * and the list is opened. open and text are also called from other tests to read the first row.
 * One test follows a confirmed task to a comment; the other hurries the publisher by chat and
 * shows that a task confirmed in the meantime can no longer be cancelled.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.wildfire.chat.kit.ChatManagerHolder;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.model.MyAccept;

public class MyAcceptActivityTest extends TaskTest {

    /**
     * Waits for a single row, since each caller sets up exactly one take before opening.
     */
    static ListView open() {
        MyAcceptActivity activity = show(MyAcceptActivity.class);
        ListView lv = activity.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 1);
        return lv;
    }

    /**
     * Reads a text from a freshly drawn first row, so it reflects the adapter's current data.
     */
    static String text(ListView lv, int id) {
        return ((TextView) MyDetailsXQActivityTest.row(lv).findViewById(id)).getText().toString();
    }

    @Test
    public void theTakerSeesTheTaskConfirmedAndCommentsOnThePublisher() throws Exception {
        String a = user("13815000011"), b = user("13815000012");
        // The publisher needs 50 so that the commission of 20 can be paid when the take is
        // confirmed.
        topUp(a, 50);
        String task = MyDetailsXQActivityTest.request(a);
        call(API.sureXQSJOrderFunction, a, "task_log_id", MyDetailsXQActivityTest.taken(a, b, task));
        use(b);
        ListView lv = open();
        assertEquals("已完成", text(lv, R.id.tv_state));
        assertEquals("评论", text(lv, R.id.tv_btn));
        MyDetailsXQActivityTest.row(lv).findViewById(R.id.ll_btn).performClick();
        Intent intent = nextStarted();
        // The comment screen receives the row's item, whose user_id must be the publisher being
        // commented on.
        assertEquals(profile(a).getString("id"), ((MyAccept) intent.getSerializableExtra("item")).user_id);

        CommentActivity comment = show(CommentActivity.class, intent);
        comment.findViewById(R.id.ll_btn).performClick();
        // An empty comment is refused with a toast and the screen stays open.
        assertEquals("请填写评论后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());
        ((EditText) comment.findViewById(R.id.et_content)).setText("很靠谱");
        comment.findViewById(R.id.ll_btn).performClick();
        until(comment::isFinishing);
        // The comment reaches the server as the newest evaluation of the publisher.
        assertEquals("很靠谱", call(API.getOtherEvaluateFunction, b, "user_id", profile(a).getString("id"))
                .getJSONArray("data").getJSONObject(0).getString("evaluation"));
        // Reopening reads the list again; a commented task shows as evaluated and its button is
        // hidden.
        lv = open();
        assertEquals("已评价", text(lv, R.id.tv_state));
        assertEquals(View.GONE, MyDetailsXQActivityTest.row(lv).findViewById(R.id.ll_btn).getVisibility());
    }

    @Test
    public void theTakerHurriesThePublisherAndCancellingAConfirmedTaskIsRefused() throws Exception {
        String a = user("13815000013"), b = user("13815000014");
        String task = MyDetailsXQActivityTest.request(a);
        String take = MyDetailsXQActivityTest.taken(a, b, task);
        use(b);
        ListView lv = open();
        assertEquals("待同意", text(lv, R.id.tv_state));
        MyDetailsXQActivityTest.row(lv).findViewById(R.id.ll_ts).performClick();
        assertEquals("已提醒发布者", ShadowToast.getTextOfLatestToast());
        // The hurry tap sends exactly one chat message to the publisher.
        assertEquals(1, ChatManagerHolder.gChatManager.getMessages(profile(a).getString("id")).size());
        // the publisher confirms meanwhile
        topUp(a, 20);
        call(API.sureXQSJOrderFunction, a, "task_log_id", take);
        MyDetailsXQActivityTest.row(lv).findViewById(R.id.ll_cx).performClick();
        assertEquals("是否取消此任务？", asked());
        answer(true);
        toast("已完成的订单不能取消");
        // The refused cancel leaves the commission of 20 with the taker.
        assertEquals(20, balance(b), 0);
    }
}
