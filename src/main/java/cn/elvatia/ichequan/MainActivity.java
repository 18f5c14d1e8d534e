/*
 * Home screen with a three-day weather panel and a row of shortcuts. On start it fetches the
 * forecast on a background thread and hands each of the first three days to a UI-thread setter for
 * today, tomorrow and the day after. Tapping the weather panel slides it out and back, tracked by
 * IsDefault. The other shortcuts open pages under app.baseUrl in WebActivity or open native
 * screens.
 */
package cn.elvatia.ichequan;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvatia.ichequan.base.MyApplication;
import cn.elvatia.ichequan.base.Weather;

import com.bumptech.glide.Glide;
import com.github.gartavo.common.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_main)
public class MainActivity extends Activity {
    @App
    MyApplication app;

    @ViewById
    TextView today_temperature;
    @ViewById
    ImageView today_weather;
    @ViewById
    TextView today_address;
    @ViewById
    TextView today_prompt;

    @ViewById
    TextView tomorrow_temperature;
    @ViewById
    ImageView tomorrow_weather;
    @ViewById
    TextView tomorrow_week;

    @ViewById
    TextView acquired_temperature;
    @ViewById
    ImageView acquired_weather;
    @ViewById
    TextView acquired_week;

    @ViewById(R.id.weather)
    LinearLayout linearLayout;

    @AfterViews
    void initViews() {
        loadWeather();

        // A zero-duration run of translate_right puts the panel in its starting state at once,
        // with no visible motion, before the first tap.
        Animation rightIn = AnimationUtils.loadAnimation(this, R.anim.translate_right);
        rightIn.setDuration(0);
        linearLayout.startAnimation(rightIn);
    }

    /**
     * True while the panel is in the state set by initViews. Each weather tap flips it, so the
     * next tap plays the opposite animation.
     */
    boolean IsDefault = true;

    @Click(value = {R.id.weather, R.id.car, R.id.illegal, R.id.news, R.id.limit, R.id.newsCenter, R.id.more})
    void myClick(View v) {
        Animation leftIn, rightOut;
        switch (v.getId()) {
            case R.id.weather:
                // The first tap plays translate_left at its own duration; the return plays
                // translate_right over 1000 ms.
                if (IsDefault) {
                    rightOut = AnimationUtils.loadAnimation(this, R.anim.translate_left);
                    linearLayout.startAnimation(rightOut);
                } else {
                    leftIn = AnimationUtils.loadAnimation(this, R.anim.translate_right);
                    leftIn.setDuration(1000);
                    linearLayout.startAnimation(leftIn);
                }
                IsDefault = !IsDefault;
                break;
            case R.id.car:
                // The car page opens with no title set, unlike the other web shortcuts.
                WebActivity_.intent(this).url(app.baseUrl + "/car").start();
                break;
            case R.id.illegal:
                WebActivity_.intent(this).title("违章查询").url(app.baseUrl + "/query").start();
                break;

            case R.id.news:
                WebActivity_.intent(this).title("新闻").url(app.baseUrl + "/news").start();
                break;
            case R.id.newsCenter:
                NewsActivity_.intent(this).start();
                break;
            case R.id.more:
                MoreActivity_.intent(this).start();
                break;

            default:
                break;
        }
    }

    @Background
    void loadWeather() {
        try {
            JSONObject obj = app.weather.get();
            // Only a status of 1000 is treated as a usable forecast; otherwise nothing is set and
            // the views keep their layout defaults.
            if (1000 == obj.optInt("status")) {
                JSONArray list = obj.optJSONObject("data").optJSONArray("forecast");
                // Exactly three days are read. A list with fewer entries makes getJSONObject
                // throw; days already dispatched stay shown and the rest are skipped via the
                // catch.
                for (int i = 0; i < 3; i++) {
                    JSONObject d = list.getJSONObject(i);
                    String temperature = d.optString("low");
                    // The week key is the last character of the date string, which the setters
                    // pass to app.getWeek.
                    String week = d.optString("date").substring(d.optString("date").length() - 1);
                    // Drops the first three characters and the last one of low, and the first
                    // three of high, then joins the two with a slash. For example, a 7-character
                    // low keeps its characters 3 to 5. A string too short for these cuts throws
                    // and ends the loop.
                    temperature = temperature.substring(3, temperature.length() - 1) + "/" + d.optString("high").substring(3);
                    // Weather.get turns the type text into an image name, used both for the asset
                    // file and for the suitability prompt.
                    String imgName = Weather.get(d.optString("type"));
                    LogUtils.i(String.format("type=%s|name=%s", d.optString("type"), imgName));
                    switch (i) {
                        case 0:
                            setToday(temperature, imgName);
                            break;
                        case 1:
                            setTomorrow(temperature, imgName, week);
                            break;
                        case 2:
                            setAcquired(temperature, imgName, week);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Only the message is logged; the failure is not shown to the user.
            LogUtils.e(e.getMessage());
        }
    }

    @UiThread
    void setToday(String temperature, String imgName) {
        today_temperature.setText(temperature);
        today_address.setText(R.string.hz);
        // Image names w1 through w5 select the suitable prompt; every other name gets the
        // not-suitable text.
        if (imgName.equals("w1") || imgName.equals("w2") || imgName.equals("w3") || imgName.equals("w4") || imgName.equals("w5")) {
            today_prompt.setText(R.string.text_suitable);
        } else {
            today_prompt.setText(R.string.text_not_suitable);
        }
        // Icons are PNG files in assets named after imgName, loaded by Glide into the matching
        // ImageView.
        Glide.with(this).load(String.format("file:///android_asset/%s.png", imgName)).into(today_weather);
    }

    @UiThread
    void setTomorrow(String temperature, String imgName, String week) {
        tomorrow_temperature.setText(temperature);
        tomorrow_week.setText(app.getWeek(week));
        Glide.with(this).load(String.format("file:///android_asset/%s.png", imgName)).into(tomorrow_weather);
    }

    @UiThread
    void setAcquired(String temperature, String imgName, String week) {
        acquired_temperature.setText(temperature);
        acquired_week.setText(app.getWeek(week));
        Glide.with(this).load(String.format("file:///android_asset/%s.png", imgName)).into(acquired_weather);
    }
}
