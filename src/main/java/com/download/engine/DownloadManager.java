/*
 * Wraps the download provider for an app. enqueue inserts a row, and the provider starts that
 * row's thread. pause, resume and remove only write the control or deleted columns, and the
 * provider hands those changes to the download's thread. query and getUriForDownloadedFile read
 * rows back and skip rows flagged deleted. query turns the engine's HTTP-like codes into the small
 * public set.
 */
package com.download.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;

/**
 * Client of the download provider: enqueues requests, answers queries in the public status codes
 * and pauses, resumes or removes downloads.
 */
public class DownloadManager {
	/**
	 * DownloadThread sends this action with EXTRA_DOWNLOAD_ID to the row's notification package
	 * when a download ends, whether it succeeded or failed.
	 */
	public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.XDOWNLOAD_COMPLETE";
	public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

	public static final String COLUMN_ID = Downloads.Impl._ID;
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
	public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";

	/**
	 * Public statuses are powers of two, unlike the engine's HTTP-like codes in Downloads.Impl.
	 */
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	private final ContentResolver mResolver;
	private final String mPackageName;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
	}

	public static class Request {
		public static final int NETWORK_MOBILE = 1;
		public static final int NETWORK_WIFI = 2;

		private final Uri mUri;
		private Uri mDestinationUri;
		private String mTitle;
		private String mDescription;
		private String mMimeType;
		/**
		 * All bits set by default. DownloadThread waits for Wi-Fi only when the value is exactly
		 * NETWORK_WIFI, so both the default and NETWORK_MOBILE|NETWORK_WIFI download on any
		 * network.
		 */
		private int mAllowedNetworkTypes = ~0;

		public Request(Uri uri) {
			mUri = uri;
		}

		public Request setDestinationUri(Uri uri) {
			mDestinationUri = uri;
			return this;
		}

		public Request setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Request setDescription(String description) {
			mDescription = description;
			return this;
		}

		public Request setMimeType(String mimeType) {
			mMimeType = mimeType;
			return this;
		}

		public Request setAllowedNetworkTypes(int flags) {
			mAllowedNetworkTypes = flags;
			return this;
		}
	}

	public static class Query {
		private Long mId;

		public Query setFilterById(long id) {
			mId = id;
			return this;
		}
	}

	/**
	 * Returns the new download's id.
	 */
	public long enqueue(Request request) {
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_URI, request.mUri.toString());
		// setDestinationUri must have been called: a null destination throws NullPointerException
		// here, before anything is inserted.
		values.put(Downloads.Impl._DATA, request.mDestinationUri.getPath());
		values.put(Downloads.Impl.COLUMN_TITLE, request.mTitle);
		values.put(Downloads.Impl.COLUMN_DESCRIPTION, request.mDescription);
		values.put(Downloads.Impl.COLUMN_MIME_TYPE, request.mMimeType);
		values.put(Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES, request.mAllowedNetworkTypes);
		values.put(Downloads.Impl.COLUMN_NOTIFICATION_PACKAGE, mPackageName);
		// The provider starts the download thread during insert, so the download may already be
		// running when the id comes back.
		return ContentUris.parseId(mResolver.insert(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, values));
	}

	/**
	 * The downloads not removed, with their byte counts and public status.
	 */
	public Cursor query(Query query) {
		MatrixCursor result = new MatrixCursor(new String[] {COLUMN_ID, COLUMN_BYTES_DOWNLOADED_SO_FAR,
				COLUMN_TOTAL_SIZE_BYTES, COLUMN_STATUS});
		// Without a filter, every download row is read.
		Uri uri = query.mId != null ? ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, query.mId)
				: Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI;
		// A removed download drops out of the results at once, even before its thread deletes the
		// row.
		Cursor c = mResolver.query(uri, null, Downloads.Impl.COLUMN_DELETED + "=0", null, null);
		if (c != null) {
			try {
				DownloadInfo.Reader reader = new DownloadInfo.Reader(mResolver, c);
				// A single DownloadInfo is refilled for each row. Its values are copied into the
				// MatrixCursor at once, so reusing it is enough.
				DownloadInfo info = new DownloadInfo();
				while (c.moveToNext()) {
					reader.updateFromDatabase(info);
					result.addRow(new Object[] {info.mId, info.mCurrentBytes, info.mTotalBytes,
							translateStatus(info.mStatus)});
				}
			} finally {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Maps engine codes to public ones. For example, 190 becomes 1 (pending), and both 193 and 196
	 * become 4 (paused). Any code not listed, such as 404 or 495, becomes 16 (failed).
	 */
	static int translateStatus(int status) {
		switch (status) {
		case Downloads.Impl.STATUS_PENDING:
			return STATUS_PENDING;
		case Downloads.Impl.STATUS_RUNNING:
			return STATUS_RUNNING;
		case Downloads.Impl.STATUS_PAUSED_BY_APP:
		case Downloads.Impl.STATUS_QUEUED_FOR_WIFI:
			return STATUS_PAUSED;
		case Downloads.Impl.STATUS_SUCCESS:
			return STATUS_SUCCESSFUL;
		default:
			return STATUS_FAILED;
		}
	}

	/**
	 * Pauses a download that hasn't ended; its thread stops at the next block.
	 */
	public void pauseDownload(long id) {
		// The selection status<200 leaves downloads that have already ended untouched. The status
		// is set to paused here at once, and DownloadThread also writes it when it notices the
		// control change.
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_PAUSED);
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PAUSED_BY_APP);
		mResolver.update(ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id), values,
				Downloads.Impl.COLUMN_STATUS + "<?", new String[] {Integer.toString(Downloads.Impl.STATUS_SUCCESS)});
	}

	/**
	 * Only the control column changes. The status stays paused until the thread writes running.
	 * The provider starts a thread for the id if none is running. A download that has already
	 * ended stays ended, because isRunnable rejects completed statuses.
	 */
	public void resumeDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_RUN);
		mResolver.update(ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id), values, null, null);
	}

	/**
	 * Flags the download deleted; the engine then stops it and deletes its row and file.
	 */
	public void remove(long id) {
		// The provider reacts to the deleted key by starting the download's thread if none is
		// running.
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_DELETED, 1);
		mResolver.update(ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id), values, null, null);
	}

	/**
	 * The file of a finished download, or null.
	 */
	public Uri getUriForDownloadedFile(long id) {
		Cursor c = mResolver.query(ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id), null,
				Downloads.Impl.COLUMN_DELETED + "=0", null, null);
		if (c == null) {
			return null;
		}
		try {
			// Only status 200 yields a file. Running, paused and failed downloads all return null,
			// as do missing or removed rows.
			if (c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow(Downloads.Impl.COLUMN_STATUS)) == Downloads.Impl.STATUS_SUCCESS) {
				return Uri.fromFile(new File(c.getString(c.getColumnIndexOrThrow(Downloads.Impl._DATA))));
			}
			return null;
		} finally {
			c.close();
		}
	}
}
