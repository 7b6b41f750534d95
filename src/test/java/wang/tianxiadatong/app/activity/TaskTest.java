package wang.tianxiadatong.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Billing;

import wang.tianxiadatong.app.AppTest;
import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;
import wang.tianxiadatong.app.utils.PreferenceUtils;

/** What the tests of the task screens share: users, publishing over HTTP, dialogs and toasts. */
public abstract class TaskTest extends AppTest {

    /** Registers and logs in the phone; gives its token. */
    protected static String user(String phone) throws Exception {
        register(phone, "secret");
        return login(phone, "secret");
    }

    /** The user's profile as the server holds it (id, name...). */
    protected static JSONObject profile(String token) throws Exception {
        return call(API.getUserInfoFunction, token).getJSONObject("data");
    }

    /** The token's user's balance. */
    protected static double balance(String token) throws Exception {
        return Billing.balance(server, profile(token).getString("id"));
    }

    /** From now on the app is used by the holder of the token. */
    protected static void use(String token) throws Exception {
        PreferenceUtils preferences = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        preferences.setToken(token);
        preferences.setId(profile(token).getString("id"));
    }

    /** Publishes a task over HTTP as the token's user (path e.g. /pickup); gives its id. */
    protected static String publish(String path, String token, String... fields) throws Exception {
        return call(path, token, fields).getJSONObject("data").getString("task_id");
    }

    /** Answers the dialog shown last, yes or no. */
    protected static void answer(boolean yes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(yes ? R.id.btn_yes : R.id.btn_no).performClick();
    }

    /** The text the message dialog shown last asks. */
    protected static String asked() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    /** Waits for the toast. */
    protected static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent detail(Class<?> screen, String task, int type) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type).putExtra("id", task);
    }
}
