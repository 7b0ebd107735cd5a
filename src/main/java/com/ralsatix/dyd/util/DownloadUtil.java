/*
 * Starts or re-checks an app update download through the system download manager. downloadApk
 * first makes sure the system downloads provider is not disabled. It then uses the download id
 * saved in preferences to see whether the same URL is already queued, running or finished. If so,
 * it shows a tip, and when that download has finished it opens the installer; otherwise it
 * enqueues a new request and saves the new id. The saved id is the only state shared between
 * calls, so it must be stored right after enqueuing for later calls to recognize the download.
 */
package com.ralsatix.dyd.util;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.applicationclass.AppVersionModel;

public class DownloadUtil {
    private static final String TAG = DownloadUtil.class.getSimpleName();

    public static void downloadApk(Context context, AppVersionModel model) {
        // When the downloads provider package is disabled, nothing is enqueued or installed, and
        // only the state check is logged.
        if (checkDownloadManagerState(context)) {
            if (checkLastDownload(context, model)) {
                ToastUtil.showMessage(context, R.string.tip_have_already_started_download);
                checkDownloadStatus(context);
            } else {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The URL is trimmed here and in checkLastDownload, so the URI stored by the
                // download manager and the model URL compare equal on the next call.
                Request request = new Request(Uri.parse(model.url.trim()));
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
                request.setTitle(context.getString(R.string.app_name));
                request.setDestinationInExternalPublicDir("download", model.apkName);

                long enqueue = dm.enqueue(request);
                // Storing the id lets checkLastDownload and checkDownloadStatus find this download
                // later; it overwrites any earlier id.
                PreferenceUtil.saveLastDownloadApkId(enqueue);
            }
            XXLog.i(TAG, "AppVersionModel:" + model);
        }

    }

    /**
     * Returns true only when a saved id exists, the download manager still has a row for it, that
     * row's URI equals the trimmed model URL ignoring case, and its status is not failed. For
     * example, an earlier failed download of the same URL returns false, so a fresh request is
     * enqueued.
     */
    private static boolean checkLastDownload(Context context, AppVersionModel model) {
        boolean result = false;

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Query query = new Query();
        long lastDownloadApkId = PreferenceUtil.getLastDownloadApkId();
        // -1 is the default returned by getLastDownloadApkId when no id has ever been saved, so no
        // query is made.
        if (lastDownloadApkId != -1) {

            query.setFilterById(lastDownloadApkId);
            Cursor cursor = dm.query(query);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {

                int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI);

                String lastDownloadUri = cursor.getString(uriIndex);

                XXLog.i(TAG, "lastDownloadUri: " + lastDownloadUri + ", AppVersionModel:  " + model);

                // A failed download of the same url is started again.
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (!TextUtils.isEmpty(lastDownloadUri) && lastDownloadUri.equalsIgnoreCase(model.url.trim())
                        && status != DownloadManager.STATUS_FAILED) {
                    result = true;
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Reads the status of the saved download. Paused, pending and running need no action. A
     * successful download launches the package installer on the downloaded file's URI. Failed and
     * any other status do nothing.
     */
    private static void checkDownloadStatus(Context context) {

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Query query = new Query();
        long lastDownloadApkId = PreferenceUtil.getLastDownloadApkId();
        query.setFilterById(lastDownloadApkId);

        Uri uriForDownloadedFile = dm.getUriForDownloadedFile(lastDownloadApkId);
        Cursor cursor = dm.query(query);

        cursor.moveToFirst();

        int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cursor.getInt(statusIndex);
        cursor.close();
        switch (status) {

            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uriForDownloadedFile, "application/vnd.android.package-archive");
                // A new-task flag is needed because the passed context may not be an activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
                break;
        }
    }

    /**
     * Returns false only when the downloads provider is explicitly disabled; default and enabled
     * states both count as usable.
     */
    private static boolean checkDownloadManagerState(Context context) {
        boolean result = true;
        int enabledSetting = context.getPackageManager().getApplicationEnabledSetting(
                "com.android.providers.downloads");
        XXLog.d(TAG, String.format("enabledSetting:: %s", enabledSetting));
        if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            XXLog.e(TAG, "checkDownloadManagerState:: COMPONENT_ENABLED_STATE_DISABLED");
            result = false;
        }
        return result;
    }
}
