/*
 * Checks the poverty and illness fund screens over raw server paths. A publisher posts a task, a
 * donor tops up and gives, and the screen is opened with the donor's token. The first test reads
 * the summary fields and the donor list screen reached from it. Small helpers let the poverty and
 * illness cases run the same leave-and-return refresh check and leave-early check against
 * DetailsPKActivity and DetailsDBActivity, which use the same donor list id.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class DetailsPKActivityTest extends AppTest {

    @Test
    public void povertyShowsItsDonorsAndTheirList() throws Exception {
        register("13811000011", "secret");
        // The id read from data.id is the task id passed to both the donation call and the screen.
        String id = call("/poor", login("13811000011", "secret"), "title", "助小红上学", "info", "家中困难", "target", "500",
                "poor_name", "小红", "leader", "李四", "leader_phone", "13811000019").getJSONObject("data").getString("id");
        register("13811000012", "secret");
        String token = login("13811000012", "secret");
        // The 100 top-up lets the 30 donation be paid.
        topUp(token, 100);
        call("/poor_get", token, "task_id", id, "money", "30", "content", "加油");
        // Storing the donor's token in preferences makes the screen's own requests run as the
        // donor.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        DetailsPKActivity activity = show(DetailsPKActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsPKActivity.class).putExtra("id", id));
        TextView num = activity.findViewById(R.id.tv_num);
        // The count text reads one donation; waiting for it shows the details have arrived.
        until(() -> num.getText().toString().equals("帮助了1次"));
        assertEquals("被资助人姓名：小红  负责人姓名：李四", ((TextView) activity.findViewById(R.id.tv_zz_name)).getText().toString());
        assertEquals("30", ((TextView) activity.findViewById(R.id.tv_now)).getText().toString());

        activity.findViewById(R.id.ll_all).performClick();
        HelpListActivity list = show(HelpListActivity.class, nextStarted());
        ListView lv = list.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 1);
        // Row 0 is built straight from the adapter rather than read from laid-out children, so the
        // check does not depend on layout.
        View row = lv.getAdapter().getView(0, null, lv);
        // The donor set no name, so the row shows the phone number.
        assertEquals("13811000012", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The amount is shown with a space before the currency unit.
        assertEquals("30 元", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("加油", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    /** The publisher's poverty or illness task (path /poor or /patient), with the fields its screen shows; gives its id. */
    private static String published(String path, String publisher) throws Exception {
        register(publisher, "secret");
        // The call carries the fields of both the poverty and the illness kind, so the same helper
        // serves /poor and /patient. leader_phone reuses the publisher's number.
        return call(path, login(publisher, "secret"), "title", "助小刚渡难关", "info", "家中困难", "target", "500",
                "poor_name", "小刚", "patient_name", "小刚", "disease", "肺炎", "leader", "王五", "leader_phone", publisher)
                .getJSONObject("data").getString("id");
    }

    /** The donor, signed in on the app, who has given 30 to the task over path (/poor_get or /patient_get); gives the token. */
    private static String donor(String phone, String path, String id) throws Exception {
        register(phone, "secret");
        String token = login(phone, "secret");
        topUp(token, 100);
        call(path, token, "task_id", id, "money", "30", "content", "加油");
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        return token;
    }

    /** Starts the screen and shows it while the server holds back its answers, as show() does; gives its controller. */
    private static <T extends Activity> ActivityController<T> shown(Class<T> screen, String id) {
        synchronized (server) {
            return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id)).setup();
        }
    }

    /** Shows the screen's donor, has the donor give again, leaves the screen and comes back to it, until both donations show. */
    private static void donatedAgain(Class<? extends Activity> screen, String path, String id, String token) throws Exception {
        ActivityController<? extends Activity> controller = shown(screen, id);
        ListView donors = controller.get().findViewById(R.id.lv_bz);
        // Waits for the first donation to show before giving again, so the second one cannot be
        // part of the first load.
        until(() -> donors.getChildCount() == 1);
        call(path, token, "task_id", id, "money", "20", "content", "再加油");
        // Pausing and stopping, then restarting and resuming, is the leave-and-return path. The
        // reload on return runs under answered() so its answer is let through.
        controller.pause().stop();
        answered(() -> controller.restart().resume());
        // The list is laid out again so its child count includes the new row. Two rows means the
        // reload holds both the 30 and the 20 donation, not only the new one.
        relayout(donors);
        until(() -> donors.getChildCount() == 2);
    }

    /** Opens the screen and leaves it before the server's answer comes; the answer comes then. */
    private static void leftEarly(Class<? extends Activity> screen, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
        answered(() -> Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aReturnKeepsThePovertyDonorsWholeUntilTheyAreShown() throws Exception {
        String id = published("/poor", "13821000001");
        String token = donor("13821000002", "/poor_get", id);
        donatedAgain(DetailsPKActivity.class, "/poor_get", id, token);
    }

    @Test
    public void leavingThePovertyBeforeItsDetailsComeKeepsTheAppRunning() throws Exception {
        String id = published("/poor", "13821000003");
        // The publisher signs in; no donation is needed, since the screen is left before anything
        // loads.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(login("13821000003", "secret"));
        leftEarly(DetailsPKActivity.class, id);
    }

    @Test
    public void aReturnKeepsTheIllnessDonorsWholeUntilTheyAreShown() throws Exception {
        String id = published("/patient", "13821000004");
        String token = donor("13821000005", "/patient_get", id);
        // The illness case uses /patient_get and DetailsDBActivity with the same helper as the
        // poverty case.
        donatedAgain(DetailsDBActivity.class, "/patient_get", id, token);
    }

    @Test
    public void leavingTheIllnessBeforeItsDetailsComeKeepsTheAppRunning() throws Exception {
        String id = published("/patient", "13821000006");
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(login("13821000006", "secret"));
        leftEarly(DetailsDBActivity.class, id);
    }
}
