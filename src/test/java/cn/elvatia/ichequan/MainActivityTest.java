/*
 * Checks the main screen against the local test server. It covers the three-day forecast and the
 * wash prompt for good and for bad weather. It checks that fields stay empty when the weather
 * answer is refused or the server cannot be reached. It also covers the weather panel's slide
 * animation and the screen each entry opens. Every screen is reached through launchMain, and
 * background work is awaited by running the main looper.
 */
package cn.elvatia.ichequan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import cn.elvatia.ichequan.base.WeatherApi;

import com.github.gartavo.rest.RestBuilder;

import java.time.LocalDate;

import org.junit.Test;

public class MainActivityTest extends AppTest {
    /**
     * Index 0 is Monday, matching DayOfWeek values 1 to 7 once one is subtracted.
     */
    static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * If today is a Friday, plusDays(1) gives Saturday, value 6, so the result is WEEK[5].
     */
    static String week(int daysFromToday) {
        return WEEK[LocalDate.now().plusDays(daysFromToday).getDayOfWeek().getValue() - 1];
    }

    @Test
    public void mainScreenShowsTheForecastFromTheWeatherService() throws Exception {
        MainActivity_ main = launchMain();
        // The texts are read only after all three weather icons have drawables.
        waitFor(() -> main.today_weather.getDrawable() != null && main.acquired_weather.getDrawable() != null
                && main.tomorrow_weather.getDrawable() != null);
        // Temperatures show as low/high followed by the degree sign.
        assertEquals("5/12℃", main.today_temperature.getText().toString());
        assertEquals("杭州", main.today_address.getText().toString());
        assertEquals("今日适宜洗车", main.today_prompt.getText().toString());
        assertEquals("4/10℃", main.tomorrow_temperature.getText().toString());
        assertEquals(week(1), main.tomorrow_week.getText().toString());
        assertEquals("3/8℃", main.acquired_temperature.getText().toString());
        assertEquals(week(2), main.acquired_week.getText().toString());
    }

    @Test
    public void badWeatherIsNotSuitableAndARefusedOrBrokenAnswerLeavesTheScreen() throws Exception {
        // Points the weather API at a server with three bad-weather rows; each row gives the high
        // before the low, so 20 and 15 appear as 15/20.
        app().weather = RestBuilder.create(WeatherApi.class, serverWith("weather\t101210101\t雷阵雨\t20\t15\n"
                + "weather\t101210101\t霾\t18\t11\nweather\t101210101\t冰雹\t17\t10\n"));
        MainActivity_ rainy = launchMain();
        // Waits until the third day's temperature is filled before checking today's.
        waitFor(() -> rainy.acquired_temperature.getText().length() > 0);
        assertEquals("15/20℃", rainy.today_temperature.getText().toString());
        assertEquals("今日不宜洗车", rainy.today_prompt.getText().toString());

        // One server has data only under a different id, and the other address has nothing
        // listening; both must leave every field empty and show no icon.
        for (String refusing : new String[]{serverWith("weather\t101010100\t晴\t1\t0\n"), "http://127.0.0.1:1"}) {
            app().weather = RestBuilder.create(WeatherApi.class, refusing);
            MainActivity_ main = launchMain();
            // A failure shows nothing to wait for, so a fixed sleep and then one looper pass give
            // the background call time to end.
            Thread.sleep(500);
            waitFor(() -> true);
            assertEquals("", main.today_temperature.getText().toString());
            assertEquals("", main.tomorrow_week.getText().toString());
            assertNull(main.today_weather.getDrawable());
        }
    }

    /**
     * Runs the animation from time 0 to the given time and returns its horizontal translation in
     * pixels.
     */
    static float endX(Animation a, View v, long after) {
        a.initialize(v.getWidth(), v.getHeight(), v.getWidth(), v.getHeight());
        Transformation t = new Transformation();
        a.getTransformation(0, t);
        a.getTransformation(after, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return m[Matrix.MTRANS_X];
    }

    @Test
    public void weatherPanelSlidesAsideAndBack() throws Exception {
        MainActivity_ main = launchMain();
        View panel = main.findViewById(R.id.weather);
        panel.performClick();
        Animation aside = panel.getAnimation();
        // Sliding aside ends at 70% of the panel width to the left, within 1 px.
        assertEquals(-0.7f * panel.getWidth(), endX(aside, panel, 1000), 1);

        panel.performClick();
        Animation back = panel.getAnimation();
        // Sliding back starts from that offset and ends at 0.
        assertEquals(-0.7f * panel.getWidth(), endX(back, panel, 0), 1);
        assertEquals(0f, endX(back, panel, 1000), 1);
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        MainActivity_ main = launchMain();
        // Web entries open the web screen with a URL under the test server; a null title means
        // none is passed.
        String base = server + "/icq/forum/f";
        Object[][] entries = {
                {R.id.car, WebActivity_.class, base + "/car", null},
                {R.id.illegal, WebActivity_.class, base + "/query", "违章查询"},
                {R.id.news, WebActivity_.class, base + "/news", "新闻"},
                {R.id.newsCenter, NewsActivity_.class, null, null},
                {R.id.more, MoreActivity_.class, null, null},
        };
        for (Object[] e : entries) {
            main.findViewById((Integer) e[0]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
            assertEquals(e[2], next.getStringExtra("url"));
            assertEquals(e[3], next.getStringExtra("title"));
        }
        // The limit entry opens no screen.
        main.findViewById(R.id.limit).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
