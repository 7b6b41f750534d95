/*
 * Tests MineFragment inside a bare FragmentActivity. For a logged-in user it checks the name read
 * from preferences, the balance and grade loaded for that user, and the Intent each row starts: an
 * activity screen, WebActivity with a page address from API, or a store link. For a logged-out
 * user it checks the placeholder name and which rows send the user to PasswordLoginActivity. A
 * last test destroys the host right after adding the fragment and then runs the main looper, and
 * passes if nothing throws.
 */
package wang.tianxiadatong.app.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.AboutActivity;
import wang.tianxiadatong.app.activity.EvaluateTest;
import wang.tianxiadatong.app.activity.MyAcceptActivity;
import wang.tianxiadatong.app.activity.MyCollectionActivity;
import wang.tianxiadatong.app.activity.MyEvaluateActivity;
import wang.tianxiadatong.app.activity.MyPublishActivity;
import wang.tianxiadatong.app.activity.PasswordLoginActivity;
import wang.tianxiadatong.app.activity.ServiceActivity;
import wang.tianxiadatong.app.activity.SetActivity;
import wang.tianxiadatong.app.activity.ShowInfoActivity;
import wang.tianxiadatong.app.activity.WalletActivity;
import wang.tianxiadatong.app.activity.WebActivity;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class MineFragmentTest extends EvaluateTest {

    /** The mine tab in a plain host screen. */
    private static MineFragment mine() {
        // commitNow runs the transaction at once, so the fragment's view exists on return and text
        // and click can call getView without waiting.
        FragmentActivity host = show(FragmentActivity.class);
        MineFragment mine = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        return mine;
    }

    private static String text(MineFragment mine, int id) {
        return ((TextView) mine.getView().findViewById(id)).getText().toString();
    }

    /**
     * The click must start an activity, and nextStarted supplies the Intent that is checked, so
     * each row is clicked once and its Intent checked before the next row.
     */
    private static Intent click(MineFragment mine, int id) {
        mine.getView().findViewById(id).performClick();
        return nextStarted();
    }

    @Test
    public void showsWhoIsLoggedInTheirMoneyAndGradesAndEachRowOpensItsScreen() throws Exception {
        // In this setup a is topped up with 50 and rated 4 by b, so the balance should read "50"
        // and the grade "4".
        String a = user("13816000014"), b = user("13816000015");
        topUp(a, 50);
        evaluate(b, taken(a, b), a, "很热心", 4);
        use(a);
        // The name is read from preferences rather than loaded, so it is set before the fragment
        // is created and can be checked directly.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setName("小张");
        MineFragment mine = mine();
        // Balance and grade may arrive after the fragment is shown, so they are checked through
        // until rather than read once.
        until(() -> text(mine, R.id.tv_money).equals("50") && text(mine, R.id.tv_ry).equals("4"));
        assertEquals("小张", text(mine, R.id.tv_name));

        // A LinkedHashMap keeps the rows in insertion order, so the clicks always happen in the
        // same order.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.ll_login, ShowInfoActivity.class);
        screens.put(R.id.ll_jd, MyAcceptActivity.class);
        screens.put(R.id.ll_sc, MyCollectionActivity.class);
        screens.put(R.id.ll_pl, MyEvaluateActivity.class);
        screens.put(R.id.ll_fb, MyPublishActivity.class);
        screens.put(R.id.ll_set, SetActivity.class);
        screens.put(R.id.ll_wallet, WalletActivity.class);
        screens.put(R.id.ll_kf, ServiceActivity.class);
        screens.put(R.id.ll_about, AboutActivity.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            assertEquals(screen.getValue().getName(), click(mine, screen.getKey()).getComponent().getClassName());
        }
        // These rows all open WebActivity and differ only in the "url" extra, which must equal the
        // matching address in API.
        Map<Integer, String> pages = new LinkedHashMap<>();
        pages.put(R.id.ll_wt, API.cjwt);
        pages.put(R.id.ll_hz, API.wyhz);
        pages.put(R.id.ll_tj, API.yqhy);
        pages.put(R.id.ll_yq, API.wdyq);
        pages.put(R.id.ll_yp, API.wyyp);
        pages.put(R.id.ll_jy, API.yjfk);
        pages.put(R.id.ll_wj, API.wjdc);
        for (Map.Entry<Integer, String> page : pages.entrySet()) {
            Intent web = click(mine, page.getKey());
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(page.getValue(), web.getStringExtra("url"));
        }
        // The rating row starts no component; its Intent carries a market link built from the
        // app's package id.
        assertEquals("market://details?id=wang.tianxiadatong.app", click(mine, R.id.ll_pj).getDataString());
    }

    @Test
    public void aRowThatNeedsALoginOpensTheLoginWhenLoggedOut() {
        // An empty token makes the fragment treat the user as logged out.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken("");
        MineFragment mine = mine();
        assertEquals("立即登录", text(mine, R.id.tv_name));
        // The wallet and the profile row need a login, so both open PasswordLoginActivity; About
        // opens its own screen without one.
        assertEquals(PasswordLoginActivity.class.getName(), click(mine, R.id.ll_wallet).getComponent().getClassName());
        assertEquals(PasswordLoginActivity.class.getName(), click(mine, R.id.ll_login).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(mine, R.id.ll_about).getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheWalletAndTheServiceAnswerKeepsTheAppRunning() throws Exception {
        use(user("13825000001"));
        // The host is created, given the fragment and destroyed inside this block, before any
        // reply for the fragment is handled.
        answered(() -> {
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
            host.pause().stop().destroy();
        });
        // Idling the main looper runs whatever was queued for the fragment after its host was
        // destroyed; the test passes by not throwing.
        shadowOf(getMainLooper()).idle();
    }
}
