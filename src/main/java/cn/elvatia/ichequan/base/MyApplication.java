/*
 * Application object that, only in the main process, fills two lookup maps and builds the three
 * REST clients on a background thread. It then serves as a shared helper for toasts, EventBus
 * posting and registration, telephony and package queries, and network state. Other classes read
 * the public api, version and weather fields, which stay null until initial() has run.
 */
package cn.elvatia.ichequan.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.github.gartavo.common.LogUtils;
import com.github.gartavo.rest.RestBuilder;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

@EApplication
public class MyApplication extends Application {
    /**
     * Keyed by a day-of-week index where 1 through 5 are filled by initial(); no other key ever
     * gets an entry.
     */
    public final static Map<Integer, String> map = new HashMap<>();
    public final static Map<String, String> weekmap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        String procName = getProcessName(this, android.os.Process.myPid());
        Log.d("MyApplication", "进程名称" + procName);

        // Other processes of the app also create this Application, and only the one named after
        // the package runs initial(). Calling equals on the constant tolerates a null name.
        if ("cn.elvatia.ichequan".equals(procName)) {
            initial();
        }
    }

    /**
     * Scans the running processes for the given pid and returns its name. It returns null when the
     * list is null or no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        String processName = null;
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }
        return processName;
    }

    public String getLimitLine() {
        Calendar cal = Calendar.getInstance();
        // Calendar counts Sunday as 1, so Monday gives key 1 and "1/9". Sunday gives 0 and
        // Saturday gives 6, which have no entry and yield "无/无".
        String dd = MyApplication.map.get(cal.get(Calendar.DAY_OF_WEEK) - 1);
        return dd == null ? "无/无" : dd;
    }

    public String getWeek(String w) {
        // Keys are the single characters filled in initial(); any other key, including null,
        // yields "周日".
        String dd = MyApplication.weekmap.get(w);
        return dd == null ? "周日" : dd;
    }

    @Background
    void initial() {
        map.put(1, "1/9");
        map.put(2, "2/8");
        map.put(3, "3/7");
        map.put(4, "4/6");
        map.put(5, "5/0");

        weekmap.put("一", "周一");
        weekmap.put("二", "周二");
        weekmap.put("三", "周三");
        weekmap.put("四", "周四");
        weekmap.put("五", "周五");
        weekmap.put("六", "周六");
        weekmap.put("天", "周日");

        version = RestBuilder.create(VersionApi.class, server(VersionApi.baseUrl));
        weather = RestBuilder.create(WeatherApi.class, server(WeatherApi.baseUrl));
        api = RestBuilder.create(ClientApi.class, server(ClientApi.baseUrl));
    }

    /** 系统属性 ichequan.server（如 http://127.0.0.1:8080）替换地址的协议与主机 */
    static String server(String url) {
        String server = System.getProperty("ichequan.server");
        return server == null ? url : url.replaceFirst("^\\w+://[^/]+", server);
    }

    /**
     * REUSE runs the toast directly when already on the UI thread and posts it there otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void show(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void show(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    public void post(Object obj) {
        // Failures from EventBus are logged and swallowed, so callers never see them.
        try {
            EventBus.getDefault().post(obj);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    public void register(Object obj) {
        try {
            // The check avoids registering the same subscriber twice, which EventBus rejects with
            // an exception.
            if (!EventBus.getDefault().isRegistered(obj)) {
                EventBus.getDefault().register(obj);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    @SystemService
    TelephonyManager telManager;

    public String getTelephonyDeviceId() {
        return telManager.getDeviceId();
    }

    public String getMobile() {
        return telManager.getLine1Number();
    }

    public int curVersion() throws Exception {
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    }

    public boolean checkApkExist(String packageName) {
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        return null != intent;
    }

    /**
     * Any exception while resolving or starting the launch intent leaves done false, so the caller
     * only learns success or failure.
     */
    public boolean startActivity(String packageName) {
        boolean done = false;
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);
            done = true;
        } catch (Exception e) {
        }
        return done;
    }

    @SystemService
    ConnectivityManager connManager;

    public boolean isAvailable() {
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        return (null != netInfo && netInfo.isAvailable());
    }

    public boolean isWIFI() {
        NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (null != netInfo && netInfo.isAvailable());
    }

    public boolean isMobile() {
        NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (null != netInfo && netInfo.isAvailable());
    }

    public int getType() {
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        // Returns the ConnectivityManager type constant of the active network. It returns -1 when
        // none is active or the active one is not available.
        return (null != netInfo && netInfo.isAvailable()) ? netInfo.getType() : -1;
    }

    public String baseUrl = server("http://203.0.113.35:6060/icq/forum/f");
    public VersionApi version;
    public WeatherApi weather;
    public ClientApi api;
}
