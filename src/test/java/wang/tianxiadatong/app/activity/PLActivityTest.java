/*
 * Drives the comment screen of one errand against the test server. open() registers a poster,
 * publishes an errand, switches the app to a second user and starts PLActivity on that errand.
 * Each test then acts through the screen's views and checks the server's side with call. Rows are
 * built fresh from the list adapter every time they are read, so the conditions handed to until
 * see current data. The list shows the newest comment first, so the poster's comment, posted
 * before the second user's, lands in row 1.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.model.Other;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class PLActivityTest extends TaskTest {
    /**
     * Counts the phone numbers used so far. It is static, so it keeps growing across every open()
     * in this class and each test gets two new accounts: the first open() uses 13812000010 and
     * 13812000011, the next 13812000012 and 13812000013.
     */
    private static int phones;
    /**
     * Set by open() and read by the tests to act as the poster and to query the errand's comments.
     */
    private String posterToken, posterId, tid;

    /** A poster publishes an errand; a second user, logged in, opens its comments as the boards do. */
    private PLActivity open() throws Exception {
        posterToken = user("138120000" + (10 + phones++));
        posterId = profile(posterToken).getString("id");
        // The errand id returned by publish becomes the screen's tid extra and the key for every
        // server query below.
        tid = publish(API.publishXQQRFunction, posterToken, "title", "帮忙取快递", "commission", "5");
        // From here the app is signed in as the second user, so what the screen sends comes from
        // that user, while posterToken stays the poster's.
        use(user("138120000" + (10 + phones++)));
        // zanNumber 0 and isZan false start the errand's like counter at zero, which the last test
        // relies on when it expects "1" after one tap. lz_id names the poster whose row the first
        // test expects to end with the 楼主 marker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PLActivity.class).putExtra("type", "3").putExtra("tid", tid)
                .putExtra("isZan", false).putExtra("shareUrl", "http://share/" + tid).putExtra("zanNumber", 0)
                .putExtra("title", "帮忙取快递").putExtra("content", "").putExtra("lz_id", posterId);
        return show(PLActivity.class, intent);
    }

    /** Opens the reply box with the view's tap, types the text and sends it. */
    private static void write(View tap, String text) {
        // The tap must open a dialog, because getLatestDialog then fetches that reply box for its
        // et field and ll_send button.
        tap.performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.et)).setText(text);
        box.findViewById(R.id.ll_send).performClick();
    }

    private static View row(ListView lv, int position) {
        // Passing null as the recycled view makes the adapter build a new row, so each call
        // reflects the adapter's data at that moment rather than a stale view.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void commentsAndRepliesShowWithThePosterMarked() throws Exception {
        PLActivity activity = open();
        ListView lv = activity.findViewById(R.id.lv);
        assertEquals("帮忙取快递", ((TextView) activity.findViewById(R.id.tv_task)).getText().toString());
        // The poster comments first through the server with the same type "3". After the second
        // user's comment, row 0 holds that comment and row 1 the poster's.
        call(API.addPLFunction, posterToken, "type", "3", "tid", tid, "content", "谢谢大家");
        write(activity.findViewById(R.id.ll_pl), "我可以帮忙");
        until(() -> lv.getAdapter().getCount() == 2);
        assertEquals("我可以帮忙", text(row(lv, 0), R.id.tv_content));
        assertTrue(text(row(lv, 1), R.id.tv_name).endsWith("（楼主）"));

        // Replying from row 1 targets the poster's comment, so that row's tv_number should then
        // count one reply.
        write(row(lv, 1).findViewById(R.id.ll_info), "不客气");
        until(() -> text(row(lv, 1), R.id.tv_number).equals("1"));
        // ll_number opens the reply list lv_reply inside ll_replies, which must become visible.
        row(lv, 1).findViewById(R.id.ll_number).performClick();
        ListView replies = activity.findViewById(R.id.lv_reply);
        until(() -> replies.getAdapter().getCount() == 1);
        assertEquals("不客气", text(row(replies, 0), R.id.tv_content));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_replies).getVisibility());
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        PLActivity activity = open();
        // A whitespace-only comment is refused with a toast before anything is sent, so the server
        // still lists zero comments for the errand.
        write(activity.findViewById(R.id.ll_pl), "  ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, call(API.getPLFunction, posterToken, "tid", tid).getJSONArray("data").length());
    }

    @Test
    public void onlyMyOwnCommentCanBeDeleted() throws Exception {
        PLActivity activity = open();
        ListView lv = activity.findViewById(R.id.lv);
        // Posted without a type, unlike in the first test; the returned data carries the comment
        // id that is used at the end.
        JSONObject theirs = call(API.addPLFunction, posterToken, "tid", tid, "content", "楼主的话").getJSONObject("data");
        write(activity.findViewById(R.id.ll_pl), "我的话");
        until(() -> lv.getAdapter().getCount() == 2);
        // Row 1 is the poster's comment, so its delete control is hidden, while row 0, the second
        // user's own comment, keeps it.
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.tv_del).getVisibility());
        row(lv, 0).findViewById(R.id.tv_del).performClick();
        // answer(true) answers yes to the prompt that the delete tap brings up.
        answer(true);
        until(() -> lv.getAdapter().getCount() == 1);
        assertEquals("楼主的话", text(row(lv, 0), R.id.tv_content));
        // The token the app now holds belongs to the second user. The server is therefore asked to
        // delete the poster's comment as someone else, and it refuses with this message.
        String token = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getToken();
        assertEquals("只能删除自己的评论", call(API.delPLFunction, token, "id", theirs.getString("id")).getString("message"));
    }

    @Test
    public void likingACommentTwiceCountsOnce() throws Exception {
        PLActivity activity = open();
        ListView lv = activity.findViewById(R.id.lv);
        write(activity.findViewById(R.id.ll_pl), "有人吗");
        until(() -> lv.getAdapter().getCount() == 1);
        row(lv, 0).findViewById(R.id.ll_zan).performClick();
        until(() -> text(row(lv, 0), R.id.tv_zan).equals("1"));
        String token = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getToken();
        // Liking the same comment again straight through the server leaves its zan at 1, so a
        // repeated like counts once; a further tap in the screen then shows 0.
        call(API.plLikeFunction, token, "id", ((wang.tianxiadatong.app.model.PL) lv.getAdapter().getItem(0)).id);
        assertEquals(1, call(API.getPLFunction, token, "tid", tid).getJSONArray("data").getJSONObject(0).getInt("zan"));
        row(lv, 0).findViewById(R.id.ll_zan).performClick();
        until(() -> text(row(lv, 0), R.id.tv_zan).equals("0"));
    }

    @Test
    public void taskIsLikedAndSharedAndAvatarOpensTheCommenter() throws Exception {
        PLActivity activity = open();
        activity.findViewById(R.id.ll_zan).performClick();
        until(() -> ((TextView) activity.findViewById(R.id.tv_zan)).getText().toString().equals("1"));
        // Sharing opens a dialog whose ll_copy puts fixed-format text on the clipboard: 链接： plus
        // the shareUrl extra plus the app's signature line.
        activity.findViewById(R.id.ll_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("链接：http://share/" + tid + "\n --分享自天下大同App", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Exceptions from call are rethrown as AssertionError, so a failed request fails the test
        // from inside the condition. The server's zf_number for the errand must reach 1 after the
        // copy.
        until(() -> {
            try {
                return call(API.getXQQRDetailsFunction, posterToken, "task_id", tid).getJSONObject("data").getInt("zf_number") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The earlier tap on the screen's ll_zan is what makes the errand's zan read 1 here.
        assertEquals(1, call(API.getXQQRDetailsFunction, posterToken, "task_id", tid).getJSONObject("data").getInt("zan"));

        ListView lv = activity.findViewById(R.id.lv);
        call(API.addPLFunction, posterToken, "tid", tid, "content", "你好");
        write(activity.findViewById(R.id.ll_pl), "在");
        until(() -> lv.getAdapter().getCount() == 2);
        // Row 1 is the poster's 你好, and its avatar must start a screen whose other extra carries
        // the poster's id.
        row(lv, 1).findViewById(R.id.ll_avatar).performClick();
        Other other = (Other) shadowOf(activity).getNextStartedActivity().getSerializableExtra("other");
        assertEquals(posterId, other.id);
    }
}
