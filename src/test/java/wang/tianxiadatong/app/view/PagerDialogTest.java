/*
 * Shows a PagerDialog with a single HomePager card. The test checks how the card shows its
 * thank-you amount, and that tapping the card's content starts DetailsXQActivity with type 1 and
 * the card's id.
 */
package wang.tianxiadatong.app.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.util.Collections;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.activity.DetailsXQActivity;
import wang.tianxiadatong.app.model.HomePager;

public class PagerDialogTest extends AppTest {

    @Test
    public void aCardOpensItsRequest() {
        Activity activity = show(Activity.class);
        HomePager pager = new HomePager();
        pager.id = "42";
        pager.title = "寻找老人";
        pager.money = "100";
        PagerDialog dialog = new PagerDialog(activity, Collections.singletonList(pager));
        dialog.show();
        ViewPager viewPager = dialog.findViewById(R.id.viewpager);
        // The pager creates its page after the dialog is shown, so the test waits for exactly one
        // child before reading it.
        until(() -> viewPager.getChildCount() == 1);
        // The money field "100" is shown with a fixed prefix and a 元 suffix.
        assertEquals("感谢金：100元", ((TextView) viewPager.getChildAt(0).findViewById(R.id.tv_money)).getText().toString());
        viewPager.getChildAt(0).findViewById(R.id.ll_content).performClick();
        Intent detail = nextStarted();
        assertEquals(DetailsXQActivity.class.getName(), detail.getComponent().getClassName());
        // The default of 0 differs from the expected 1, so a missing "type" extra fails here.
        assertEquals(1, detail.getIntExtra("type", 0));
        assertEquals("42", detail.getStringExtra("id"));
    }
}
