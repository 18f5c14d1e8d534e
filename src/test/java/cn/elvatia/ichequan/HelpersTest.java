/*
 * Checks helpers that have no screen of their own: the swipe layout's load-more footer, image
 * upload to the test server, and the application's small utilities. The load test shows that the
 * listener fires once when the last row is reached, stays quiet while loading, and fires again
 * after loading is switched off. The utility test covers the weekday limit text, week names,
 * package checks, event delivery and network state.
 */
package cn.elvatia.ichequan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.elvatia.ichequan.base.MyApplication;

import com.github.gartavo.ui.LoadSwipeLayout;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import retrofit.mime.TypedFile;

public class HelpersTest extends AppTest {

    /**
     * Flings upward with ten moves of 80 px each, from y 400 down to y -400, then lifts and hands
     * 1000 to NewsTest.idle so scrolling can settle.
     */
    static void drag(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        for (int i = 1; i <= 10; i++) {
            // At i = 10 the pointer is at 400 - 800 = -400, the same point as the lift.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 400 - i * 80, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, -400, 0));
        NewsTest.idle(1000);
    }

    @Test
    public void loadSwipeLayoutAddsItsFooterAndLoadsOnceAtTheLastRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadSwipeLayout layout = new LoadSwipeLayout(activity);
        ListView list = new ListView(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) rows.add("row " + i);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        layout.addView(list);
        activity.setContentView(layout);
        // A one-element array lets the lambda count calls.
        int[] loads = {0};
        layout.setOnLoadListener(() -> loads[0]++);
        NewsTest.idle(100);

        drag(list);
        // The last visible position equals rows.size(), one past the last data row, so the added
        // footer row is on screen.
        assertEquals(rows.size(), list.getLastVisiblePosition());
        ViewGroup footer = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
        // The footer row's first child is a progress bar.
        assertTrue(footer.getChildAt(0) instanceof ProgressBar);
        assertEquals(1, loads[0]);
        // A second drag while still loading must not call the listener again.
        drag(list);
        assertEquals(1, loads[0]);

        layout.setLoading(false);
        NewsTest.idle(400);
        // Ending loading removes the footer, so the list has no footers left.
        assertEquals(0, list.getFooterViewsCount());
        // Jumping back to the last data row lets the next drag reach the end again and load a
        // second time.
        list.setSelection(rows.size() - 1);
        drag(list);
        assertEquals(2, loads[0]);
    }

    @Test
    public void uploadStoresTheImageForItsLink() throws Exception {
        File image = new File("src/main/assets/w5.png");
        // Uploads as user 42; statusResult holds a path that is appended to the server address.
        JSONObject answer = app().api.upload(42, new TypedFile("image/png", image));
        assertEquals("00", answer.getString("statusCode"));
        try (InputStream in = new URL(server + answer.getString("statusResult")).openStream()) {
            // The bytes fetched from that link must match the file exactly.
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
    }

    /**
     * Records every String event delivered to it, in the order received.
     */
    public static class Subscriber {
        final List<String> events = new ArrayList<>();

        public void onEvent(String event) {
            events.add(event);
        }
    }

    @Test
    public void applicationHelpersWorkAsWritten() throws Exception {
        MyApplication app = app();
        String[] limits = {"无/无", "1/9", "2/8", "3/7", "4/6", "5/0", "无/无"};
        // Calendar numbers Sunday as 1, so Sunday picks entry 0 and Monday entry 1 of the expected
        // limits.
        assertEquals(limits[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], app.getLimitLine());
        assertEquals("周三", app.getWeek("三"));
        // getWeek prefixes 周 to the given suffix and turns 天 into 日.
        assertEquals("周日", app.getWeek("天"));
        assertEquals(1, app.curVersion());
        // The app's own package counts as installed and can be launched; an unknown package can do
        // neither.
        assertTrue(app.checkApkExist("cn.elvatia.ichequan"));
        assertFalse(app.checkApkExist("com.example.none"));
        assertTrue(app.startActivity("cn.elvatia.ichequan"));
        assertFalse(app.startActivity("com.example.none"));

        Subscriber subscriber = new Subscriber();
        app.register(subscriber);
        // Registering the same subscriber twice must still deliver each event only once.
        app.register(subscriber);
        app.post("刷新");
        assertEquals(List.of("刷新"), subscriber.events);

        assertTrue(app.isAvailable());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isAvailable turns false and getType gives -1.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(app.isAvailable());
        assertEquals(-1, app.getType());
    }
}
