/*
 * Robolectric tests of the home tab inside HomeActivity. They cover its five-row list of task
 * kinds, the gratitude wall, the banner, the city picker and the screens its buttons start. Most
 * tests publish tasks over HTTP as one user, make a second user the app's user, open HomeActivity
 * and wait until the lists hold the server's data. Each click is then checked against the next
 * intent the activity started. Two tests publish again, pull to refresh and tap a wall row or the
 * banner at once, expecting the tap to open the task that was on screen. The last test destroys
 * the host before any data arrives.
 */
package wang.tianxiadatong.app.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.DetailsBZActivity;
import wang.tianxiadatong.app.activity.DetailsGEQActivity;
import wang.tianxiadatong.app.activity.DetailsXQActivity;
import wang.tianxiadatong.app.activity.GratitudeWallActivity;
import wang.tianxiadatong.app.activity.HomeActivity;
import wang.tianxiadatong.app.activity.PLActivity;
import wang.tianxiadatong.app.activity.PasswordLoginActivity;
import wang.tianxiadatong.app.activity.SJBMActivity;
import wang.tianxiadatong.app.activity.SearchActivity;
import wang.tianxiadatong.app.activity.ServiceActivity;
import wang.tianxiadatong.app.activity.TaskTest;
import wang.tianxiadatong.app.activity.XSXRBZActivity;
import wang.tianxiadatong.app.activity.ZCActivity;
import wang.tianxiadatong.app.activity.ZCBZActivity;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.model.GratitudeWall;
import wang.tianxiadatong.app.model.HomeType;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class HomeFragmentTest extends TaskTest {

    /**
     * Takes the next activity the home screen started off Robolectric's queue and gives its class
     * name, so several clicks in a row can each be checked in order.
     */
    private static String started(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeTabShowsTheNewestTasksAndOpensTheBoards() throws Exception {
        String poster = user("13817000001");
        use(user("13817000002"));
        publish(API.publishXQSJFunction, poster, "title", "首页捡到钥匙", "commission", "8");
        publish(API.publishGNQFunction, poster, "title", "首页感谢好心人", "content", "谢谢");
        HomeActivity home = show(HomeActivity.class);
        ListView kinds = home.findViewById(R.id.homeTypeListView);
        ListView wall = home.findViewById(R.id.gratitudeListView);
        // The kinds list is expected to have five rows, and the wall needs at least one entry
        // before row 0 is read.
        until(() -> kinds.getAdapter().getCount() == 5 && wall.getAdapter().getCount() > 0);
        // Row 0 is the kind the found task was published to, and the first entry of its typeList
        // is that task.
        assertEquals("首页捡到钥匙", ((HomeType) kinds.getAdapter().getItem(0)).typeList.get(0).title);
        assertEquals("首页感谢好心人", ((GratitudeWall) wall.getAdapter().getItem(0)).title);
        // The comment button is clicked on a row built straight from the wall's adapter. It must
        // start the comments screen with the entry's content as the "content" extra.
        wall.getAdapter().getView(0, null, wall).findViewById(R.id.ll_pl).performClick();
        Intent comments = shadowOf(home).getNextStartedActivity();
        assertEquals(PLActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("谢谢", comments.getStringExtra("content"));

        // Before ll_bz is clicked, row 0 opens SJBMActivity. After the click, row 0's type becomes
        // 1 and row 1 opens XSXRBZActivity instead.
        kinds.performItemClick(null, 0, 0);
        assertEquals(SJBMActivity.class.getName(), started(home));
        home.findViewById(R.id.ll_bz).performClick();
        until(() -> ((HomeType) kinds.getAdapter().getItem(0)).type == 1);
        kinds.performItemClick(null, 1, 0);
        assertEquals(XSXRBZActivity.class.getName(), started(home));
        // The remaining buttons each start one screen: ll_more the full gratitude wall, ll_search
        // the search, ll_kf the service screen.
        home.findViewById(R.id.ll_more).performClick();
        assertEquals(GratitudeWallActivity.class.getName(), started(home));
        home.findViewById(R.id.ll_search).performClick();
        assertEquals(SearchActivity.class.getName(), started(home));
        home.findViewById(R.id.ll_kf).performClick();
        assertEquals(ServiceActivity.class.getName(), started(home));
    }

    @Test
    public void wishAndPovertyRowsOpenTheirBoards() throws Exception {
        String poster = user("13817000005");
        use(user("13817000006"));
        // The wish task, with a target of 100, should appear as the first entry of row 3.
        publish(API.publishXQXWFunction, poster, "title", "首页的心愿", "target", "100");
        HomeActivity home = show(HomeActivity.class);
        ListView kinds = home.findViewById(R.id.homeTypeListView);
        until(() -> kinds.getAdapter().getCount() == 5
                && "首页的心愿".equals(((HomeType) kinds.getAdapter().getItem(3)).typeList.get(0).title));
        // Row 3 starts ZCActivity with type 0, and the screen opened from that intent must list
        // the wish.
        kinds.performItemClick(null, 3, 0);
        Intent wishes = shadowOf(home).getNextStartedActivity();
        assertEquals(ZCActivity.class.getName(), wishes.getComponent().getClassName());
        assertEquals(0, wishes.getIntExtra("type", -1));
        ListView lv = show(ZCActivity.class, wishes).findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() > 0 && "首页的心愿".equals(
                ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_title)).getText().toString()));

        // After ll_bz switches the list, row 4 must have type 1 and start ZCBZActivity with type
        // 2.
        home.findViewById(R.id.ll_bz).performClick();
        until(() -> kinds.getAdapter().getCount() == 5 && ((HomeType) kinds.getAdapter().getItem(4)).type == 1);
        kinds.performItemClick(null, 4, 0);
        Intent poverty = shadowOf(home).getNextStartedActivity();
        assertEquals(ZCBZActivity.class.getName(), poverty.getComponent().getClassName());
        assertEquals(2, poverty.getIntExtra("type", -1));
    }

    @Test
    public void aPickedCityStaysAndTheListsShowOnlyItsTasks() throws Exception {
        String poster = user("13817000007");
        use(user("13817000008"));
        publish(API.publishXQSJFunction, poster, "title", "拉萨捡到钥匙", "city", "拉萨");
        publish(API.publishXQSJFunction, poster, "title", "别处捡到钥匙", "city", "别处");
        HomeActivity home = show(HomeActivity.class);
        ListView kinds = home.findViewById(R.id.homeTypeListView);
        until(() -> kinds.getAdapter().getCount() == 5);
        // The city picker opens as a dialog. The view showing "拉萨" is found by its text in the
        // dialog's decor view and clicked.
        home.findViewById(R.id.ll_address).performClick();
        ArrayList<View> cities = new ArrayList<>();
        until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(cities, "拉萨", View.FIND_VIEWS_WITH_TEXT);
        cities.get(0).performClick();
        // After the pick, row 0 must hold only the task from that city, with the other city's task
        // left out. The city text and the stored city in PreferenceUtils must both change too.
        until(() -> ((HomeType) kinds.getAdapter().getItem(0)).typeList.size() == 1
                && "拉萨捡到钥匙".equals(((HomeType) kinds.getAdapter().getItem(0)).typeList.get(0).title));
        assertEquals("拉萨", ((TextView) home.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("拉萨", PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getCity());
    }

    @Test
    public void bannerOpensTheNewestTasksDetail() throws Exception {
        String poster = user("13817000003");
        use(user("13817000004"));
        String found = publish(API.publishXQSJFunction, poster, "title", "横幅拾物");
        // Each newly published task is the newest, so the banner's first page should open it. Each
        // call opens a new HomeActivity.
        assertBannerOpens(DetailsXQActivity.class, found);
        String offer = publish(API.publishBZSJFunction, poster, "title", "横幅帮找");
        assertBannerOpens(DetailsBZActivity.class, offer);
    }

    /** The first banner, the newest task, opens the screen of its kind with type 0 (lost and found). */
    private static void assertBannerOpens(Class<?> screen, String task) {
        // The banner's ViewPager is found inside it and polled until it has an adapter with pages
        // and at least one laid-out child. Returning null keeps the wait going.
        HomeActivity home = show(HomeActivity.class);
        Banner banner = home.findViewById(R.id.banner);
        ViewPager pages = until(() -> {
            ViewPager pager = find(banner, ViewPager.class);
            return pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0 ? pager : null;
        });
        pages.getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), detail.getComponent().getClassName());
        assertEquals(task, detail.getStringExtra("id"));
        assertEquals(0, detail.getIntExtra("type", -1));
    }

    @Test
    public void messagesTabWithoutALoginOpensTheLogin() {
        HomeActivity home = show(HomeActivity.class);
        ViewGroup tabs = home.findViewById(R.id.bottomLayout);
        // Child 2 of the bottom bar is the messages tab. No user was made the app's user in this
        // test, so the tap must start the login and leave the pager on page 0.
        tabs.getChildAt(2).performClick();
        assertEquals(PasswordLoginActivity.class.getName(), started(home));
        assertEquals(0, ((ViewPager) home.findViewById(R.id.vp)).getCurrentItem());
    }

    @Test
    public void aWallRowTappedWhileARefreshIsReadOpensTheTaskItShows() throws Exception {
        String poster = user("13826000001");
        use(user("13826000002"));
        String shown = publish(API.publishGNQFunction, poster, "title", "刷新前的感谢", "content", "谢谢");
        HomeActivity home = show(HomeActivity.class);
        ListView wall = home.findViewById(R.id.gratitudeListView);
        until(() -> wall.getAdapter().getCount() > 0 && "刷新前的感谢".equals(((GratitudeWall) wall.getAdapter().getItem(0)).title));
        publish(API.publishGNQFunction, poster, "title", "刷新后的感谢", "content", "谢谢");
        // The wall row is tapped right after the pull, before the new data is shown. The detail
        // must carry the id of the entry that was on screen, and only afterwards does row 0 change
        // to the new entry.
        answered(() -> pullDown(home.findViewById(R.id.refreshLayout)));
        wall.performItemClick(null, 0, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsGEQActivity.class.getName(), detail.getComponent().getClassName());
        // The wall passes the task id as "task_id", while the banner and the kind rows use "id".
        assertEquals(shown, detail.getStringExtra("task_id"));
        until(() -> "刷新后的感谢".equals(((GratitudeWall) wall.getAdapter().getItem(0)).title));
    }

    @Test
    public void aBannerTappedWhileARefreshIsReadOpensTheTaskItShows() throws Exception {
        String poster = user("13826000003");
        use(user("13826000004"));
        String shown = publish(API.publishXQSJFunction, poster, "title", "刷新前的横幅");
        HomeActivity home = show(HomeActivity.class);
        Banner banner = home.findViewById(R.id.banner);
        ViewPager pages = until(() -> {
            ViewPager pager = find(banner, ViewPager.class);
            return pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0 ? pager : null;
        });
        publish(API.publishXQSJFunction, poster, "title", "刷新后的横幅");
        answered(() -> pullDown(home.findViewById(R.id.refreshLayout)));
        // The same race on the banner: the first page tapped right after the pull must still open
        // the task shown before the refresh.
        pages.getChildAt(0).performClick();
        assertEquals(shown, shadowOf(home).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void leavingBeforeTheHomeTabsListsComeKeepsTheAppRunning() {
        answered(() -> {
            // HomeFragment is added to a bare FragmentActivity with commitNow, so it is created at
            // once. The host is then destroyed before its lists can arrive.
            ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
            host.pause().stop().destroy();
        });
        // Idling the main looper runs any callbacks still queued for the destroyed fragment, and
        // the test passes if none of them throws.
        shadowOf(getMainLooper()).idle();
    }
}
