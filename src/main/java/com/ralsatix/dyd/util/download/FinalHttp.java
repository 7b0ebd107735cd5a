package com.ralsatix.dyd.util.download;

import android.os.Handler;
import android.os.Looper;

import com.ralsatix.dyd.util.XXLog;
import com.ralsatix.dyd.util.download.entityhandler.EntityCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP client for file downloads: the transfer runs on a background thread and the
 * AjaxCallBack hears of it on the main thread.
 */
public class FinalHttp {

    private static final String TAG = "FinalHttp";
    private static final int TIMEOUT = 30 * 1000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads url into the file target. With isResume a partly downloaded target is continued
     * from its end (HTTP Range); a server that answers 416 to that is reported through onFailure
     * with errorNo 416. Without isResume the file is written anew.
     */
    public void download(final String url, final String target, final boolean isResume,
                         final AjaxCallBack<File> callBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                doDownload(url, new File(target), isResume, callBack);
            }
        });
    }

    private void doDownload(String url, final File file, boolean isResume, final AjaxCallBack<File> callBack) {
        HttpURLConnection conn = null;
        try {
            long done = isResume && file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                postFailure(callBack, new IOException("HTTP " + status + " for " + url), status,
                        conn.getResponseMessage());
                return;
            }
            // a server that ignores Range answers 200 with the whole file
            boolean append = status == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : done + length;
            ProgressCallBack progress = new ProgressCallBack(callBack);

            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    progress.callBack(total, done, false);
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            progress.callBack(total, done, true);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(file);
                }
            });
        } catch (IOException e) {
            XXLog.e(TAG, "download " + url, e);
            postFailure(callBack, e, 0, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postFailure(final AjaxCallBack<File> callBack, final Throwable t, final int errorNo,
                             final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, msg);
            }
        });
    }

    /**
     * Hands progress to onLoading on the main thread, once per whole percent (and always when
     * mustGoOn), and only while the total size is known.
     */
    private class ProgressCallBack implements EntityCallBack {
        private final AjaxCallBack<File> mCallBack;
        private long mLastPercent = -1;

        ProgressCallBack(AjaxCallBack<File> callBack) {
            mCallBack = callBack;
        }

        @Override
        public void callBack(final long count, final long current, boolean mustGoOn) {
            if (count <= 0) {
                return;
            }
            long percent = current * 100 / count;
            if (percent == mLastPercent && !mustGoOn) {
                return;
            }
            mLastPercent = percent;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onLoading(count, current);
                }
            });
        }
    }
}
