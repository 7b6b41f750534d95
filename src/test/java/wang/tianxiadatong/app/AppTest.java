package wang.tianxiadatong.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import server.AppServer;
import server.Billing;

/**
 * Runs the app against the server's stand-in. Robolectric keeps one sandbox for the run and reads
 * API.Host once, so the run has one server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final AppServer server = startServer();

    private static AppServer startServer() {
        try {
            AppServer appServer = new AppServer().start();
            System.setProperty("api.host", appServer.host());
            return appServer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until what is asked for is there (not null, not false): OkHttp answers
     * on its own threads and the screens post back to the main thread. What throws counts as not yet
     * there (a loading dialog may stand where the asked one will be), and throws if it still does at
     * the end.
     */
    protected static <T> T until(Supplier<T> what) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<RuntimeException> thrown = new AtomicReference<>();
        try {
            waitFor(() -> {
                shadowOf(getMainLooper()).idle();
                try {
                    value.set(what.get());
                    thrown.set(null);
                } catch (RuntimeException e) {
                    thrown.set(e);
                    return false;
                }
                return value.get() != null && !Boolean.FALSE.equals(value.get());
            });
        } catch (AssertionError timedOut) {
            if (thrown.get() != null) {
                throw thrown.get();
            }
            throw timedOut;
        }
        return value.get();
    }

    /** Posts the form fields (name, value, ...) to the server as the app does; gives the reply. */
    protected static JSONObject call(String path, String token, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(server.host() + path)
                .addHeader("Authorization", "bearer " + token).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Registers the phone with the password, with the code the server sent to it. */
    protected static void register(String phone, String password) throws Exception {
        call("/verification_code", "", "phone", phone);
        assertEquals(10086, call("/register", "", "phone", phone, "code", server.code(phone), "password", password).getInt("code"));
    }

    /** Logs the phone in; gives the token. */
    protected static String login(String phone, String password) throws Exception {
        return call("/login", "", "phone", phone, "password", password).getJSONObject("data").getString("access_token");
    }

    /** Gives the account money as a confirmed recharge would (the billing service is the tests' to confirm). */
    protected static void topUp(String token, int money) throws Exception {
        JSONObject order = call("/wechat_pay", token, "money", String.valueOf(money)).getJSONObject("data");
        Billing.confirm(server, order.getString("prepayid"));
    }

    /** The first view of that class in the tree, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starts the screen and shows it while the server holds back its answers: the screens fill their
     * lists on OkHttp's threads, and an answer that came during the first layout would change a list
     * under it.
     */
    protected static <T extends Activity> T show(Class<T> screen, Intent intent) {
        synchronized (server) {
            return Robolectric.buildActivity(screen, intent).setup().get();
        }
    }

    protected static <T extends Activity> T show(Class<T> screen) {
        return show(screen, null);
    }

    /** HomeActivity's messages page, swiped to: its conversation list, once shown. */
    protected static ListView messages(Activity home) {
        ((ViewPager) home.findViewById(R.id.vp)).setCurrentItem(2);
        return until(() -> find(home.findViewById(R.id.rong_container), ListView.class));
    }

    /**
     * Asks while the server holds its answers, then lets them come and waits until the app has read
     * them on OkHttp's threads (OkHttp names its thread after the call while it runs), without running
     * what they posted to the main thread. An app thread that throws meanwhile fails the test.
     */
    protected static void answered(Runnable ask) {
        List<Thread> calls = new ArrayList<>();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            synchronized (server) {
                ask.run();
                shadowOf(getMainLooper()).idle();
                waitFor(() -> {
                    calls.clear();
                    Thread.getAllStackTraces().keySet().stream().filter(AppTest::inCall).forEach(calls::add);
                    return !calls.isEmpty();
                });
            }
            // read and handed on: renamed back and idle in OkHttp's pool, or dead of what it threw
            waitFor(() -> calls.stream().allMatch(t -> t.getState() == Thread.State.TERMINATED
                    || !inCall(t) && t.getState() == Thread.State.TIMED_WAITING));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        if (!crashes.isEmpty()) {
            throw new AssertionError(crashes.get(0));
        }
    }

    private static boolean inCall(Thread thread) {
        return thread.getName().startsWith("OkHttp http");
    }

    /** Sleeps until what is asked for is true; ten seconds at the most. */
    private static void waitFor(Supplier<Boolean> what) {
        long end = System.currentTimeMillis() + 10000;
        while (!what.get()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Moves the list a pixel and back, as its parent does when a view above it changes: the list lays
     * out its rows again, and one whose rows changed without telling it throws.
     */
    protected static void relayout(ListView lv) {
        lv.layout(lv.getLeft(), lv.getTop() + 1, lv.getRight(), lv.getBottom() + 1);
        lv.layout(lv.getLeft(), lv.getTop() - 1, lv.getRight(), lv.getBottom() - 1);
    }

    /** Pulls the refresh layout's content down from its top. */
    protected static void pullDown(View refreshLayout) {
        long now = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /** The next screen the app starts, once it has started one. */
    protected static Intent nextStarted() {
        return until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
