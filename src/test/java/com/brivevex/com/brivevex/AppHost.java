package com.brivevex.com.brivevex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivevex.com.brivevex.activty.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * The host's part for tests and the start: stubs/server on loopback behind the JVM's proxy setting, the
 * phone's media store, screens built as the phone builds them, and the main looper run while the server answers.
 */
public abstract class AppHost {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
    }

    /** Screens built in this test, destroyed after it: destroying stops the countdown timers of their login screens. */
    private static final List<ActivityController<?>> built = new ArrayList<>();

    @After
    public void stopServer() {
        for (ActivityController<?> screen : built) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        built.clear();
        server.stop();
    }

    /** Runs the main looper, its clock going with real time, until done holds or the time is up. */
    public static boolean runUntil(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void waitFor(String what, BooleanSupplier done) {
        assertTrue("timed out waiting for " + what, runUntil(10000, done));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        built.add(screen);
        return screen.setup().get();
    }

    /** The intent of the next screen that the app starts, waiting up to millis for it, or null. */
    public static Intent nextStarted(long millis) {
        Intent[] next = new Intent[1];
        runUntil(millis, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds the screen that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        return launch(type, intent);
    }

    /** Waits for the next screen and opens it; fails when none opens. */
    public static Activity follow(String what) throws ClassNotFoundException {
        Intent intent = nextStarted(10000);
        assertTrue("no screen opened: " + what, intent != null);
        return open(intent);
    }

    /** Logs in through LoginActivity as a user does: the phone, the SMS code the server sent, then log in. */
    public void logIn(String mobile) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_tel)).setText(mobile);
        login.findViewById(R.id.login_yanzh).performClick();
        waitFor("the SMS code", () -> server.smsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.login_mima)).setText(server.smsCode(mobile));
        login.findViewById(R.id.login_ok).performClick();
        waitFor("the login", login::isFinishing);
    }

    /** The texts a user sees on a screen, in order. */
    public static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(out.length() > 0 ? " | " : "").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
