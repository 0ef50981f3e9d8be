/*
 * Runs one download row to its end. On each pass the thread reloads the row: it deletes a row
 * flagged deleted along with its file, or downloads while control is run and the status hasn't
 * ended. It then checks again under the provider's lock and exits, dropping its id from mActive,
 * only when there is nothing left to do. During the transfer it writes the byte count after every
 * block and reloads the row, so a pause or removal stops it at the next block.
 */
package com.download.engine;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Carries out one download row: fetches its URL into the destination file, writing the byte
 * counts as it goes; waits for Wi-Fi when only Wi-Fi is allowed; stops on pause and goes on from
 * the bytes it has after resume; deletes row and file once the row is flagged deleted.
 */
class DownloadThread implements Runnable {
	/**
	 * Interval between Wi-Fi checks while waiting, which is also how often a pause or removal is
	 * noticed during the wait.
	 */
	private static final long NETWORK_POLL_MS = 200;
	private final Context mContext;
	private final DownloadProvider mProvider;
	private final long mId;
	private final Uri mUri;

	DownloadThread(Context context, DownloadProvider provider, long id) {
		mContext = context;
		mProvider = provider;
		mId = id;
		mUri = ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id);
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		DownloadInfo info = load();
		// Loops because a pause and resume, or a removal, can arrive while download runs. Those
		// updates find the id still in mActive and start no new thread, so this thread must pick
		// them up.
		while (true) {
			if (info != null && info.mDeleted) {
				new File(info.mFileName).delete();
				// Deletes through the provider directly, which removes the row and notifies
				// observers.
				mProvider.delete(mUri, null, null);
			} else if (info != null && isRunnable(info)) {
				download(info);
			}
			// Checked under the provider's lock, so a change made while this thread ends starts a
			// new one.
			synchronized (mProvider.mActive) {
				info = load();
				if (info == null || !(info.mDeleted || isRunnable(info))) {
					mProvider.mActive.remove(mId);
					return;
				}
			}
		}
	}

	/**
	 * True only for control run with a status below 200 or at 600 and above. Finished and failed
	 * rows are never downloaded again.
	 */
	private static boolean isRunnable(DownloadInfo info) {
		return info.mControl == Downloads.Impl.CONTROL_RUN && !Downloads.Impl.isStatusCompleted(info.mStatus);
	}

	private void download(DownloadInfo info) {
		// Only an exact NETWORK_WIFI waits. The status becomes 196, which query reports as paused.
		if (info.mAllowedNetworkTypes == DownloadManager.Request.NETWORK_WIFI && !isWifiActive()) {
			setStatus(Downloads.Impl.STATUS_QUEUED_FOR_WIFI);
			while (!isWifiActive()) {
				SystemClock.sleep(NETWORK_POLL_MS);
				if (stopRequested()) {
					return;
				}
			}
		}
		setStatus(Downloads.Impl.STATUS_RUNNING);
		File file = new File(info.mFileName);
		// Resumes only when the file on disk matches the recorded count. For example, 5000
		// recorded and 5000 on disk sends Range bytes=5000-, while a file of 4800 restarts from 0.
		long have = info.mCurrentBytes > 0 && file.length() == info.mCurrentBytes ? info.mCurrentBytes : 0;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(info.mUri).openConnection();
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			// A 200 reply means the server sent the whole body, so the count restarts and the file
			// is overwritten instead of appended.
			if (code == HttpURLConnection.HTTP_OK) {
				have = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				// Codes of 400 and above are stored as the status, so 404 ends as status 404,
				// which query reports as failed. Any other non-200, non-206 code ends as 495.
				finish(info, code >= 400 ? code : Downloads.Impl.STATUS_HTTP_DATA_ERROR);
				return;
			}
			long length = conn.getContentLength();
			ContentValues values = new ContentValues();
			// Content-Length covers only what this reply sends. After a Range request, 5000
			// already held plus 3000 sent gives 8000. An unknown length stores -1.
			values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, length < 0 ? -1 : have + length);
			values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, have);
			mProvider.update(mUri, values, null, null);
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			// Appends only when resuming. A fresh download or a 200 reply truncates the file.
			OutputStream out = new FileOutputStream(file, have > 0);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					have += n;
					values.clear();
					values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, have);
					// One row update per block. Stopping here skips finish, so no broadcast goes
					// out, and run's reload decides whether to go on.
					mProvider.update(mUri, values, null, null);
					if (stopRequested()) {
						return;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			finish(info, Downloads.Impl.STATUS_SUCCESS);
		} catch (IOException e) {
			// Failures to connect, read or write end the download with 495 and still broadcast.
			finish(info, Downloads.Impl.STATUS_HTTP_DATA_ERROR);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * True when the row is gone, flagged deleted or paused; a pause is recorded in the status.
	 */
	private boolean stopRequested() {
		// A missing row also counts as a stop, since it may already have been deleted.
		DownloadInfo now = load();
		if (now == null || now.mDeleted) {
			return true;
		}
		if (now.mControl != Downloads.Impl.CONTROL_RUN) {
			setStatus(Downloads.Impl.STATUS_PAUSED_BY_APP);
			return true;
		}
		return false;
	}

	private boolean isWifiActive() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		return active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private void setStatus(int status) {
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_STATUS, status);
		mProvider.update(mUri, values, null, null);
	}

	/**
	 * The broadcast is sent whatever the status, so receivers must query the status to tell
	 * success from failure.
	 */
	private void finish(DownloadInfo info, int status) {
		setStatus(status);
		Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intent.setPackage(info.mPackage);
		intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, mId);
		mContext.sendBroadcast(intent);
	}

	private DownloadInfo load() {
		// Queries through the provider object rather than a ContentResolver. The id uri narrows
		// the query to this one row.
		Cursor c = mProvider.query(mUri, null, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			DownloadInfo info = new DownloadInfo();
			new DownloadInfo.Reader(mContext.getContentResolver(), c).updateFromDatabase(info);
			return info;
		} finally {
			c.close();
		}
	}
}
