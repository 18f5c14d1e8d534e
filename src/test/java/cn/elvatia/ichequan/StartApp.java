/*
 * Asserts nothing; native graphics mode lets drawing the screen produce real pixels for the PNG.
 */
package cn.elvatia.ichequan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches StartActivity_ against the stand-in server, follows the
 * app to the screen it reaches, prints that screen's texts and saves it as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(StartActivity_.class).setup().get();
        System.out.println("splash: " + texts(splash.getWindow().getDecorView()));
        // Two seconds of simulated time let the splash start its next screen, whose intent then
        // builds MainActivity_.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        try {
            // If the weather image never arrives, the wait ends in an AssertionError, which is
            // caught so the screen is still printed and saved.
            waitFor(() -> main.acquired_weather.getDrawable() != null);
        } catch (AssertionError e) {
            System.out.println("no forecast arrived");
        }
        View screen = main.getWindow().getDecorView();
        System.out.println("screen: " + main.getClass().getSimpleName() + " " + texts(screen));
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}
