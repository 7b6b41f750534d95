/*
 * Keeps one shared list of screens, reached through getInstance, that screens add themselves to.
 * allFinish asks each screen to finish, then empties the list so that a later call starts fresh.
 */
package wang.tianxiadatong.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, so that logout can close them all.
 */
public class ActivityUtil {
    private static final ActivityUtil instance = new ActivityUtil();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityUtil getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void allFinish() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
