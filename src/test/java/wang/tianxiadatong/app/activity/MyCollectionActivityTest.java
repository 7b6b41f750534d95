/*
 * Tests the list of tasks the signed-in reader has collected. The poster publishes tasks over the
 * API and the reader collects each one, passing the classification id for its kind. The list is
 * then opened or refreshed, and its rows, clicks and removal are checked against what was
 * collected.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.model.MyCollection;

public class MyCollectionActivityTest extends TaskTest {

    @Test
    public void collectedTasksOpenAndUncollectingRemovesTheRow() throws Exception {
        String poster = user("13817000021"), reader = user("13817000022");
        use(reader);
        String found = publish(API.publishXQSJFunction, poster, "title", "收藏的钥匙", "commission", "6");
        String wish = publish(API.publishXQXWFunction, poster, "title", "收藏的心愿", "target", "500");
        call(API.collectionFunction, reader, "task_id", found, "task_classification_id", "1");
        call(API.collectionFunction, reader, "task_id", wish, "task_classification_id", "4");
        MyCollectionActivity activity = show(MyCollectionActivity.class);
        ListView lv = activity.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 2);
        // The most recent collection comes first: the wish, collected second, sits at position 0.
        assertEquals("收藏的心愿", ((MyCollection) lv.getAdapter().getItem(0)).title);
        // Position 1 holds the lost-and-found task, and clicking it opens its details by id.
        lv.performItemClick(null, 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsXQActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(found, detail.getStringExtra("id"));

        // Uncollecting row 0 removes the wish once the confirmation is answered, leaving only the
        // other task.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_qx).performClick();
        answer(true);
        until(() -> lv.getAdapter().getCount() == 1);
        assertEquals("收藏的钥匙", ((MyCollection) lv.getAdapter().getItem(0)).title);
    }

    @Test
    public void aCollectedErrandShowsItsCommission() throws Exception {
        String poster = user("13823000001"), reader = user("13823000002");
        use(reader);
        String errand = publish(API.publishXQQRFunction, poster, "title", "收藏的跑腿", "commission", "8");
        // The errand is collected with classification 3, and its commission of 8 must appear as
        // 8元.
        call(API.collectionFunction, reader, "task_id", errand, "task_classification_id", "3");
        MyCollectionActivity activity = show(MyCollectionActivity.class);
        ListView lv = activity.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 1);
        TextView money = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_money);
        assertEquals("8元", money.getText().toString());
    }

    @Test
    public void aRefreshKeepsTheListWholeUntilItsRowsAreShown() throws Exception {
        String poster = user("13823000003"), reader = user("13823000004");
        use(reader);
        String found = publish(API.publishXQSJFunction, poster, "title", "先收藏的钥匙", "commission", "6");
        String wish = publish(API.publishXQXWFunction, poster, "title", "后收藏的心愿", "target", "500");
        call(API.collectionFunction, reader, "task_id", found, "task_classification_id", "1");
        MyCollectionActivity activity = show(MyCollectionActivity.class);
        ListView lv = activity.findViewById(R.id.lv);
        // lv.getCount() is the count the list last took from its adapter, which is why a layout
        // pass runs before the later wait.
        until(() -> lv.getCount() == 1);
        // This collection is made on the server after the list is shown, so only a refresh can
        // bring it in.
        call(API.collectionFunction, reader, "task_id", wish, "task_classification_id", "4");
        answered(() -> pullDown(activity.findViewById(R.id.refreshLayout)));
        // A layout pass lets the list take the new adapter count before that count is awaited.
        relayout(lv);
        until(() -> lv.getCount() == 2);
        assertEquals("后收藏的心愿", ((MyCollection) lv.getAdapter().getItem(0)).title);
    }
}
