/*
 * Covers publishing from the find tab. tab() hosts FindFragment in a bare FragmentActivity, and a
 * category button plus the picker dialog lead to a form screen. The form's rows are typed into,
 * given a place and published. Each test then reads the new record straight from the server's list
 * or detail endpoints with the same token, checking which form field ended up in which record
 * field. Forms are opened through open() so they get the intent the tab built, and publish() takes
 * the form finishing as the sign it was sent.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.fragment.FindFragment;
import wang.tianxiadatong.app.model.Map;
import wang.tianxiadatong.app.third.location.ui.activity.MyLocationActivity;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class PublishActivityTest extends AppTest {

    @Test
    public void withoutATokenTheTabOpensLogin() {
        // With no token stored, the tab is expected to send the user to the password login screen
        // instead of a form.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken("");
        tab().findViewById(R.id.ll_ge).performClick();
        assertEquals(PasswordLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void lostWalletAskedForWithPictureAndPlace() throws Exception {
        String token = signIn("13814000001");
        tab().findViewById(R.id.ll_xq).performClick();
        // The category button leaves a picker dialog open; pick selects an option in it and
        // confirms.
        pick("拾金不昧");
        PublishXQSJActivity form = open(PublishXQSJActivity.class);
        type(form, R.id.f_title, "丢了钱包");
        type(form, R.id.f_content, "黑色皮夹");
        type(form, R.id.f_amount, "50");
        type(form, R.id.f_phone, "13814000001");
        // ll_type opens a second picker, for the kind of lost item.
        form.findViewById(R.id.ll_type).performClick();
        pick("钱包");
        place(form, "上海", "人民广场");
        // Registering these bytes under a content uri lets the form read the picture as if it came
        // from the gallery. The later download is compared against the same bytes.
        byte[] picture = {1, 4, 0, 1};
        Uri uri = Uri.parse("content://media/external/images/media/1401");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        form.findViewById(R.id.ll_img).performClick();
        // The activity started by ll_img is answered with RESULT_OK and the uri as its data.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        until(() -> ((RecyclerView) form.findViewById(R.id.rv)).getAdapter().getItemCount() == 1);
        publish(form);

        // The pickup list is filtered by the city given in place() and by classification id 2, and
        // its first entry is taken as the new record.
        String id = call("/pickup_list", token, "task_detail_classification_id", "2", "city", "上海")
                .getJSONArray("data").getJSONObject(0).getString("id");
        JSONObject task = call("/pickup_detail", token, "task_id", id).getJSONObject("data");
        // The address is city plus name from place(), and the coordinates are the ones place()
        // hands over.
        assertEquals("丢了钱包 黑色皮夹 50 13814000001 上海人民广场 31.230400 121.473700", task.getString("title") + " "
                + task.getString("content") + " " + task.getString("commission") + " " + task.getString("phone") + " "
                + task.getString("address") + " " + task.getString("latitude") + " " + task.getString("longitude"));
        // The stored image URL must serve exactly the bytes that were picked, so the upload
        // carried the picture unchanged.
        try (InputStream in = new URL(task.getJSONArray("imgs").getJSONObject(0).getString("img")).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    @Test
    public void povertyHelpOffered() throws Exception {
        String token = signIn("13814000002");
        tab().findViewById(R.id.ll_bz).performClick();
        pick("贫困资助");
        PublishBZZCActivity form = open(PublishBZZCActivity.class);
        type(form, R.id.f_title, "资助两名学生");
        type(form, R.id.f_content, "每人一学年学费");
        type(form, R.id.f_amount, "3000");
        place(form, "成都", "高新区");
        publish(form);

        JSONObject task = call("/poorp_list", token, "city", "成都").getJSONArray("data").getJSONObject(0);
        assertEquals("资助两名学生 每人一学年学费 3000 成都高新区", task.getString("title") + " " + task.getString("info") + " "
                + task.getString("target") + " " + task.getString("address"));
    }

    @Test
    public void thanksPostedOnTheWall() throws Exception {
        String token = signIn("13814000003");
        // The name set here before publishing is expected back in the thanks record's name field.
        call(API.setUserInfoFunction, token, "name", "小李");
        tab().findViewById(R.id.ll_ge).performClick();
        PublishGEQActivity form = open(PublishGEQActivity.class);
        type(form, R.id.f_title, "感谢送我去医院的司机");
        type(form, R.id.f_content, "寻找那天的出租车司机");
        type(form, R.id.f_amount, "200");
        type(form, R.id.f_price, "100");
        type(form, R.id.f_phone, "13814000003");
        place(form, "杭州", "西湖");
        publish(form);

        JSONObject task = call("/thanks_list", token, "city", "杭州").getJSONArray("data").getJSONObject(0);
        assertEquals("感谢送我去医院的司机 200 100 小李 13814000003", task.getString("title") + " " + task.getString("money") + " "
                + task.getString("price") + " " + task.getString("name") + " " + task.getString("phone"));
    }

    @Test
    public void emptyTitleIsRefusedBeforePosting() throws Exception {
        String token = signIn("13814000004");
        // Shown directly without an intent, since only the check before posting is under test; no
        // title is typed.
        PublishXQBRActivity form = show(PublishXQBRActivity.class);
        type(form, R.id.f_content, "帮忙取快递");
        type(form, R.id.f_amount, "10");
        type(form, R.id.f_phone, "13814000004");
        place(form, "武汉", "光谷");
        form.findViewById(R.id.ll_publish).performClick();

        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // The form stays open and nothing reaches the server's help list for that city.
        assertFalse(form.isFinishing());
        assertEquals(0, call("/help_list", token, "city", "武汉").getJSONArray("data").length());
    }

    @Test
    public void placePickedOnTheMapReachesTheForm() {
        signIn("13814000005");
        // The stored city is expected to prefix the address the form shows, giving 上海外滩.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setCity("上海");
        PublishBZSJActivity form = show(PublishBZSJActivity.class);
        form.findViewById(R.id.ll_address).performClick();
        Intent opened = shadowOf(form).getNextStartedActivity();
        MyLocationActivity map = show(MyLocationActivity.class, opened);
        View surface = map.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP 100 pixels right of the map's centre stands for a tap on the map; the
        // place name is then typed and confirmed.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                surface.getWidth() / 2f + 100, surface.getHeight() / 2f, 0));
        ((EditText) map.findViewById(R.id.et_name)).setText("外滩");
        map.findViewById(R.id.confirmButton).performClick();

        // The map's own result code and intent are fed back to the form, as happens when the map
        // screen returns.
        shadowOf(form).receiveResult(opened, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("上海外滩", ((TextView) form.findViewById(R.id.tv_address)).getText().toString());
        Map place = (Map) shadowOf(map).getResultIntent().getSerializableExtra("map");
        // The tap moved only sideways, so the latitude is expected to stay 31.230400 while the
        // longitude lands strictly between 121.4737 and 121.6.
        assertEquals("31.230400", place.lat);
        assertTrue(121.4737 < Double.parseDouble(place.lng) && Double.parseDouble(place.lng) < 121.6);
    }

    /** A new account, logged in on the app; its token. */
    private static String signIn(String phone) {
        // Checked exceptions from register and login become AssertionError, so tests can call this
        // without declaring them.
        try {
            register(phone, "secret");
            String token = login(phone, "secret");
            PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
            return token;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The publish tab, in an activity of its own. */
    private static FragmentActivity tab() {
        FragmentActivity host = show(FragmentActivity.class);
        // commitNow runs the transaction at once, so the fragment's views are in the host before
        // the caller looks up ll_ge, ll_xq or ll_bz.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FindFragment()).commitNow();
        return host;
    }

    /** Picks the option in the picker showing and confirms it. */
    private static void pick(String option) {
        // The search starts at the dialog's decor view, so the whole picker is covered, including
        // its 确定 button.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // If no view shows the option, text returns null and this line fails with a
        // NullPointerException.
        text(picker, option).performClick();
        text(picker, "确定").performClick();
    }

    private static View text(View root, String text) {
        // Depth-first: the view itself is matched first, then each child in order, so the first
        // match in layout order is returned.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // The instanceof check in the loop condition skips the loop for views that are not groups,
        // so they act as leaves.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // The form must be the very next activity the tab started. It is then created with that
        // intent, keeping whatever extras the tab put in.
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return show(screen, intent);
    }

    /**
     * Each form field is a row container whose text box has the id et, so the row id picks the
     * field.
     */
    private static void type(Activity form, int row, String text) {
        ((EditText) form.findViewById(row).findViewById(R.id.et)).setText(text);
    }

    /** Hands the form the place MyLocationActivity would. */
    private static void place(Activity form, String city, String name) {
        // The tap must start an activity, because that activity's intent is the one answered
        // below.
        form.findViewById(R.id.ll_address).performClick();
        Map map = new Map();
        map.name = name;
        // Fixed coordinates, which the tests expect back as 31.230400 and 121.473700 in the
        // published record.
        map.lat = "31.230400";
        map.lng = "121.473700";
        map.city = city;
        // addr joins city and name, so 上海 and 人民广场 give 上海人民广场, the address the tests read back.
        map.addr = city + name;
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("map", map));
    }

    private static void publish(Activity form) {
        form.findViewById(R.id.ll_publish).performClick();
        // The form finishing is taken as the end of a successful publish; a refused form stays
        // open, as the empty-title test shows.
        until(form::isFinishing);
    }
}
