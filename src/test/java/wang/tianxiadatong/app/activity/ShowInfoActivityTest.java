/*
 * Robolectric tests for the screen that shows the logged-in user's own profile. Each test
 * registers and logs in a new phone number, then stores the token in PreferenceUtils before
 * opening the activity, because the screen uses the stored token when it opens. One test checks
 * that the profile set over HTTP lands in its text views. The other destroys the screen before the
 * fetched profile is drawn, then drains the main looper.
 */
package wang.tianxiadatong.app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class ShowInfoActivityTest extends AppTest {

    @Test
    public void showsMyProfile() throws Exception {
        register("13900000061", "secret");
        String token = login("13900000061", "secret");
        // Sex is sent as the string "1", and the assertion below expects the screen to show it as
        // "女".
        call(API.setUserInfoFunction, token, "name", "小红", "sex", "1", "hometown", "杭州");
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        ShowInfoActivity activity = show(ShowInfoActivity.class);
        TextView name = until(() -> activity.findViewById(R.id.tv_name));
        until(() -> name.getText().toString().equals("小红"));
        assertEquals("女", ((TextView) activity.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("杭州", ((TextView) activity.findViewById(R.id.tv_home)).getText().toString());
    }

    @Test
    public void leavingOnceTheProfileIsReadButNotYetShownKeepsTheAppRunning() throws Exception {
        register("13826000011", "secret");
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(login("13826000011", "secret"));
        // The controller is kept in an AtomicReference because the lambda passed to answered
        // cannot assign a local variable.
        AtomicReference<ActivityController<ShowInfoActivity>> screen = new AtomicReference<>();
        answered(() -> screen.set(Robolectric.buildActivity(ShowInfoActivity.class).setup()));
        screen.get().pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
    }
}
