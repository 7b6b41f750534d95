/*
 * Tests the screen that edits an evaluation already given. The first test reaches it as a user
 * would, from the second tab of MyEvaluateActivity; it checks that the text and stars are filled
 * in, saves new ones and reads them back through the API. The second builds the intent by hand
 * with id, content and star extras; it checks that blank text is refused with a toast and the
 * stored text stays as it was.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

public class ChangeCommentActivityTest extends EvaluateTest {

    @Test
    public void changesTheStarsAndTheText() throws Exception {
        String a = user("13816000005"), b = user("13816000006");
        // An evaluation with the text 还行 and 3 stars is stored before any screen opens, so the
        // edit screen must show exactly these values.
        evaluate(a, taken(a, b), b, "还行", 3);
        use(a);
        MyEvaluateActivity list = show(MyEvaluateActivity.class);
        ListView mine = tab(list, 1);
        until(() -> mine.getChildCount() == 1);
        mine.getChildAt(0).findViewById(R.id.ll_xg).performClick();
        Intent intent = nextStarted();
        ChangeCommentActivity activity = show(ChangeCommentActivity.class, intent);
        EditText content = activity.findViewById(R.id.et_content);
        SimpleRatingBar stars = activity.findViewById(R.id.ratingbar);
        assertEquals("还行", content.getText().toString());
        // getRating gives a float, which is cast so that it compares with the int 3.
        assertEquals(3, (int) stars.getRating());
        content.setText("非常好");
        stars.setRating(5);
        activity.findViewById(R.id.ll_btn).performClick();
        until(activity::isFinishing);
        // Index 0 is the only evaluation user a has given, so it is the one just changed.
        JSONObject changed = call(API.getEvaluateForOtherFunction, a).getJSONArray("data").getJSONObject(0);
        assertEquals("非常好", changed.getString("evaluation"));
        assertEquals(5, changed.getInt("grade"));
    }

    @Test
    public void anEmptyEvaluationIsRefused() throws Exception {
        String a = user("13816000007"), b = user("13816000008");
        JSONObject evaluation = evaluate(a, taken(a, b), b, "还行", 3);
        use(a);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeCommentActivity.class)
                .putExtra("id", evaluation.getString("id")).putExtra("content", "还行").putExtra("star", 3);
        ChangeCommentActivity activity = show(ChangeCommentActivity.class, intent);
        ((EditText) activity.findViewById(R.id.et_content)).setText("  ");
        activity.findViewById(R.id.ll_btn).performClick();
        toast("请填写评论后重试");
        // The refused save must leave the stored text unchanged.
        assertEquals("还行", call(API.getEvaluateForOtherFunction, a).getJSONArray("data").getJSONObject(0).getString("evaluation"));
    }
}
