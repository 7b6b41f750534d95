/*
 * Reports user a while signed in as user b, passing a's profile id as the id extra. With empty
 * content the screen refuses with a toast and stays open; once text is entered it sends the
 * report, finishes and shows 举报成功.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wang.tianxiadatong.app.R;

public class ReportActivityTest extends TaskTest {

    @Test
    public void aReportIsSentWithItsTextOnly() throws Exception {
        String a = user("13810000023"), b = user("13810000024");
        use(b);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("id", profile(a).getString("id"));
        ReportActivity activity = show(ReportActivity.class, intent);
        activity.findViewById(R.id.ll_btn).performClick();
        assertEquals("请填写举报内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_content)).setText("发布虚假信息");
        activity.findViewById(R.id.ll_btn).performClick();
        // The second tap sends only the entered text, and the screen closing marks the report as
        // accepted.
        until(activity::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }
}
