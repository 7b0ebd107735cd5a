/*
 * Downloads an update APK into the public download folder, shows progress in a notification and
 * opens the system installer once the file passes a check. downloadApk builds the target path and
 * refuses any name that would leave the folder. It then picks the forced or normal URL and hands
 * FinalHttp a FileAjaxCallBack. That callback drives the rest: onLoading turns byte counts into a
 * percent for notifyDownload, and onSuccess or a 416 failure calls installApk. installApk goes on
 * only when the archive has this app's package name and signatures. The static isDownloading flag
 * turns away new calls until the callback reports success or failure.
 */
package com.ralsatix.dyd.util.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.applicationclass.AppVersionModel;
import com.ralsatix.dyd.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class XDownloadUtilV2 {
    private static final String TAG = "XDownloadUtilV2";
    
    /**
     * Static, so it is shared by every call. It is set true when a download starts and cleared on
     * success or failure.
     */
    private static boolean isDownloading = false;
    
    /**
     * 下载APK
     * @param context
     * @param appVersionModel
     */
    public static void downloadApk(Context context, AppVersionModel appVersionModel) {
        // A call made while a download is running only shows a toast and starts nothing.
        if (isDownloading) {
            ToastUtil.showMessage(context, "应用正在下载...");
            return;
        }
        
        // Canonical paths resolve any .. or links in apkName, so a name like ../x.apk that lands
        // outside the folder is refused before anything is fetched.
        String path = getOrCreatePublicFolder("download");
        String apkPath = path + "//" + appVersionModel.apkName;
        if (!isInsideFolder(path, apkPath)) {
            ToastUtil.showMessage(context, "下载失败，请重试...");
            return;
        }

        FinalHttp fh = new FinalHttp();
        // Forced updates use ComUpUrl and others use url. Both are trimmed of surrounding
        // whitespace, and a null one throws here, before the flag is set.
        String url = appVersionModel.ForcedUpdate ? appVersionModel.ComUpUrl.trim() : appVersionModel.url.trim();
        // Set before the request starts, so a call that arrives while FinalHttp is still
        // connecting is already turned away.
        isDownloading = true;
        fh.download(url, apkPath, true, new FileAjaxCallBack(context, apkPath));
    }
    
    /**
     * 返回外部存储中指定的公共文件夹路径，不存在则创建
     */
    private static String getOrCreatePublicFolder (String namePath) { 
        File path = Environment.getExternalStoragePublicDirectory(namePath);
        if(path.exists()&&path.isDirectory()){ 
        } else { 
            path.mkdirs();//路径不存在，创建文件夹
        } 
        return path.getAbsolutePath();
    } 
    
    /**
     * 安装Apk
     */
    private static void installApk(Context context, String apkPath) {
        // The check runs before the intent is built, so a file with another package name or
        // signing key never reaches the installer.
        if (!isOwnPackageArchive(context, apkPath)) {
            ToastUtil.showMessage(context, "下载失败，请重试...");
            return;
        }
        // Since Android 7 a file:// Uri may not leave the app; the installer reads a content:// one.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath))
                : Uri.fromFile(new File(apkPath));
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may not be an Activity, and the read grant lets
        // the installer open the content Uri.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }

    /**
     * 文件路径是否位于指定文件夹内
     */
    private static boolean isInsideFolder(String folder, String filePath) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The trailing separator keeps a sibling such as /download2/app.apk from matching the
            // base /download, and it also rejects the folder path itself.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }

    /**
     * Apk的包名与签名是否与当前应用一致
     */
    private static boolean isOwnPackageArchive(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            // A file that cannot be parsed as an archive gives null and is rejected, as is one
            // whose package name differs from this app's.
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Empty signature lists are rejected so that two empty sets can't compare equal.
            if (archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing as sets ignores order: the archive passes only when its signatures are
            // exactly those of the installed app.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            // Any failure, such as the installed package not being found, counts as a mismatch.
            return false;
        }
    }
    
    private static final int DOWNLOAD_NOTIFY_ID = 1;//NotificationManager show the only notification when we call notify method.
    private static final String DOWNLOAD_CHANNEL_ID = "download";
    /**
     * 通知已下载百分比
     * @param context
     * @param percent
     */
    public static void notifyDownload(Context context, int percent) {
        // Nothing is posted without a context or for a negative percent.
        if (context == null || percent < 0) {
            return;
        }
        
        Notification.Builder builder = new Notification.Builder(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        builder.setSmallIcon(R.drawable.dyd);
        // Ongoing keeps the user from swiping the progress away; cancelDownload is what removes
        // it.
        builder.setOngoing(true);

        String title = context.getString(R.string.app_name);
        String downloadRateStr = context.getString(R.string.tip_downloaded_rate, percent);

        // Since Android 8 a notification is shown only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an ID that already exists adds no second channel, so this
            // can run on every progress update.
            manager.createNotificationChannel(new NotificationChannel(DOWNLOAD_CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(DOWNLOAD_CHANNEL_ID);
        }
        builder.setContentTitle(title).setContentText(downloadRateStr);
        manager.notify(DOWNLOAD_NOTIFY_ID, builder.build());
    }
    
    /**
     * 取消通知
     * @param context
     */
    public static void cancelDownload(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the progress notification posted under the shared ID.
        manager.cancel(DOWNLOAD_NOTIFY_ID);
    }
    
    /**
     * 下载回调类
     */
    private static class FileAjaxCallBack extends AjaxCallBack<File> {
        /**
         * Kept for the toasts, for the notification calls and for installing from mApkPath when
         * the server answers 416.
         */
        private final Context mContext;
        private final String mApkPath;

        public FileAjaxCallBack(Context context, String apkPath) {
            this.mContext = context;
            this.mApkPath = apkPath;
        }

        @Override
        public void onStart() {
            super.onStart();
            ToastUtil.showMessage(mContext, "开始下载...");
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // Cleared first, whichever branch follows, so the user can retry at once.
            isDownloading = false;
            // HTTP 416 means the requested range lies past the file's end. The code takes this to
            // mean the file is already complete and installs it from mApkPath.
            if (!TextUtils.isEmpty(""+errorNo) && errorNo == 416) {
                //已下载
                ToastUtil.showMessage(mContext, "应用已下载，无需重新下载...");
                installApk(mContext, mApkPath);
            } else {
                ToastUtil.showMessage(mContext, "下载失败，请重试...");
            }
            cancelDownload(mContext);
        }

        @Override
        public void onLoading(long count, long current) {
            super.onLoading(count, current);
            isDownloading = true;
            // Multiplying before dividing keeps the integer result exact enough: count 2000 and
            // current 500 give 500 * 100 / 2000 = 25.
            int percent = (int) (current * 100 / count);
            notifyDownload(mContext, percent);
        }

        @Override
        public void onSuccess(File t) {
            super.onSuccess(t);
            isDownloading = false;
            ToastUtil.showMessage(mContext, "下载完成");
            // Installs from the file the callback delivers rather than from mApkPath.
            installApk(mContext, t.getAbsolutePath());
            // The notification is cleared only after the installer has been started.
            cancelDownload(mContext);
        }
    }
}
