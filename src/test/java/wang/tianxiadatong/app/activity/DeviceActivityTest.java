/*
 * Checks that the device list shows one entry per login. A user registers and logs in twice, the
 * second token is stored, and the list must then hold two rows.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class DeviceActivityTest extends AppTest {

    @Test
    public void eachLoginIsListed() throws Exception {
        register("13900000051", "secret");
        login("13900000051", "secret");
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(login("13900000051", "secret"));
        DeviceActivity activity = show(DeviceActivity.class);
        ListView lv = activity.findViewById(R.id.lv);
        // Two rows match the two login calls, so registering is expected to add none.
        until(() -> lv.getAdapter().getCount() == 2);
        TextView title = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_title);
        // The expected title is an OkHttp client identifier rather than a device name.
        assertEquals("okhttp/3.14.9", title.getText().toString());
    }
}
