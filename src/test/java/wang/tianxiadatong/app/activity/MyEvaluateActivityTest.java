/*
 * Tests the two tabs of the user's evaluations. Tab 0 holds evaluations of the user and allows
 * replies; tab 1 holds those the user wrote and allows deleting one. Takes and evaluations are set
 * up over the API with EvaluateTest's helpers, then the user is signed in and the screen is
 * opened. Two tests cover a pull after a new evaluation and leaving the screen before a deletion
 * is answered.
 */
package wang.tianxiadatong.app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

public class MyEvaluateActivityTest extends EvaluateTest {

    @Test
    public void repliesToAnEvaluationOfMe() throws Exception {
        String a = user("13816000001"), b = user("13816000002");
        // B evaluates A after a take, and the evaluation is kept so its replies can be read from
        // the server later.
        JSONObject evaluation = evaluate(b, taken(a, b), a, "很热心", 5);
        use(a);
        MyEvaluateActivity activity = show(MyEvaluateActivity.class);
        ListView ofMe = tab(activity, 0);
        // Counting laid-out child views ensures the row is on screen before its buttons are
        // tapped.
        until(() -> ofMe.getChildCount() == 1);
        assertEquals("很热心", ((TextView) ofMe.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        ofMe.getChildAt(0).findViewById(R.id.ll_hf).performClick();
        Intent intent = nextStarted();
        assertEquals(ReplyActivity.class.getName(), intent.getComponent().getClassName());
        ReplyActivity reply = show(ReplyActivity.class, intent);
        ((EditText) reply.findViewById(R.id.et_content)).setText("谢谢你");
        reply.findViewById(R.id.ll_btn).performClick();
        until(reply::isFinishing);
        JSONObject answer = call(API.getEvaluateDetailsFunction, b, "evaluation_id", evaluation.getString("id"))
                .getJSONObject("data").getJSONArray("reply").getJSONObject(0);
        assertEquals("谢谢你", answer.getString("evaluation"));
        // The reply is addressed back to the user who wrote the evaluation.
        assertEquals(profile(b).getString("id"), answer.getString("to_user_id"));
    }

    @Test
    public void deletesMyEvaluation() throws Exception {
        String a = user("13816000003"), b = user("13816000004");
        evaluate(a, taken(a, b), b, "准时送回", 4);
        use(a);
        MyEvaluateActivity activity = show(MyEvaluateActivity.class);
        ListView mine = tab(activity, 1);
        until(() -> mine.getChildCount() == 1);
        mine.getChildAt(0).findViewById(R.id.ll_sc).performClick();
        assertEquals("您确认删除此评价？", asked());
        answer(true);
        // The empty view is looked up from the list's grandparent.
        View nodata = ((View) mine.getParent().getParent()).findViewById(R.id.ll_nodata);
        until(() -> nodata.getVisibility() == View.VISIBLE);
        // The deletion also reaches the server, so A now has no written evaluations.
        assertEquals(0, call(API.getEvaluateForOtherFunction, a).getJSONArray("data").length());
    }

    @Test
    public void aPullKeepsTheEvaluationsWholeUntilTheirRowsAreShown() throws Exception {
        String a = user("13825000008"), b = user("13825000009");
        evaluate(b, taken(a, b), a, "很热心", 5);
        use(a);
        MyEvaluateActivity activity = show(MyEvaluateActivity.class);
        ListView ofMe = tab(activity, 0);
        until(() -> ofMe.getChildCount() == 1);
        // A second take and evaluation are made on the server while the list already shows one
        // row.
        evaluate(b, taken(a, b), a, "又帮了我", 5);
        answered(() -> pullDown((View) ofMe.getParent()));
        relayout(ofMe);
        // After the pull and a layout pass, the list must hold both evaluations.
        until(() -> ofMe.getCount() == 2);
    }

    @Test
    public void leavingBeforeTheDeletionIsAnsweredKeepsTheAppRunning() throws Exception {
        String a = user("13825000010"), b = user("13825000011");
        evaluate(a, taken(a, b), b, "准时送回", 4);
        use(a);
        ActivityController<MyEvaluateActivity> controller;
        // Setup runs under server's monitor, so server code that takes the same monitor waits
        // until setup returns.
        synchronized (server) {
            controller = Robolectric.buildActivity(MyEvaluateActivity.class).setup();
        }
        ListView mine = tab(controller.get(), 1);
        until(() -> mine.getChildCount() == 1);
        mine.getChildAt(0).findViewById(R.id.ll_sc).performClick();
        // Confirming the deletion and destroying the screen in one step means the reply to the
        // deletion can only arrive after the screen is gone; the looper idle below then runs it.
        answered(() -> {
            answer(true);
            controller.pause().stop().destroy();
        });
        shadowOf(getMainLooper()).idle();
    }
}
