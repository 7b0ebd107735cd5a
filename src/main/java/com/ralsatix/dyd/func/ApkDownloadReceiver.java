/*
 * Handles the system's download-complete broadcast for the apk this app last queued. Downloads
 * with any other id are ignored. For the matching id it shows a completion toast and reads the
 * download's status from DownloadManager. On success it opens the package installer on the
 * downloaded file; otherwise it shows a failure message.
 */
package com.ralsatix.dyd.func;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dianyadian.consumer.R;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.util.ToastUtil;
import com.ralsatix.dyd.util.XXLog;

public class ApkDownloadReceiver extends BroadcastReceiver {

	private static final String TAG = ApkDownloadReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 is the fallback when the broadcast carries no id extra.
		long myDwonloadID = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		XXLog.i(TAG, "myDwonloadID:: " + myDwonloadID);
		long last_download_id = PreferenceUtil.getLastDownloadApkId();
		XXLog.i(TAG, "lastDownloadId:: " + last_download_id);

		// Only the download whose id was saved in preferences is handled; completions of other
		// downloads pass through silently.
		if (myDwonloadID == last_download_id) {
			ToastUtil.showMessage(context, R.string.tip_download_complete);
			
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			// The URI is fetched before the status is known, but it is only used in the success
			// branch.
			Uri uriForDownloadedFile = dm.getUriForDownloadedFile(myDwonloadID);

			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(myDwonloadID);
			Cursor cursor = dm.query(query);
			int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
			// A removed or cancelled download has no row left, and counts as failed.
			int status = cursor.moveToFirst() ? cursor.getInt(statusIndex) : DownloadManager.STATUS_FAILED;
			cursor.close();
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				XXLog.i(TAG, "uriForDownloadedFile:: " + uriForDownloadedFile);

				Intent apk_install_intent = new Intent(Intent.ACTION_VIEW);
				apk_install_intent.setDataAndType(uriForDownloadedFile,
						"application/vnd.android.package-archive");
				// NEW_TASK is needed because a receiver's context is not an activity.
				apk_install_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(apk_install_intent);
			} else {
				XXLog.e(TAG, "download failed!!");
				ToastUtil.showMessage(context, R.string.tip_download_file_failed);
			}
			XXLog.i(TAG, "status:: " + status);
		}
	}
}
