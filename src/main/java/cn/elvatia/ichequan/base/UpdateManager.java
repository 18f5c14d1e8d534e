/*
 * Checks a version file against the installed version code. When the file is newer, it asks the
 * user, downloads the package to external storage and opens the installer. start() runs in the
 * background, showDialog() runs on the UI thread, and update() starts the download. The download
 * callback reports progress in one notification and reuses the target path on failure.
 */
package cn.elvatia.ichequan.base;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import cn.elvatia.ichequan.R;

import com.github.gartavo.common.LogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EBean
public class UpdateManager {
    /**
     * One fixed id, so each progress update replaces the same notification and onFailure can
     * cancel it.
     */
    private final static int notifyId = 111;
    @RootContext
    Context context;

    @SystemService
    NotificationManager manager;

    @App
    MyApplication app;

    @StringRes
    String appName;

    @Background
    public void start(boolean isShow) {
        try {
            if (app.isAvailable()) {
                int cur = app.curVersion();
                JSONObject json = app.version.checkUpdate();
                // A missing "ver" counts as 1. For example, installed code 3 and ver 5 lead to the
                // dialog, while 5 and 5 show app_latest.
                int latest = json.optInt("ver", 1);
                if (cur >= latest) {
                    if (isShow) app.show(R.string.app_latest);
                } else {
                    String url = json.optString("url");
                    showDialog(url);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            if (isShow) app.show(R.string.app_latest);
        }
    }

    @UiThread
    void showDialog(final String url) {
        new AlertDialog.Builder(context).setTitle("应用升级")
                .setMessage("发现新版本，要立即更新吗?")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        update(url);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * Set by update() before the download starts and read by the failure callback; a second update
     * overwrites it.
     */
    private String target;

    private void update(final String url) {
        // The last path segment keeps its leading slash, so a url ending in /app.apk gives the
        // storage root plus /app.apk.
        target = Environment.getExternalStorageDirectory().getPath() + url.substring(url.lastIndexOf("/"));
        LogUtils.d("target=" + target);

        HttpUtils http = new HttpUtils();
        http.download(url, target, true, true, new RequestCallBack<File>() {
            // One builder per download, so later callbacks change the same notification content.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            @Override
            public void onStart() {
                builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(appName)
                        .setContentText("应用下载中...")
                        .setContentInfo("0%")
                        .setProgress(100, 0, false)
                        .setOngoing(true)
                        .setAutoCancel(true);
                manager.notify(notifyId, builder.build());
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Multiplying the longs before dividing keeps precision, so 500 of 2000 bytes
                // gives 25. An unknown total of 0 or less shows 0 instead of dividing by zero.
                int progress = total > 0 ? (int) (current * 100 / total) : 0;
                LogUtils.d("progress=" + progress);
                builder.setContentInfo(progress + "%").setProgress(100, progress, false);
                manager.notify(notifyId, builder.build());
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
                // The installer opens right away, and the notification below carries the same
                // intent so a tap reopens it.
                context.startActivity(it);

                // A zero max and zero progress remove the bar, and the shared id replaces the
                // progress notification with this finished one.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, it, 0))
                        .setContentText("下载完成，点击安装")
                        .setContentInfo(null)
                        .setProgress(0, 0, false)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setTicker(appName + "下载完成，点击安装!");
                manager.notify(notifyId, builder.build());
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(error.getExceptionCode() + "-" + msg);
                manager.cancel(notifyId);
                // 416: file already fully downloaded, install the existing one
                if (error.getExceptionCode() == 416) {
                    // Uses the target field, since the callback receives no file on failure.
                    File file = new File(target);
                    if (file.exists()) {
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        context.startActivity(it);
                    }
                }
            }
        });
    }
}
