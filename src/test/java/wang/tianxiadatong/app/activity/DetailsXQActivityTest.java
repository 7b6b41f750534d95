/*
 * Exercises the request detail screen for lost-and-found and missing-person tasks. A poster
 * publishes through the API, and the task is then opened by another user or by the poster. The
 * tests follow taking, both refusal cases, collecting, and the screens and dialogs the detail
 * leads to. opened() waits for the title so every check runs against loaded details. take() taps
 * the button, returns the confirm prompt and accepts it. Server state is then read back over the
 * API and compared with what the screen showed.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.wildfirechat.model.Conversation;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.model.Other;

public class DetailsXQActivityTest extends TaskTest {

    /**
     * Type 0 is used for tasks published with publishXQSJFunction; the missing-person test opens
     * its task with type 1.
     */
    private static DetailsXQActivity opened(String task) {
        DetailsXQActivity activity = show(DetailsXQActivity.class, detail(DetailsXQActivity.class, task, 0));
        TextView title = activity.findViewById(R.id.tv_title);
        until(() -> title.getText().length() > 0);
        return activity;
    }

    private static String take(DetailsXQActivity activity) {
        activity.findViewById(R.id.ll_btn).performClick();
        // The question is read before it is answered so callers can assert its text.
        String question = asked();
        answer(true);
        return question;
    }

    @Test
    public void takingARequestGreysItsButton() throws Exception {
        String a = user("13810000001"), b = user("13810000002");
        String task = publish(API.publishXQSJFunction, a, "title", "捡到钱包", "content", "黑色钱包", "commission", "50");
        use(b);
        DetailsXQActivity activity = opened(task);
        TextView button = activity.findViewById(R.id.tv_btn);
        assertEquals("接单", button.getText().toString());
        assertEquals("50 元", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());
        // The confirm prompt asks the taker to contact the poster first; its exact text is what
        // take() returns.
        assertEquals("接单前务必请与对方先联系核对物件是否一致后，再接单？", take(activity));
        until(() -> button.getText().toString().equals("已接取"));
        // The server's first taker record must carry b's name, which shows the take reached the
        // server and did not only change the button label.
        assertEquals(profile(b).getString("name"),
                call(API.getXQSJDetailsFunction, a, "task_id", task).getJSONObject("data").getJSONArray("get_task").getJSONObject(0).getString("user_name"));
    }

    @Test
    public void ownTaskIsRefused() throws Exception {
        String a = user("13810000003");
        String task = publish(API.publishXQSJFunction, a, "title", "捡到钥匙");
        use(a);
        DetailsXQActivity activity = opened(task);
        // Taking one's own task still shows the confirm prompt; the refusal arrives as a toast,
        // and the button keeps its original label.
        take(activity);
        toast("不能接取自己发布的任务");
        assertEquals("接单", ((TextView) activity.findViewById(R.id.tv_btn)).getText().toString());
    }

    @Test
    public void aTakenTaskIsRefused() throws Exception {
        String a = user("13810000004"), b = user("13810000005"), c = user("13810000006");
        String task = publish(API.publishXQSJFunction, a, "title", "捡到手机");
        // b takes the task directly over the API, so c meets an already-taken task when it opens
        // the screen.
        call(API.acceptXQSJFunction, b, "task_id", task);
        use(c);
        take(opened(task));
        toast("该任务已被接取");
    }

    @Test
    public void collectingFillsTheHeart() throws Exception {
        String a = user("13810000007"), b = user("13810000008");
        String task = publish(API.publishXQSJFunction, a, "title", "捡到证件");
        use(b);
        DetailsXQActivity activity = opened(task);
        ImageView heart = activity.findViewById(R.id.iv_collect);
        TextView label = activity.findViewById(R.id.tv_collect);
        // getCreatedFromResId tells which mipmap the heart was built from: detail_col before
        // collecting and detail_col_act after.
        assertEquals(R.mipmap.detail_col, shadowOf(heart.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.ll_collect).performClick();
        until(() -> label.getText().toString().equals("已收藏"));
        assertEquals(R.mipmap.detail_col_act, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // Reopening the task shows the collected state came from the server, not from the first
        // screen's memory.
        DetailsXQActivity again = opened(task);
        assertEquals("已收藏", ((TextView) again.findViewById(R.id.tv_collect)).getText().toString());
        again.findViewById(R.id.ll_collect).performClick();
        until(() -> ((TextView) again.findViewById(R.id.tv_collect)).getText().toString().equals("收藏"));
        // Once uncollected, the server reports is_collection as 2; DetailsXWActivityTest shows a
        // collected task reads 1.
        assertEquals(2, call(API.getXQSJDetailsFunction, b, "task_id", task).getJSONObject("data").getInt("is_collection"));
    }

    @Test
    public void theDetailLeadsToThePosterThePicturesAndTheWays() throws Exception {
        String a = user("13810000009"), b = user("13810000010");
        JSONObject poster = profile(a);
        String task = publish(API.publishXQXSFunction, a, "title", "寻找老人", "phone", "13810000009",
                "imgs", "http://127.0.0.1/1.jpg,http://127.0.0.1/2.jpg");
        use(b);
        DetailsXQActivity activity = show(DetailsXQActivity.class, detail(DetailsXQActivity.class, task, 1));
        RecyclerView pictures = activity.findViewById(R.id.rv);
        // Two picture rows match the two comma-separated URLs sent in imgs.
        until(() -> pictures.getChildCount() == 2);
        // getNextStartedActivity takes the started intents in order, so each click is checked
        // right after it.
        ShadowActivity screen = shadowOf(activity);

        activity.findViewById(R.id.iv_avatar).performClick();
        assertEquals(poster.getString("name"), ((Other) screen.getNextStartedActivity().getSerializableExtra("other")).name);
        activity.findViewById(R.id.ll_message).performClick();
        // The message button opens a chat whose target is the poster's user id.
        assertEquals(poster.getString("id"), ((Conversation) screen.getNextStartedActivity().getSerializableExtra("conversation")).target);
        activity.findViewById(R.id.ll_jb).performClick();
        assertEquals(poster.getString("id"), screen.getNextStartedActivity().getStringExtra("id"));
        pictures.getChildAt(1).findViewById(R.id.iv).performClick();
        Intent images = screen.getNextStartedActivity();
        // Tapping the second picture passes index 1 together with the whole image list.
        assertEquals(1, images.getIntExtra("index", 0));
        assertEquals("http://127.0.0.1/2.jpg", images.getStringArrayListExtra("images").get(1));

        activity.findViewById(R.id.ll_phone).performClick();
        // Calling needs a yes to the confirm dialog before the dial intent, with tel: and the
        // published phone, is started.
        answer(true);
        assertEquals("tel:13810000009", screen.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.ll_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = call(API.getXQXRDetailsFunction, b, "task_id", task).getJSONObject("data").getString("share_url");
        // The copied text wraps the server's share_url between a fixed prefix and a fixed suffix.
        assertEquals("链接：" + link + "\n --分享自天下大同App", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.ll_map).performClick();
        // No map app is installed in the test environment, so confirming the map prompt ends in a
        // toast instead of a started intent.
        answer(true);
        toast("未检测到安装有地图软件");
    }
}
