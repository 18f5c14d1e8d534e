package cn.elvatia.ichequan.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.androidannotations.api.BackgroundExecutor;

public final class MyApplication_ extends MyApplication {
    private static MyApplication INSTANCE_;

    private Handler handler_ = new Handler(Looper.getMainLooper());

    public static MyApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(MyApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        telManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        connManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    @Override
    public void show(final String msg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.show(msg);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    MyApplication_.super.show(msg);
                }
            });
        }
    }

    @Override
    public void show(final int resId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.show(resId);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    MyApplication_.super.show(resId);
                }
            });
        }
    }

    @Override
    public void initial() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MyApplication_.super.initial();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
