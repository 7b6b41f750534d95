/*
 * Drives the two taker screens of a published task against the test server: AcceptXQActivity for a
 * request and AcceptGEQActivity for a gratitude-wall task. Each test creates two users, has the
 * first publish and the second accept through direct API calls, then switches to the taker before
 * opening the screen. The voucher tests tap the screen's button and check the intent it starts,
 * including its type and tid extras. The leaving tests run the whole lifecycle to destroy inside
 * answered, then idle the main looper, so the test passes only if the late reply throws nothing.
 */
package wang.tianxiadatong.app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

public class AcceptXQActivityTest extends TaskTest {

    /** Opens the taker's view and taps its voucher button; gives what it started. */
    private static Intent voucher(Class<? extends Activity> screen, Intent intent) {
        Activity activity = show(screen, intent);
        TextView title = activity.findViewById(R.id.tv_title);
        // The button label is asserted only once the title has text, that is, after the task's
        // details have reached the screen.
        until(() -> title.getText().length() > 0);
        assertEquals("任务凭证", ((TextView) activity.findViewById(R.id.tv_btn)).getText().toString());
        activity.findViewById(R.id.ll_btn).performClick();
        Intent started = nextStarted();
        assertEquals(VoucherActivity.class.getName(), started.getComponent().getClassName());
        // The default of true makes this fail both when the extra is missing and when it is true,
        // so the screen must say explicitly that the voucher is not opened from the publishing
        // side.
        assertFalse(started.getBooleanExtra("fromPublish", true));
        return started;
    }

    @Test
    public void theTakerOpensTheRequestsVoucher() throws Exception {
        String a = user("13810000017"), b = user("13810000018");
        String task = publish(API.publishXQQRFunction, a, "title", "求人办事");
        call(API.acceptXQQRFunction, b, "task_id", task);
        use(b);
        Intent started = voucher(AcceptXQActivity.class, detail(AcceptXQActivity.class, task, 2));
        // Type 3 marks a request voucher here and 7 a gratitude-wall one below; tid must be the id
        // that publish returned.
        assertEquals("3", started.getStringExtra("type"));
        assertEquals(task, started.getStringExtra("tid"));
    }

    @Test
    public void theTakerOpensTheGratitudeWallTasksVoucher() throws Exception {
        String a = user("13810000019"), b = user("13810000020");
        String task = publish(API.publishGNQFunction, a, "title", "感谢帮忙");
        call(API.acceptGEQFunction, b, "task_id", task);
        use(b);
        Intent started = voucher(AcceptGEQActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AcceptGEQActivity.class).putExtra("task_id", task));
        assertEquals("7", started.getStringExtra("type"));
        assertEquals(task, started.getStringExtra("tid"));
    }

    /** Opens the taker's view and leaves it before the details come; they come then. */
    private static void leftEarly(Class<? extends Activity> screen, Intent intent) {
        // pause, stop and destroy run straight after setup, so the details reply is handled only
        // after the activity is gone; idling the looper then delivers it.
        answered(() -> Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void leavingTheRequestBeforeItsDetailsComeKeepsTheAppRunning() throws Exception {
        String a = user("13821000031"), b = user("13821000032");
        String task = publish(API.publishXQQRFunction, a, "title", "求人办事");
        call(API.acceptXQQRFunction, b, "task_id", task);
        use(b);
        leftEarly(AcceptXQActivity.class, detail(AcceptXQActivity.class, task, 2));
    }

    @Test
    public void leavingTheGratitudeWallTaskBeforeItsDetailsComeKeepsTheAppRunning() throws Exception {
        String a = user("13821000033"), b = user("13821000034");
        String task = publish(API.publishGNQFunction, a, "title", "感谢帮忙");
        call(API.acceptGEQFunction, b, "task_id", task);
        use(b);
        leftEarly(AcceptGEQActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AcceptGEQActivity.class).putExtra("task_id", task));
    }
}
