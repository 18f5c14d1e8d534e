/*
 * Splash screen that waits two seconds, then opens MainActivity and closes itself. init runs after
 * injection and is posted to the UI thread with that delay.
 */
package cn.elvatia.ichequan;

import android.app.Activity;

import cn.elvatia.ichequan.base.MyApplication;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_start)
public class StartActivity extends Activity {
    @App MyApplication app;

    @AfterInject
    @UiThread(delay = 2000, propagation = UiThread.Propagation.REUSE)
    void init() {
        // Skips the hand-off if the activity is already finishing by the time the delay ends, for
        // example after the user pressed back.
        if (isFinishing()) return;
        MainActivity_.intent(this).start();
        finish();
    }
}
