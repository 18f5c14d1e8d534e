/*
 * Stand-in for xUtils 2's HttpUtils, which no registry serves: downloads a URL to a file off the
 * main thread, calling back on the main thread with progress (once a percent). With autoResume a partial file is
 * continued by a Range request; a server that answers 416 (nothing left to send) reaches onFailure
 * with that code. With autoRename the file takes the name the server gives in Content-Disposition.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        handler.post(callBack::onStart);
        new Thread(() -> {
            try {
                File file = new File(target);
                long have = autoResume && file.exists() ? file.length() : 0;
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
                int code = conn.getResponseCode();
                if (code != 200 && code != 206) {
                    conn.disconnect();
                    fail(callBack, code, conn.getResponseMessage());
                    return;
                }
                boolean append = code == 206;
                long current = append ? have : 0;
                long total = current + conn.getContentLengthLong();
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buf = new byte[8192];
                    long reported = -1;
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        current += n;
                        long percent = total > 0 ? current * 100 / total : 0;
                        if (percent != reported) { // progress once a percent, not once a chunk
                            reported = percent;
                            final long done = current;
                            handler.post(() -> callBack.onLoading(total, done, false));
                        }
                    }
                }
                String disposition = conn.getHeaderField("Content-Disposition");
                if (autoRename && disposition != null && disposition.contains("filename=")) {
                    File renamed = new File(file.getParentFile(),
                            disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", ""));
                    if (file.renameTo(renamed)) file = renamed;
                }
                final File result = file;
                handler.post(() -> callBack.onSuccess(new ResponseInfo<>(result)));
            } catch (Exception e) {
                fail(callBack, 0, String.valueOf(e.getMessage()));
            }
        }).start();
    }

    private void fail(RequestCallBack<File> callBack, int code, String msg) {
        handler.post(() -> callBack.onFailure(new HttpException(code, msg), msg));
    }
}
