/*
 * Exercises the app's task boards against the test server: lost and found, missing people,
 * errands, fundraising and the gratitude wall, with their offer counterparts. Each test calls
 * reader, which creates a poster and a reader, switches to the reader and stores a city of the
 * test's own, so boards filtered by city show only that test's posts; post then publishes as the
 * poster. Lists are found through tab or rows, and rows are tapped to check the class, id and type
 * of the started intent. Several tests hold the server lock, or wrap calls in answered, to fix
 * when replies arrive relative to layout and destroy.
 */
package wang.tianxiadatong.app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.model.QR;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class BoardsTest extends TaskTest {
    /**
     * Static and never reset, so each reader call takes two fresh suffixes for the whole run; with
     * the default prefix, the first pair is 13813000010 for the poster and 13813000011 for the
     * reader.
     */
    private static int phones;
    /**
     * Set by each reader call; post and the like checks act as this user.
     */
    private String poster;

    /** A poster, and a reader using the app in a city of the test's own. */
    private String reader(String city) throws Exception {
        return reader(city, "138130000");
    }

    /** The same, with phones of the prefix (nine digits). */
    private String reader(String city, String prefix) throws Exception {
        // The suffix starts at 10, so the number has eleven digits as long as phones stays at 89
        // or below.
        poster = user(prefix + (10 + phones++));
        String reader = user(prefix + (10 + phones++));
        use(reader);
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setCity(city);
        return reader;
    }

    private String post(String path, String title, String city, int category) throws Exception {
        // Every task gets the same commission of 5 and target of 100, and its content is the title
        // plus a fixed suffix; the category is sent as text.
        return publish(path, poster, "title", title, "city", city, "commission", "5", "target", "100",
                "task_detail_classification_id", String.valueOf(category), "content", title + "的经过");
    }

    private static <T extends Activity> T open(Class<T> screen, int type) {
        // The int type extra selects the fundraising kind: the tests pair 0, 1 and 2 with matching
        // publish paths and detail screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type);
        return show(screen, intent);
    }

    /** The list of the tab screen's page k, once it shows n rows. */
    private static ListView tab(Activity activity, int k, int n) {
        ViewPager vp = activity.findViewById(R.id.vp);
        // The page is selected first so the pager creates its fragment; the supplier reads the
        // fragment's view afresh on each check, because that view is null until then.
        vp.setCurrentItem(k);
        return rows(() -> ((FragmentPagerAdapter) vp.getAdapter()).getItem(k).getView(), n);
    }

    private static ListView rows(java.util.function.Supplier<View> root, int n) {
        // The cast sits inside the null test, so the check yields null rather than throwing while
        // there is no view yet; the list it finds is what until gives back.
        ListView lv = until(() -> root.get() == null ? null : (ListView) root.get().findViewById(R.id.lv));
        // the list's own count: the boards add their rows on OkHttp's thread before the list hears of them
        until(() -> lv.getCount() == n);
        return lv;
    }

    /** Taps row i and gives the screen it starts. */
    private static Intent tap(Activity activity, ListView lv, int i) {
        // Clicking by position goes through the list's item-click listener without needing a
        // laid-out row; the started intent is then read from the activity's shadow.
        lv.performItemClick(null, i, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void opens(Intent started, Class<?> screen, String id, int type) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("id"));
        // A default of -1 tells a missing type extra apart from a real 0, as the asking
        // fundraising rows expect.
        assertEquals(type, started.getIntExtra("type", -1));
    }

    private static String title(ListView lv, int i) {
        // The row view is built fresh from the adapter, so this also works for rows that are not
        // laid out as children.
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void lostAndFoundBoardsListByCategory() throws Exception {
        reader("失物市");
        String wallet = post(API.publishXQSJFunction, "捡到钱包", "失物市", 2);
        post(API.publishXQSJFunction, "捡到手机", "失物市", 3);
        post(API.publishBZSJFunction, "帮找钱包", "失物市", 2);
        String phone = post(API.publishBZSJFunction, "帮找手机", "失物市", 3);

        SJBMActivity asking = show(SJBMActivity.class);
        // Page 0 holds both of the asking posts, newest first: 捡到手机 was published after 捡到钱包.
        assertEquals("捡到手机", title(tab(asking, 0, 2), 0));
        // Page 2 holds only the category-2 wallet post, and a lost-and-found detail opens with
        // type 0.
        opens(tap(asking, tab(asking, 2, 1), 0), DetailsXQActivity.class, wallet, 0);

        SJBMBZActivity offering = show(SJBMBZActivity.class);
        tab(offering, 0, 2);
        opens(tap(offering, tab(offering, 3, 1), 0), DetailsBZActivity.class, phone, 0);
    }

    @Test
    public void missingPeopleBoardsListByCategory() throws Exception {
        reader("寻人市");
        post(API.publishXQXSFunction, "寻找老人", "寻人市", 7);
        String child = post(API.publishXQXSFunction, "寻找孩子", "寻人市", 8);
        String adult = post(API.publishBZXSFunction, "帮找成人", "寻人市", 9);
        post(API.publishBZXSFunction, "帮找老人", "寻人市", 7);

        XSXRActivity asking = show(XSXRActivity.class);
        tab(asking, 0, 2);
        // Here page 2 holds the category-8 post and page 3 the category-9 one; missing-people
        // details open with type 1.
        opens(tap(asking, tab(asking, 2, 1), 0), DetailsXQActivity.class, child, 1);

        XSXRBZActivity offering = show(XSXRBZActivity.class);
        tab(offering, 0, 2);
        opens(tap(offering, tab(offering, 3, 1), 0), DetailsBZActivity.class, adult, 1);
    }

    @Test
    public void errandBoardsShowTheirCityOnly() throws Exception {
        reader("跑腿市");
        String errand = post(API.publishXQQRFunction, "帮我取快递", "跑腿市", 0);
        // This post goes to another city, so a count of one row proves the board keeps to the
        // reader's city.
        post(API.publishXQQRFunction, "帮我排队", "别的市", 0);
        String offer = post(API.publishBZBRFunction, "我能跑腿", "跑腿市", 0);

        QRBSActivity asking = show(QRBSActivity.class);
        // This board has no tabs, so rows searches the whole window; errand details open with type
        // 2.
        opens(tap(asking, rows(() -> asking.getWindow().getDecorView(), 1), 0), DetailsXQActivity.class, errand, 2);
        QRBSBZActivity offering = show(QRBSBZActivity.class);
        assertEquals("帮人办事", ((TextView) offering.findViewById(R.id.tv_title)).getText().toString());
        opens(tap(offering, rows(() -> offering.getWindow().getDecorView(), 1), 0), DetailsBZActivity.class, offer, 2);
    }

    @Test
    public void fundraisingBoardsOpenTheirKindsDetails() throws Exception {
        reader("");
        String[] asking = {API.publishXQXWFunction, API.publishXQDBFunction, API.publishXQPKFunction};
        String[] offering = {API.publishBZXWFunction, API.publishBZDBFunction, API.publishBZPKFunction};
        Class<?>[] details = {DetailsXWActivity.class, DetailsDBActivity.class, DetailsPKActivity.class};
        // Index type pairs each kind's publish path with its detail screen. Asking rows open with
        // no type extra, so -1 is expected; every offering row opens DetailsZCActivity with the
        // kind as its type.
        for (int type = 0; type < 3; type++) {
            // these boards ask for every city: the task just published is the newest, on top
            String plain = post(asking[type], "众筹" + type, "", 0);
            opens(newest(open(ZCActivity.class, type), "众筹" + type), details[type], plain, -1);
            String offer = post(offering[type], "援助" + type, "", 0);
            opens(newest(open(ZCBZActivity.class, type), "援助" + type), DetailsZCActivity.class, offer, type);
        }
    }

    /** Taps the board's newest row, once it shows the title. */
    private static Intent newest(Activity board, String title) {
        ListView lv = board.findViewById(R.id.lv);
        // The first title is checked as well as the count, because these boards list every city
        // and may already hold rows from other tests.
        until(() -> lv.getAdapter().getCount() > 0 && title(lv, 0).equals(title));
        return tap(board, lv, 0);
    }

    @Test
    public void gratitudeWallGivesItsTextToTheComments() throws Exception {
        reader("感恩市");
        String thanks = publish(API.publishGNQFunction, poster, "title", "谢谢好心人", "content", "那天帮我推车", "city", "感恩市",
                "money", "50", "price", "20");
        GratitudeWallActivity wall = show(GratitudeWallActivity.class);
        ListView lv = rows(() -> wall.getWindow().getDecorView(), 1);
        // Tapping the row's comment area starts PLActivity with the post's content, while tapping
        // the row itself starts a screen whose task_id is the post.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_pl).performClick();
        Intent comments = shadowOf(wall).getNextStartedActivity();
        assertEquals(PLActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("那天帮我推车", comments.getStringExtra("content"));
        assertEquals(thanks, tap(wall, lv, 0).getStringExtra("task_id"));
    }

    @Test
    public void pullingUpLoadsTheNextPage() throws Exception {
        reader("分页市");
        // Eleven posts are one more than the first page's ten rows, which the counts below rely
        // on.
        for (int i = 0; i < 11; i++) {
            post(API.publishXQQRFunction, "跑腿" + i, "分页市", 0);
        }
        QRBSActivity board = show(QRBSActivity.class);
        ListView lv = rows(() -> board.getWindow().getDecorView(), 10);
        pullUp(board.findViewById(R.id.refreshLayout));
        until(() -> lv.getCount() == 11);
        // The list runs newest first, so row 10 is the oldest post, 跑腿0.
        assertEquals("跑腿0", title(lv, 10));
        pullUp(board.findViewById(R.id.refreshLayout));
        // The third pull finds nothing more, which the board reports with a toast.
        until(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRefreshKeepsTheListWholeUntilItsRowsAreShown() throws Exception {
        reader("刷新市");
        post(API.publishXQQRFunction, "跑腿甲", "刷新市", 0);
        QRBSActivity board = show(QRBSActivity.class);
        ListView lv = rows(() -> board.getWindow().getDecorView(), 1);
        // The second post is published only after the first page is shown, so only the refresh can
        // bring it in.
        post(API.publishXQQRFunction, "跑腿乙", "刷新市", 0);
        answered(() -> pullDown(board.findViewById(R.id.refreshLayout)));
        relayout(lv);
        until(() -> lv.getCount() == 2);
        // The newer post must be on top after the refresh.
        assertEquals("跑腿乙", title(lv, 0));
    }

    /** Scrolls the list to its end and pulls it further up. */
    private static void pullUp(View refreshLayout) {
        ListView lv = refreshLayout.findViewById(R.id.lv);
        // Selecting the last row scrolls to the end; the drag starts only once the list can scroll
        // down no further.
        lv.setSelection(lv.getCount() - 1);
        until(() -> !lv.canScrollVertically(1));
        long now = SystemClock.uptimeMillis();
        // the server holds its answer until the layout the pull asked for is done
        synchronized (server) {
            // A down at y 1000, a move to y 0 and an up make a 1000-pixel upward drag at x 10, all
            // stamped with the same time. Idling the looper inside the lock runs the layout the
            // drag starts before the server can reply.
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 1000, 0));
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 0, 0));
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 0, 0));
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void aRowIsLikedOncePerPersonSharedAndCommented() throws Exception {
        String reader = reader("点赞市");
        String tid = post(API.publishBZSJFunction, "帮找钥匙", "点赞市", 1);
        SJBMBZActivity board = show(SJBMBZActivity.class);
        ListView lv = tab(board, 0, 1);
        View row = lv.getAdapter().getView(0, null, lv);
        // The tap on the row's like area must raise the count from 0 to 1.
        row.findViewById(R.id.ll_zan).performClick();
        until(() -> count(tid, "zan") == 1);
        // A second like by the reader through the API leaves the count at 1, and the poster's like
        // brings it to 2, so each person counts once.
        call(API.likeFunction, reader, "type", "1", "tid", tid);
        call(API.likeFunction, poster, "type", "1", "tid", tid);
        assertEquals(2, count(tid, "zan"));

        row.findViewById(R.id.ll_zf).performClick();
        // The share area opens a dialog, and choosing copy in it is what raises zf_number to 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy).performClick();
        until(() -> count(tid, "zf_number") == 1);
        row.findViewById(R.id.ll_pl).performClick();
        Intent comments = shadowOf(board).getNextStartedActivity();
        assertEquals(tid, comments.getStringExtra("tid"));
        // lz_id is the poster's profile id, not the poster's phone.
        assertEquals(profile(poster).getString("id"), comments.getStringExtra("lz_id"));
    }

    /** The task's count of likes or shares, as the server holds it. */
    private int count(String tid, String key) {
        try {
            // Failures become an AssertionError, so this can be called inside the lambdas given to
            // until, which cannot throw checked exceptions.
            return call(API.getBZSJDetailsFunction, poster, "task_id", tid).getJSONObject("data").getInt(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A second nine-digit prefix; it draws suffixes from the same shared counter, so its numbers
     * never repeat within a run.
     */
    private static final String MINE = "138220000";

    @Test
    public void aRefreshOfTheGratitudeWallKeepsItsListWholeUntilItsRowsAreShown() throws Exception {
        reader("感恩刷新市", MINE);
        post(API.publishGNQFunction, "谢谢甲", "感恩刷新市", 0);
        GratitudeWallActivity wall = show(GratitudeWallActivity.class);
        ListView lv = rows(() -> wall.getWindow().getDecorView(), 1);
        post(API.publishGNQFunction, "谢谢乙", "感恩刷新市", 0);
        answered(() -> pullDown(wall.findViewById(R.id.refreshLayout)));
        relayout(lv);
        until(() -> lv.getCount() == 2);
        assertEquals("谢谢乙", title(lv, 0));
    }

    @Test
    public void aLikeOnTheGratitudeWallAfterMorePagesShowsItsFirstPage() throws Exception {
        reader("感恩翻页市", MINE);
        for (int i = 0; i < 11; i++) {
            post(API.publishGNQFunction, "谢谢" + i, "感恩翻页市", 0);
        }
        GratitudeWallActivity wall = show(GratitudeWallActivity.class);
        ListView lv = rows(() -> wall.getWindow().getDecorView(), 10);
        // The second page brings the list to 11 rows before the like.
        pullUp(wall.findViewById(R.id.refreshLayout));
        until(() -> lv.getCount() == 11);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_zan).performClick();
        // A like made after the second page has loaded brings the list back to its first ten rows,
        // with the newest post, 谢谢10, on top showing one like.
        until(() -> lv.getCount() == 10);
        assertEquals("谢谢10", title(lv, 0));
        assertEquals("1", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_zan)).getText().toString());
    }

    @Test
    public void moreFundraisingRowsKeepTheBoardsListsWholeUntilTheyAreShown() throws Exception {
        reader("", MINE);
        String[] paths = {API.publishXQXWFunction, API.publishBZXWFunction};
        Class<?>[] boards = {ZCActivity.class, ZCBZActivity.class};
        // Index k pairs an asking fundraising path with ZCActivity and an offering path with
        // ZCBZActivity.
        for (int k = 0; k < 2; k++) {
            // these boards show every city: ten of the test's own make sure of a second page
            for (int i = 0; i < 10; i++) {
                post(paths[k], "众筹页" + i, "", 0);
            }
            Activity board = open(boards[k].asSubclass(Activity.class), 0);
            ListView lv = rows(() -> board.getWindow().getDecorView(), 10);
            // The extra post arrives after the first page is shown, and the pull-up then fetches
            // more.
            post(paths[k], "众筹页10", "", 0);
            answered(() -> pullUp(board.findViewById(R.id.refreshLayout)));
            relayout(lv);
            // The check is for more than ten rather than exactly eleven, because these boards may
            // also list other tests' rows.
            until(() -> lv.getCount() > 10);
        }
    }

    @Test
    public void aRefreshOfAnOfferTabKeepsItsListWholeUntilItsRowsAreShown() throws Exception {
        reader("帮找刷新市", MINE);
        post(API.publishBZSJFunction, "帮找甲", "帮找刷新市", 1);
        SJBMBZActivity board = show(SJBMBZActivity.class);
        ListView lv = tab(board, 0, 1);
        post(API.publishBZSJFunction, "帮找乙", "帮找刷新市", 1);
        // On a tab page, the list's parent is the view that receives the pull.
        answered(() -> pullDown((View) lv.getParent()));
        relayout(lv);
        until(() -> lv.getCount() == 2);
        assertEquals("帮找乙", title(lv, 0));
    }

    @Test
    public void leavingAnOfferBoardBeforeItsListComesKeepsTheAppRunning() throws Exception {
        reader("帮找离开市", MINE);
        // setup, pause, stop and destroy run back to back, so the list reply is handled only after
        // the board is gone.
        answered(() -> Robolectric.buildActivity(SJBMBZActivity.class).setup().pause().stop().destroy());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void likingOrSharingAndLeavingAnOfferBoardBeforeTheReplyKeepsTheAppRunning() throws Exception {
        reader("帮找点赞离开市", MINE);
        post(API.publishBZSJFunction, "帮找帽子", "帮找点赞离开市", 1);
        for (int button : new int[] {R.id.ll_zan, R.id.ll_zf}) {
            ActivityController<SJBMBZActivity> board;
            // The board is built while the server lock is held, so its list reply cannot be
            // answered during setup.
            synchronized (server) {
                board = Robolectric.buildActivity(SJBMBZActivity.class).setup();
            }
            ListView lv = tab(board.get(), 0, 1);
            // The click and the destroy share one answered block, so the like or share reply is
            // handled only after the board is destroyed; the loop repeats this for both buttons.
            answered(() -> {
                lv.getAdapter().getView(0, null, lv).findViewById(button).performClick();
                board.pause().stop().destroy();
            });
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void sharingToQQOnAPhoneWithoutItSaysSo() throws Exception {
        reader("分享市", MINE);
        post(API.publishBZSJFunction, "帮找伞", "分享市", 1);
        post(API.publishGNQFunction, "谢谢伞", "分享市", 0);
        post(API.publishXQPKFunction, "资助伞", "", 0);
        post(API.publishBZPKFunction, "援助伞", "", 0);
        // the phone has no QQ: starting it fails as on such a phone
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SJBMBZActivity offers = show(SJBMBZActivity.class);
        toQQ(tab(offers, 0, 1));
        GratitudeWallActivity wall = show(GratitudeWallActivity.class);
        toQQ(rows(() -> wall.getWindow().getDecorView(), 1));
        // The fundraising boards are opened with kind 2, matching the PK posts published above.
        toQQ(open(ZCActivity.class, 2).findViewById(R.id.lv));
        toQQ(open(ZCBZActivity.class, 2).findViewById(R.id.lv));
    }

    /** Shares the list's first row, once shown, to QQ. */
    private static void toQQ(ListView lv) {
        until(() -> lv.getCount() > 0);
        // The toast is reset, so the check sees only the toast from this share and not one from an
        // earlier board.
        ShadowToast.reset();
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_zf).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_qq).performClick();
        toast("未检测到安装有QQ");
    }
}
