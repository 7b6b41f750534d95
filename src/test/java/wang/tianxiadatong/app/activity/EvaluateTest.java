package wang.tianxiadatong.app.activity;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.fragment.EvaluateFragment;

/** What the tests of the evaluation screens share: a taken task, evaluations, the tabs of mine. */
public abstract class EvaluateTest extends TaskTest {

    /** The poster publishes a pickup task ("捡到钱包"), the taker takes it and the poster confirms it; gives the take's task_log_id. */
    protected static String taken(String poster, String taker) throws Exception {
        String task = publish(API.publishXQSJFunction, poster, "title", "捡到钱包");
        call(API.acceptXQSJFunction, taker, "task_id", task);
        String take = call(API.getXQSJDetailsFunction, poster, "task_id", task).getJSONObject("data")
                .getJSONArray("get_task").getJSONObject(0).getString("task_log_id");
        call(API.sureXQSJOrderFunction, poster, "task_log_id", take);
        return take;
    }

    /** The token's user evaluates the other side of the take; gives the evaluation as the server lists it. */
    protected static JSONObject evaluate(String token, String take, String other, String text, int grade) throws Exception {
        call(API.evaluationFunction, token, "task_log_id", take, "to_user_id", profile(other).getString("id"),
                "evaluation", text, "grade", String.valueOf(grade), "parent_id", "");
        return call(API.getEvaluateForOtherFunction, token).getJSONArray("data").getJSONObject(0);
    }

    /** The list of MyEvaluateActivity's tab: 0 the evaluations of me, 1 those I wrote. */
    protected static ListView tab(MyEvaluateActivity activity, int position) {
        return until(() -> {
            List<Fragment> tabs = new ArrayList<>();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof EvaluateFragment && fragment.getView() != null) {
                    tabs.add(fragment);
                }
            }
            return tabs.size() > position ? (ListView) tabs.get(position).getView().findViewById(R.id.lv) : null;
        });
    }
}
