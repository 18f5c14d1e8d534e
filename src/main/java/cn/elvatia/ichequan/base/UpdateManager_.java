package cn.elvatia.ichequan.base;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.elvatia.ichequan.R;

import org.androidannotations.api.BackgroundExecutor;

public final class UpdateManager_ extends UpdateManager {
    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private UpdateManager_(Context context) {
        context_ = context;
        init_();
    }

    public static UpdateManager_ getInstance_(Context context) {
        return new UpdateManager_(context);
    }

    private void init_() {
        appName = context_.getResources().getString(R.string.app_name);
        manager = ((NotificationManager) context_.getSystemService(Context.NOTIFICATION_SERVICE));
        app = MyApplication_.getInstance();
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showDialog(final String url) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                UpdateManager_.super.showDialog(url);
            }
        });
    }

    @Override
    public void start(final boolean isShow) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    UpdateManager_.super.start(isShow);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
