/*
 * Checks the wish detail screen over raw server paths. A publisher posts a wish with two image
 * URLs, and a second user opens it. The tests read its fields, collect it, and follow the report
 * and avatar links. The other two tests cover a donor list that must show both donations after
 * leaving and returning, and leaving before the details arrive.
 */
package wang.tianxiadatong.app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.model.Other;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class DetailsXWActivityTest extends AppTest {

    @Test
    public void wishShowsItsDetailsAndIsCollected() throws Exception {
        register("13811000001", "secret");
        String id = call("/hope", login("13811000001", "secret"), "title", "一间教室", "info", "山区小学缺一间教室", "target", "1000",
                "leader", "王老师", "leader_phone", "13811000009", "imgs", "http://127.0.0.1/1.jpg,http://127.0.0.1/2.jpg")
                .getJSONObject("data").getString("id");
        register("13811000002", "secret");
        String token = login("13811000002", "secret");
        // The viewer's token goes into preferences so the screen's requests run as that user.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        DetailsXWActivity activity = show(DetailsXWActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsXWActivity.class).putExtra("id", id));
        TextView title = activity.findViewById(R.id.tv_title);
        // Waiting for the exact title shows the wish has loaded before the other fields are read.
        until(() -> title.getText().toString().equals("一间教室"));
        assertEquals("负责人姓名：王老师", ((TextView) activity.findViewById(R.id.tv_cl_name)).getText().toString());
        // tv_end shows the published target as given, 1000.
        assertEquals("1000", ((TextView) activity.findViewById(R.id.tv_end)).getText().toString());
        // Two adapter items match the two comma-separated image URLs.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount());

        activity.findViewById(R.id.ll_collect).performClick();
        until(() -> ((TextView) activity.findViewById(R.id.tv_collect)).getText().toString().equals("已收藏"));
        JSONObject data = call("/hope_detail", token, "task_id", id).getJSONObject("data");
        // The server records the collection as 1, which the screen shows as collected.
        assertEquals(1, data.getInt("is_collection"));

        activity.findViewById(R.id.ll_jb).performClick();
        Intent report = nextStarted();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets the poster's im_id from user_info, not the task id.
        assertEquals(data.getJSONObject("user_info").getString("im_id"), report.getStringExtra("id"));
        activity.findViewById(R.id.iv_avatar).performClick();
        Intent other = nextStarted();
        assertEquals(ShowOtherInfoActivity.class.getName(), other.getComponent().getClassName());
        // The poster set no name, so the name carried in Other is the phone number.
        assertEquals("13811000001", ((Other) other.getSerializableExtra("other")).name);
    }

    /** The publisher's wish; gives its id. */
    private static String wish(String publisher) throws Exception {
        register(publisher, "secret");
        return call("/hope", login(publisher, "secret"), "title", "一座图书角", "info", "村小缺书", "target", "500",
                "leader", "赵老师", "leader_phone", publisher).getJSONObject("data").getString("id");
    }

    @Test
    public void aReturnKeepsTheDonorsWholeUntilTheyAreShown() throws Exception {
        String id = wish("13821000011");
        register("13821000012", "secret");
        String token = login("13821000012", "secret");
        // The top-up lets the 30 donation be paid.
        topUp(token, 100);
        call("/hope_get", token, "task_id", id, "money", "30", "content", "加油");
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsXWActivity.class).putExtra("id", id);
        ActivityController<DetailsXWActivity> controller;
        // Building the screen inside the server lock, as shown() in DetailsPKActivityTest does,
        // makes answers wait until setup is done.
        synchronized (server) {
            controller = Robolectric.buildActivity(DetailsXWActivity.class, intent).setup();
        }
        ListView donors = controller.get().findViewById(R.id.lv_bz);
        // The first donation must show before the second is given, so the second can only arrive
        // with the reload on return.
        until(() -> donors.getChildCount() == 1);
        call("/hope_get", token, "task_id", id, "money", "20", "content", "再加油");
        controller.pause().stop();
        // The screen is left and resumed; the reload's answer is let through by answered().
        answered(() -> controller.restart().resume());
        relayout(donors);
        // Two rows means the reload holds the old and the new donation together.
        until(() -> donors.getChildCount() == 2);
    }

    @Test
    public void leavingBeforeTheDetailsComeKeepsTheAppRunning() throws Exception {
        String id = wish("13821000013");
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(login("13821000013", "secret"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsXWActivity.class).putExtra("id", id);
        // The screen is destroyed before its answer comes; idling then delivers it, and the test
        // passes if nothing throws.
        answered(() -> Robolectric.buildActivity(DetailsXWActivity.class, intent).setup().pause().stop().destroy());
        shadowOf(getMainLooper()).idle();
    }
}
