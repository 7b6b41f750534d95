/*
 * Tests editing the profile: a signed-in user changes their name and company, picks a new portrait
 * and saves. The picture's bytes are registered with the content resolver under a uri and handed
 * back as the result of the pick intent. After saving, the server's user info must hold the new
 * texts and a portrait link that downloads exactly those bytes.
 */
package wang.tianxiadatong.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.utils.PreferenceUtils;

public class MyInfoActivityTest extends AppTest {

    @Test
    public void editedProfileAndPortraitAreSaved() throws Exception {
        register("13900000071", "secret");
        String token = login("13900000071", "secret");
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        MyInfoActivity activity = show(MyInfoActivity.class);
        EditText name = activity.findViewById(R.id.et_name);
        // Once the profile has loaded, a new user's name is shown as their phone number.
        until(() -> name.getText().toString().equals("13900000071"));

        byte[] picture = {1, 2, 3, 4, 5};
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Reading this uri through the content resolver now yields the five bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        activity.findViewById(R.id.iv_avatar).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the picked image as though the picker had returned it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Waits until the latest dialog has closed before editing and saving.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());

        name.setText("小明");
        ((EditText) activity.findViewById(R.id.et_company)).setText("互助公司");
        activity.findViewById(R.id.ll_save).performClick();
        until(activity::isFinishing);

        JSONObject user = call(API.getUserInfoFunction, token).getJSONObject("data");
        assertEquals("小明", user.getString("name"));
        assertEquals("互助公司", user.getString("company"));
        // The portrait field is a link; it is downloaded and compared byte for byte with what was
        // picked.
        try (InputStream in = new URL(user.getString("portrait")).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }
}
