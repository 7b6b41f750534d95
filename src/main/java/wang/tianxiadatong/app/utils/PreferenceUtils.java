/*
 * Wraps one SharedPreferences file that holds the login and settings values. Every instance reads
 * and writes the same file, so a value set through one instance is seen through any other.
 */
package wang.tianxiadatong.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored login and settings, in the SharedPreferences file "config". String getters give ""
 * when unset.
 */
public class PreferenceUtils {
    private final SharedPreferences sp;

    private PreferenceUtils(Context context) {
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance(Context context) {
        // Each call makes a new wrapper over the same named file.
        return new PreferenceUtils(context);
    }

    private String get(String key) {
        return sp.getString(key, "");
    }

    private void set(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after it sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public String getToken() {
        return get("token");
    }

    public void setToken(String token) {
        set("token", token);
    }

    public String getId() {
        return get("id");
    }

    public void setId(String id) {
        set("id", id);
    }

    public String getCity() {
        return get("city");
    }

    public void setCity(String city) {
        set("city", city);
    }

    public String getName() {
        return get("name");
    }

    public void setName(String name) {
        set("name", name);
    }

    public String getAvatar() {
        return get("avatar");
    }

    public void setAvatar(String avatar) {
        set("avatar", avatar);
    }

    public void setPhone(String phone) {
        set("phone", phone);
    }

    public void setIMToken(String imToken) {
        set("im_token", imToken);
    }

    public void setPassWord(String passWord) {
        set("password", passWord);
    }

    public void setUpLogin(boolean upLogin) {
        sp.edit().putBoolean("up_login", upLogin).apply();
    }

    public boolean getMessage() {
        // Defaults to true, so messages stay on until they are set off.
        return sp.getBoolean("message", true);
    }

    public void setMessage(boolean message) {
        sp.edit().putBoolean("message", message).apply();
    }

    public void clean() {
        // Removes every key, login and settings alike; afterwards the string getters give "" and
        // getMessage gives true again.
        sp.edit().clear().apply();
    }
}
