/*
 * Follows a finished request from the publisher's side to a complaint about its taker. After
 * topUp(a, 50), a publishes through MyDetailsXQActivityTest.request, b takes the task and a
 * confirms the order. The detail screen, opened with isOver, starts ComplaintActivity from its
 * cancel button. A submit with no content is refused with a toast and keeps the screen open; once
 * attitude is chosen and text typed, the screen closes with a success toast.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

public class ComplaintActivityTest extends TaskTest {

    @Test
    public void thePublisherOfADoneTaskComplainsAboutTheTaker() throws Exception {
        String a = user("13815000041"), b = user("13815000042");
        topUp(a, 50);
        String task = MyDetailsXQActivityTest.request(a);
        call(API.sureXQSJOrderFunction, a, "task_log_id", MyDetailsXQActivityTest.taken(a, b, task));
        use(a);
        MyDetailsXQActivity details = show(MyDetailsXQActivity.class,
                detail(MyDetailsXQActivity.class, task, 0).putExtra("isOver", true));
        // The cancel button is tapped only once the single taker row has been listed.
        until(() -> ((ListView) details.findViewById(R.id.lv)).getAdapter().getCount() == 1);
        details.findViewById(R.id.ll_cancel).performClick();
        Intent intent = nextStarted();
        assertEquals(ComplaintActivity.class.getName(), intent.getComponent().getClassName());

        ComplaintActivity activity = show(ComplaintActivity.class, intent);
        activity.findViewById(R.id.ll_btn).performClick();
        assertEquals("请填写投诉内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.rb_attitude).performClick();
        ((EditText) activity.findViewById(R.id.et_content)).setText("不按约定送还");
        activity.findViewById(R.id.ll_btn).performClick();
        until(activity::isFinishing);
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
    }
}
