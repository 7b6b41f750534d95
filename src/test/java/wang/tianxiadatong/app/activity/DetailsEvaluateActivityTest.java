/*
 * Checks the evaluation detail screen. An evaluation between two users is created through the
 * server, and replies are posted under it by setting parent_id to the evaluation's id. The screen
 * is then opened as one of the two users. The tests read the header fields and the reply rows, and
 * check the intents started by tapping avatars and the task row. They also cover a stop and
 * restart that must show a reply added meanwhile, and leaving before the data comes.
 */
package wang.tianxiadatong.app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.model.Other;

public class DetailsEvaluateActivityTest extends EvaluateTest {

    /**
     * Turns the view's CharSequence into a String so assertEquals can compare it with a literal.
     */
    private static String text(DetailsEvaluateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The token's user replies to the other under the evaluation. */
    private static void reply(String token, String other, JSONObject evaluation, String text) throws Exception {
        // The grade is fixed at 5, and parent_id set to the evaluation's id is what puts the reply
        // in the screen's reply list rather than making it a new evaluation.
        call(API.evaluationFunction, token, "task_log_id", evaluation.getString("task_log_id"), "to_user_id", profile(other).getString("id"),
                "evaluation", text, "grade", "5", "parent_id", evaluation.getString("id"));
    }

    private static Intent detail(JSONObject evaluation) throws Exception {
        return new Intent(RuntimeEnvironment.getApplication(), DetailsEvaluateActivity.class).putExtra("id", evaluation.getString("id"));
    }

    @Test
    public void showsTheEvaluationItsRepliesThePeopleAndTheTask() throws Exception {
        String a = user("13816000009"), b = user("13816000010");
        // b is given a name so the header check can tell it apart from the default, which the
        // other tests show to be the phone number.
        call(API.setUserInfoFunction, b, "name", "小王");
        // taken() gives the task log id, which both the evaluation and the reply below must carry
        // as task_log_id.
        String take = taken(a, b);
        JSONObject evaluation = evaluate(b, take, a, "很热心", 4);
        call(API.evaluationFunction, a, "task_log_id", take, "to_user_id", profile(b).getString("id"),
                "evaluation", "不客气", "grade", "5", "parent_id", evaluation.getString("id"));
        use(a);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsEvaluateActivity.class).putExtra("id", evaluation.getString("id"));
        DetailsEvaluateActivity activity = show(DetailsEvaluateActivity.class, intent);
        ListView replies = activity.findViewById(R.id.lv);
        // Waits until the single reply row is laid out before any field is read.
        until(() -> replies.getChildCount() == 1);
        assertEquals("小王", text(activity, R.id.tv_name));
        assertEquals("很热心", text(activity, R.id.tv_content));
        assertEquals(4, (int) ((SimpleRatingBar) activity.findViewById(R.id.ratingbar)).getRating());
        assertEquals("捡到钱包", text(activity, R.id.tv_order_title));
        assertEquals("不客气", ((TextView) replies.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        // The header avatar opens b, who wrote the evaluation.
        activity.findViewById(R.id.iv_avatar).performClick();
        assertEquals(profile(b).getString("id"), ((Other) nextStarted().getSerializableExtra("other")).id);
        // The reply row's avatar opens a, who wrote that reply, not the evaluation's author.
        replies.getChildAt(0).findViewById(R.id.iv_avatar).performClick();
        assertEquals(profile(a).getString("id"), ((Other) nextStarted().getSerializableExtra("other")).id);
        activity.findViewById(R.id.ll_order).performClick();
        Intent task = nextStarted();
        assertEquals(DetailsXQActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(evaluation.getString("task_id"), task.getStringExtra("id"));
        // Type 0 is the same type DetailsXQActivityTest passes when it opens a request published
        // with publishXQSJFunction.
        assertEquals(0, task.getIntExtra("type", -1));
    }

    @Test
    public void aRepliersAvatarOpensThatReplier() throws Exception {
        String a = user("13821000021"), b = user("13821000022");
        JSONObject evaluation = evaluate(b, taken(a, b), a, "很热心", 4);
        reply(a, b, evaluation, "不客气");
        reply(b, a, evaluation, "下次再找你");
        use(a);
        DetailsEvaluateActivity activity = show(DetailsEvaluateActivity.class, detail(evaluation));
        ListView replies = activity.findViewById(R.id.lv);
        // Row 0 is a's reply and row 1 is b's. Tapping row 0 must open a, so each row opens its
        // own writer.
        until(() -> replies.getChildCount() == 2);
        replies.getChildAt(0).findViewById(R.id.iv_avatar).performClick();
        assertEquals(profile(a).getString("id"), ((Other) nextStarted().getSerializableExtra("other")).id);
    }

    @Test
    public void aReturnKeepsTheRepliesWholeUntilTheyAreShown() throws Exception {
        String a = user("13821000023"), b = user("13821000024");
        JSONObject evaluation = evaluate(b, taken(a, b), a, "很热心", 4);
        reply(a, b, evaluation, "不客气");
        use(a);
        ActivityController<DetailsEvaluateActivity> controller;
        // Building the screen inside the server lock holds the server's answers back until setup
        // has finished, as shown() in DetailsPKActivityTest describes.
        synchronized (server) {
            controller = Robolectric.buildActivity(DetailsEvaluateActivity.class, detail(evaluation)).setup();
        }
        ListView replies = controller.get().findViewById(R.id.lv);
        until(() -> replies.getChildCount() == 1);
        // The second reply is added while the screen still shows only the first, so only a reload
        // on return can bring it in.
        reply(b, a, evaluation, "下次再找你");
        controller.pause().stop();
        answered(() -> controller.restart().resume());
        // The list is laid out again before its children are counted, because a ListView's child
        // count covers only rows that have been laid out.
        relayout(replies);
        until(() -> replies.getChildCount() == 2);
    }

    @Test
    public void leavingBeforeTheEvaluationComesKeepsTheAppRunning() throws Exception {
        String a = user("13821000025"), b = user("13821000026");
        JSONObject evaluation = evaluate(b, taken(a, b), a, "很热心", 4);
        use(a);
        Intent intent = detail(evaluation);
        // The screen is left before its answer arrives; idling the looper then delivers the
        // answer, and the test passes if nothing throws.
        answered(() -> Robolectric.buildActivity(DetailsEvaluateActivity.class, intent).setup().pause().stop().destroy());
        shadowOf(getMainLooper()).idle();
    }
}
