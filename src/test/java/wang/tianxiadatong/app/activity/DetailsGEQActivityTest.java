/*
 * Covers the gratitude-wall detail screen. A task published with a clue reward of 20 and a thanks
 * price of 10 is opened by a second user, who takes it. A second test leaves the screen before its
 * data arrives and passes if nothing throws.
 */
package wang.tianxiadatong.app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

public class DetailsGEQActivityTest extends TaskTest {

    @Test
    public void takingAGratitudeWallTaskGreysItsButton() throws Exception {
        String a = user("13810000015"), b = user("13810000016");
        String task = publish(API.publishGNQFunction, a, "title", "感谢好心人", "money", "20", "price", "10");
        use(b);
        // This screen reads the task id under the key task_id, not the id key the other detail
        // screens here use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsGEQActivity.class).putExtra("task_id", task);
        DetailsGEQActivity activity = show(DetailsGEQActivity.class, intent);
        TextView money = activity.findViewById(R.id.tv_money);
        // The money text joins both published amounts on two lines, so waiting for the exact
        // string also proves the details loaded.
        until(() -> money.getText().toString().equals("提供线索奖：￥20\n感恩：10"));
        activity.findViewById(R.id.ll_btn).performClick();
        assertEquals("确认接单？", asked());
        answer(true);
        TextView button = activity.findViewById(R.id.tv_btn);
        // The label is awaited with until rather than checked at once, since it is expected to
        // change only after the confirmation is processed.
        until(() -> button.getText().toString().equals("已接取"));
    }

    @Test
    public void leavingBeforeTheDetailsComeKeepsTheAppRunning() throws Exception {
        String a = user("13820000001");
        String task = publish(API.publishGNQFunction, a, "title", "谢谢邻居", "money", "20", "price", "10");
        use(a);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsGEQActivity.class).putExtra("task_id", task);
        // Leaving inside answered() lets the reply arrive only after the screen is destroyed.
        answered(() -> Robolectric.buildActivity(DetailsGEQActivity.class, intent).setup().pause().stop().destroy());
        shadowOf(getMainLooper()).idle();
    }
}
