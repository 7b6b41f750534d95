/*
 * Robolectric tests for the screen where a user testifies for a patient's fundraising entry. The
 * main test creates the entry over HTTP as one user and switches the stored token to a second
 * user. It then opens the details screen and follows its proof link into TestifyActivity. After
 * submitting, it reopens the details and the proof list to check that the count went from 0 to 1
 * and that the row shows the testimony's fields. The other test leaves the content empty and
 * expects a refusal toast.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class TestifyActivityTest extends AppTest {

    /**
     * Opens the testify screen with the given intent and fills in its relation and content fields.
     * The caller still picks a radio button and presses submit.
     */
    private static TestifyActivity open(Intent intent, String relation, String content) {
        TestifyActivity activity = show(TestifyActivity.class, intent);
        ((EditText) activity.findViewById(R.id.et_relation)).setText(relation);
        ((EditText) activity.findViewById(R.id.et_content)).setText(content);
        return activity;
    }

    @Test
    public void testimonyShowsInTheProofList() throws Exception {
        register("13811000031", "secret");
        // The new entry's id comes back under data.id, and the details intent needs it.
        String id = call("/patient", login("13811000031", "secret"), "title", "老张的肾病", "info", "需要透析", "target", "2000",
                "patient_name", "老张", "disease", "肾病").getJSONObject("data").getString("id");
        register("13811000032", "secret");
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(login("13811000032", "secret"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsDBActivity.class).putExtra("id", id);
        DetailsDBActivity details = show(DetailsDBActivity.class, intent);
        // A new entry shows a proof count of "0". Waiting for that text also makes sure the
        // details have loaded before ll_zm is clicked.
        until(() -> ((TextView) details.findViewById(R.id.tv_zm)).getText().toString().equals("0"));
        details.findViewById(R.id.ll_zm).performClick();
        // nextStarted gives the intent that the details screen fired on the ll_zm click, so the
        // testify screen opens with exactly the extras that screen set.
        TestifyActivity testify = open(nextStarted(), "邻居", "情况属实");
        ((RadioButton) testify.findViewById(R.id.rb_2)).setChecked(true);
        testify.findViewById(R.id.ll_btn).performClick();
        // The screen finishing after submit is what marks success here. The reopened details must
        // then count one proof.
        until(testify::isFinishing);

        DetailsDBActivity again = show(DetailsDBActivity.class, intent);
        until(() -> ((TextView) again.findViewById(R.id.tv_zm)).getText().toString().equals("1"));
        again.findViewById(R.id.ll_all).performClick();
        ProveListActivity list = show(ProveListActivity.class, nextStarted());
        ListView lv = list.findViewById(R.id.lv);
        until(() -> lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        // The row shows the testifier's phone number as the name, and the second radio button's
        // choice appears as "甘心".
        assertEquals("13811000032", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("邻居", ((TextView) row.findViewById(R.id.tv_gx)).getText().toString());
        assertEquals("甘心", ((TextView) row.findViewById(R.id.tv_sm)).getText().toString());
        assertEquals("情况属实", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void emptyFieldIsRefused() {
        // No user is logged in and the content is left empty, so the submit must stop at the toast
        // asking to complete the form.
        TestifyActivity testify = open(new Intent(RuntimeEnvironment.getApplication(), TestifyActivity.class).putExtra("id", "0"), "邻居", "");
        ((RadioButton) testify.findViewById(R.id.rb_1)).setChecked(true);
        testify.findViewById(R.id.ll_btn).performClick();
        assertEquals("请填写完成后重试", ShadowToast.getTextOfLatestToast());
    }
}
