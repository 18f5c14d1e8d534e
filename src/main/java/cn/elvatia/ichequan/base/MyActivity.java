/*
 * Base activity that tints the status bar once injection is done and finishes when the view with
 * id topBack is clicked.
 */
package cn.elvatia.ichequan.base;

import android.app.Activity;

import cn.elvatia.ichequan.R;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity
public class MyActivity extends Activity {
    @AfterInject
    protected void initStatusBar() {
        initStatusBar(R.color.statusbar_bg);
    }

    protected void initStatusBar(int resId) {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏
        tintManager.setStatusBarTintEnabled(true);
        //设置状态栏颜色
        tintManager.setStatusBarTintResource(resId);
    }

    /**
     * With no id given, AndroidAnnotations binds this to the view whose id matches the method
     * name, R.id.topBack.
     */
    @Click
    protected void topBack() {
        finish();
    }
}
