/*
 * Robolectric test of the voucher screen of a lost-and-found task. The taker hands in a picture
 * and text as proof, and the poster later sees them without the add area. The task is published
 * and accepted over HTTP, and the app is switched to the taker. A picture is then fed in through
 * Robolectric's content resolver and an activity result. After the submit, the test switches to
 * the poster and also fetches the voucher over HTTP to compare the stored image bytes with those
 * supplied.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

public class VoucherActivityTest extends TaskTest {

    /**
     * Opens the voucher screen with type "1" and the task id. fromPublish is true when the poster
     * opens it, and on that view the add area is hidden.
     */
    private static VoucherActivity opened(String task, boolean fromPublish) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoucherActivity.class)
                .putExtra("type", "1").putExtra("tid", task).putExtra("fromPublish", fromPublish);
        return show(VoucherActivity.class, intent);
    }

    @Test
    public void theTakerHandsInAVoucherThePosterSeesIt() throws Exception {
        String a = user("13810000025"), b = user("13810000026");
        String task = publish(API.publishXQSJFunction, a, "title", "捡到钱包");
        call(API.acceptXQSJFunction, b, "task_id", task);
        use(b);
        VoucherActivity activity = opened(task, false);
        until(() -> activity.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);

        // Three fixed bytes are registered as the content behind the uri, so the upload can later
        // be compared with them byte for byte.
        byte[] picture = {7, 8, 9};
        Uri uri = Uri.parse("content://media/external/images/media/9");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        activity.findViewById(R.id.ll_pic).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The picker started by the ll_pic click is answered with RESULT_OK and the uri as data.
        // The wait below lasts until the dialog shown while the picture is handled has closed.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Submitting a picture without any text must be refused with a toast before the text is
        // filled in.
        activity.findViewById(R.id.ll_btn).performClick();
        toast("请填写凭证内容");
        ((EditText) activity.findViewById(R.id.et_content)).setText("已归还失主");
        activity.findViewById(R.id.ll_btn).performClick();
        LinearLayout list = activity.findViewById(R.id.ll_list);
        until(() -> list.getChildCount() == 1);

        use(a);
        VoucherActivity poster = opened(task, true);
        LinearLayout seen = poster.findViewById(R.id.ll_list);
        until(() -> seen.getChildCount() == 1);
        assertEquals(View.GONE, poster.findViewById(R.id.ll_add).getVisibility());
        assertEquals("已归还失主", ((TextView) seen.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        JSONObject voucher = call(API.getVoucherFunction, a, "type", "1", "tid", task).getJSONArray("data").getJSONObject(0);
        // The image URL the server stored for the voucher is opened directly, and its bytes must
        // equal the three registered above.
        try (InputStream in = new URL(voucher.getJSONArray("imgs").getJSONObject(0).getString("img")).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }
}
