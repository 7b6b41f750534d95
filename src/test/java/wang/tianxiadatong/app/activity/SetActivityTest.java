/*
 * Tests the settings screen. The message switch must keep its state when the screen is opened
 * again. The cache size shown must count a file in the app's cache directory, and clearing it
 * after the yes dialog must empty it. Logging out must clear the token, start HomeActivity and
 * then WelComeActivity, and leave no chat messages behind.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.wildfire.chat.kit.ChatManagerHolder;
import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class SetActivityTest extends AppTest {

    private static void confirm() {
        // Used after taps that open a yes/no dialog; the latest dialog must be that one for
        // btn_yes to be found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_yes).performClick();
    }

    @Test
    public void messageSwitchKeepsItsState() {
        SetActivity activity = show(SetActivity.class);
        Switch sw = activity.findViewById(R.id.sw);
        // Flips whatever state the switch starts in, so the test holds for either stored value.
        sw.setChecked(!sw.isChecked());
        boolean chosen = sw.isChecked();
        SetActivity again = show(SetActivity.class);
        assertEquals(chosen, ((Switch) again.findViewById(R.id.sw)).isChecked());
    }

    @Test
    public void cacheSizeShowsAndClearingEmptiesIt() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 bytes divided by 1024 gives 2.0, shown as 2.0KB; after clearing, the size reads
            // 0B and the file is gone.
            out.write(new byte[2048]);
        }
        SetActivity activity = show(SetActivity.class);
        TextView size = activity.findViewById(R.id.tv_hc);
        assertEquals("2.0KB", size.getText().toString());
        activity.findViewById(R.id.ll_qc).performClick();
        confirm();
        assertEquals("0B", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void logoutEmptiesTheChatAndTheStoredLogin() throws Exception {
        register("13900000041", "secret");
        PreferenceUtils preferences = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        preferences.setToken(login("13900000041", "secret"));
        // A message is sent before logout so that the empty list on the new HomeActivity shows the
        // logout cleared it.
        ChatManagerHolder.gChatManager.sendMessage("im-9", "在吗");
        SetActivity activity = show(SetActivity.class);
        activity.findViewById(R.id.ll_logout).performClick();
        confirm();
        assertEquals("", preferences.getToken());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Home is started before WelCome, so the two intents are read in that order.
        assertEquals(WelComeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        HomeActivity home = show(HomeActivity.class);
        assertEquals(0, messages(home).getAdapter().getCount());
        // logged out, the messages page asks for a login
        assertEquals(PasswordLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
