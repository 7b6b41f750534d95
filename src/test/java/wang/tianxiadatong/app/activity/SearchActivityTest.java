/*
 * Searches tasks by keyword as a second user. The poster publishes tasks through the API, a word
 * is typed into et_content, ll_search is tapped, and the results in lv hold MyCollection items.
 * The tests check which titles match, what tapping a result opens, how an errand's commission
 * shows, and that a repeated search shows the new rows.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.model.MyCollection;

public class SearchActivityTest extends TaskTest {

    @Test
    public void aWordFindsTheTaskWhoseTitleHoldsIt() throws Exception {
        String poster = user("13817000011");
        use(user("13817000012"));
        // Only this title contains 苹果, so it must be the single result and the banana errand must
        // not appear.
        String apple = publish(API.publishBZBRFunction, poster, "title", "帮忙买苹果");
        publish(API.publishXQQRFunction, poster, "title", "帮忙买香蕉", "commission", "3");
        SearchActivity activity = show(SearchActivity.class);
        ((EditText) activity.findViewById(R.id.et_content)).setText("苹果");
        activity.findViewById(R.id.ll_search).performClick();
        ListView lv = activity.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 1);
        assertEquals("帮忙买苹果", ((MyCollection) lv.getAdapter().getItem(0)).title);
        // Tapping the first result opens DetailsBZActivity with the task's id, and type 2 for a
        // task published through publishBZBRFunction.
        lv.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsBZActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(apple, detail.getStringExtra("id"));
        assertEquals(2, detail.getIntExtra("type", -1));
    }

    @Test
    public void anEmptyWordIsRefused() {
        SearchActivity activity = show(SearchActivity.class);
        ((EditText) activity.findViewById(R.id.et_content)).setText("  ");
        activity.findViewById(R.id.ll_search).performClick();
        toast("请输入关键词");
        // The blank word is refused with a toast and nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFoundErrandShowsItsCommission() throws Exception {
        String poster = user("13823000005");
        use(user("13823000006"));
        publish(API.publishXQQRFunction, poster, "title", "帮忙买西瓜", "commission", "4");
        SearchActivity activity = show(SearchActivity.class);
        ((EditText) activity.findViewById(R.id.et_content)).setText("西瓜");
        activity.findViewById(R.id.ll_search).performClick();
        ListView lv = activity.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 1);
        TextView money = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_money);
        // A commission of "4" shows as 4元 in the row's tv_money.
        assertEquals("4元", money.getText().toString());
    }

    @Test
    public void aNewSearchKeepsTheListWholeUntilItsRowsAreShown() throws Exception {
        String poster = user("13823000007");
        use(user("13823000008"));
        publish(API.publishBZBRFunction, poster, "title", "帮忙买葡萄");
        SearchActivity activity = show(SearchActivity.class);
        ((EditText) activity.findViewById(R.id.et_content)).setText("葡萄");
        activity.findViewById(R.id.ll_search).performClick();
        ListView lv = activity.findViewById(R.id.lv);
        // lv.getCount is the ListView's own count, which follows the adapter only once the list
        // takes in the change. For that reason the second search is followed by relayout before
        // waiting for two rows.
        until(() -> lv.getCount() == 1);
        publish(API.publishBZBRFunction, poster, "title", "帮忙摘葡萄");
        answered(() -> activity.findViewById(R.id.ll_search).performClick());
        relayout(lv);
        until(() -> lv.getCount() == 2);
        // The newer 摘葡萄 task comes first in the refreshed list.
        assertEquals("帮忙摘葡萄", ((MyCollection) lv.getAdapter().getItem(0)).title);
    }
}
