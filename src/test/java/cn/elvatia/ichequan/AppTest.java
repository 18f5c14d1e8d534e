package cn.elvatia.ichequan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.elvatia.ichequan.base.MyApplication;
import cn.elvatia.ichequan.base.MyApplication_;
import cn.elvatia.ichequan.base.MyPrefs_;
import standin.StandInServer;

/** Starts the stand-in server once and points the app at it before the app starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = "http://127.0.0.1:" + StandInServer.start(0).getAddress().getPort();
        }
        System.setProperty("ichequan.server", server);
    }

    /** Glide keeps one instance for the whole sandbox; each test's application gets its own. */
    @After
    public void forgetGlide() throws Exception {
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
    }

    /** Goes from the launcher to the main screen, as the app does after its splash. */
    static MainActivity_ launchMain() throws Exception {
        StartActivity_ splash = Robolectric.buildActivity(StartActivity_.class).setup().get();
        app();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Robolectric.buildActivity(MainActivity_.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** The application once its start-up work has built the APIs. */
    static MyApplication app() throws Exception {
        waitFor(() -> MyApplication_.getInstance().api != null);
        return MyApplication_.getInstance();
    }

    /** Starts another stand-in server on the given data, for the answers the shared one never gives. */
    static String serverWith(String data) throws Exception {
        Path file = Files.createTempFile("standin", ".tsv");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.data", file.toString());
        try {
            return "http://127.0.0.1:" + StandInServer.start(0).getAddress().getPort();
        } finally {
            System.clearProperty("standin.data");
        }
    }

    /** Runs the main looper until the condition holds: AA's @Background work runs on real threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the action and waits for the toast it leads to. */
    static String toastOf(Runnable action) throws Exception {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view and waits for the toast it leads to. */
    static String click(Activity a, int id) throws Exception {
        return toastOf(() -> a.findViewById(id).performClick());
    }

    /** Fetches a page as the WebView would. */
    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers an account with the server through the app's API and returns its id. */
    static int account(String mobile, String password) throws Exception {
        app().api.register(mobile, password);
        return app().api.login(mobile, password).getInt("id");
    }

    static void logIn(int id) throws Exception {
        new MyPrefs_(app()).edit().id().put(id).apply();
    }

    /** The texts of every TextView under the view, in order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
