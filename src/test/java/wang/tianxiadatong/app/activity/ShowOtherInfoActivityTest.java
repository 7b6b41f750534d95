/*
 * Robolectric tests for the page that shows another user, the poster, as opened by a different
 * user: the name, a tab of the tasks they published and a tab of the evaluations they received.
 * Each test builds its data over HTTP as two users, makes the second the app's user, and opens
 * ShowOtherInfoActivity with an Other extra holding the poster's id and name. The tab helper waits
 * for each fragment's list before it is read. Later tests publish or evaluate again after the
 * first row shows, pull to refresh and expect the list to grow to two. The last test destroys the
 * screen before the lists arrive.
 */
package wang.tianxiadatong.app.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.fragment.OtherEvaluateFragment;
import wang.tianxiadatong.app.fragment.OtherPublishFragment;
import wang.tianxiadatong.app.model.Other;

public class ShowOtherInfoActivityTest extends TaskTest {

    /**
     * Scans the activity's fragments for one of the given type whose view is already built and
     * gives that view's list. It returns null while no such fragment has a view, so the wait goes
     * on until the tab has been created.
     */
    private static ListView tab(ShowOtherInfoActivity activity, Class<? extends Fragment> type) {
        return until(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    return (ListView) fragment.getView().findViewById(R.id.lv);
                }
            }
            return null;
        });
    }

    @Test
    public void showsThePosterAndTheEvaluationsTheyReceived() throws Exception {
        String a = user("13810000021"), b = user("13810000022");
        call(API.setUserInfoFunction, a, "name", "小李");
        String task = publish(API.publishXQSJFunction, a, "title", "捡到宠物");
        call(API.acceptXQSJFunction, b, "task_id", task);
        // The poster reads the task's details to get the taker's task_log_id, which both
        // confirming the order and evaluating it need. Entry 0 is b, the only taker.
        JSONObject take = call(API.getXQSJDetailsFunction, a, "task_id", task).getJSONObject("data").getJSONArray("get_task").getJSONObject(0);
        call(API.sureXQSJOrderFunction, a, "task_log_id", take.getString("task_log_id"));
        Other other = new Other();
        other.id = profile(a).getString("id");
        other.name = "小李";
        call(API.evaluationFunction, b, "task_log_id", take.getString("task_log_id"), "to_user_id", other.id,
                "evaluation", "很热心", "grade", "5", "parent_id", "");

        // The page is opened as the taker b, so it shows a's page as seen by someone else.
        use(b);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowOtherInfoActivity.class).putExtra("other", other);
        ShowOtherInfoActivity activity = show(ShowOtherInfoActivity.class, intent);
        assertEquals("小李", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        ListView published = tab(activity, OtherPublishFragment.class), evaluations = tab(activity, OtherEvaluateFragment.class);
        // The published tab is checked through its adapter count, and the evaluations tab through
        // its laid-out child rows. Both must reach one before any row is read.
        until(() -> published.getAdapter().getCount() == 1 && evaluations.getChildCount() == 1);
        // getView with a null convertView builds a new row straight from the adapter instead of
        // reading a child that has been laid out.
        assertEquals("捡到宠物", ((TextView) published.getAdapter().getView(0, null, published).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("很热心", ((TextView) evaluations.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // Clicking position 0 of the published list should start the detail screen of that task,
        // with the task id in the "id" extra.
        published.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsXQActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(task, detail.getStringExtra("id"));
    }

    /** The poster's page, as the token's user opens it. */
    private static Intent page(String poster) throws Exception {
        Other other = new Other();
        other.id = profile(poster).getString("id");
        other.name = "小李";
        return new Intent(RuntimeEnvironment.getApplication(), ShowOtherInfoActivity.class).putExtra("other", other);
    }

    @Test
    public void aPullKeepsThePublishedListWholeUntilItsRowsAreShown() throws Exception {
        String a = user("13825000002"), b = user("13825000003");
        publish(API.publishXQSJFunction, a, "title", "捡到宠物");
        use(b);
        ShowOtherInfoActivity activity = show(ShowOtherInfoActivity.class, page(a));
        ListView published = tab(activity, OtherPublishFragment.class);
        until(() -> published.getChildCount() == 1);
        // The second task is published only after the first row is on screen, so only the pull can
        // bring it in.
        publish(API.publishXQSJFunction, a, "title", "捡到雨伞");
        answered(() -> pullDown((View) published.getParent()));
        // The list is laid out again after the pull, and its count must then reach two: the old
        // row plus the new one.
        relayout(published);
        until(() -> published.getCount() == 2);
    }

    @Test
    public void aPullKeepsTheEvaluationsWholeUntilTheirRowsAreShown() throws Exception {
        String a = user("13825000004"), b = user("13825000005");
        EvaluateTest.evaluate(b, EvaluateTest.taken(a, b), a, "很热心", 5);
        use(b);
        ShowOtherInfoActivity activity = show(ShowOtherInfoActivity.class, page(a));
        ListView evaluations = tab(activity, OtherEvaluateFragment.class);
        until(() -> evaluations.getChildCount() == 1);
        // A second evaluation on a new taken task is added after the first row shows. The pull
        // below must then bring the list to two entries.
        EvaluateTest.evaluate(b, EvaluateTest.taken(a, b), a, "又帮了我", 5);
        answered(() -> pullDown((View) evaluations.getParent()));
        relayout(evaluations);
        until(() -> evaluations.getCount() == 2);
    }

    @Test
    public void leavingBeforeThePostersListsComeKeepsTheAppRunning() throws Exception {
        String a = user("13825000006");
        use(user("13825000007"));
        Intent intent = page(a);
        // The screen is created and destroyed within one step, before the poster's lists can
        // arrive. Idling the main looper afterwards runs whatever callbacks are still queued, and
        // the test passes if none of them throws.
        answered(() -> Robolectric.buildActivity(ShowOtherInfoActivity.class, intent).setup().pause().stop().destroy());
        shadowOf(getMainLooper()).idle();
    }
}
