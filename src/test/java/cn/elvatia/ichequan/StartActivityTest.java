/*
 * Checks that the splash screen shows the app name and opens MainActivity_ after between 1.9 and
 * 2.1 seconds of simulated time, finishing itself then.
 */
package cn.elvatia.ichequan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTest {

    @Test
    public void splashOpensTheMainScreenAfterTwoSeconds() {
        StartActivity_ splash = Robolectric.buildActivity(StartActivity_.class).setup().get();
        assertTrue(texts(splash.getWindow().getDecorView()).contains("i车圈"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // 200 ms more, 2100 in all, passes the delay: the main screen is started and the splash
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
