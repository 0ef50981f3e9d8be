/*
 * Holds one download's columns in public fields and copies them from a cursor row. Reader looks
 * each column up by name, so a cursor that lacks any of them throws IllegalArgumentException. One
 * DownloadInfo can be refilled row after row while the caller moves the cursor, as
 * DownloadManager.query does.
 */
package com.download.engine;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

/**
 * One download row as the engine and the SDK see it.
 */
public class DownloadInfo {
	public long mId;
	public String mUri;
	public String mFileName;
	public String mMimeType;
	public String mTitle;
	public String mPackage;
	public int mAllowedNetworkTypes;
	public int mControl;
	public int mStatus;
	public long mCurrentBytes;
	/**
	 * Starts at -1 from the table default, until DownloadThread learns a length from the server.
	 */
	public long mTotalBytes;
	public boolean mDeleted;

	/**
	 * Reads the cursor's current row into a DownloadInfo.
	 */
	public static class Reader {
		private final Cursor mCursor;

		public Reader(ContentResolver resolver, Cursor cursor) {
			mCursor = cursor;
		}

		/**
		 * The result reflects the row the cursor is on, so the caller must have moved the cursor
		 * onto a row first.
		 */
		public DownloadInfo newDownloadInfo(Context context, SystemFacade systemFacade) {
			DownloadInfo info = new DownloadInfo();
			updateFromDatabase(info);
			return info;
		}

		/**
		 * Overwrites every field of info, so nothing is left over from an earlier row.
		 */
		public void updateFromDatabase(DownloadInfo info) {
			info.mId = getLong(Downloads.Impl._ID);
			info.mUri = getString(Downloads.Impl.COLUMN_URI);
			info.mFileName = getString(Downloads.Impl._DATA);
			info.mMimeType = getString(Downloads.Impl.COLUMN_MIME_TYPE);
			info.mTitle = getString(Downloads.Impl.COLUMN_TITLE);
			info.mPackage = getString(Downloads.Impl.COLUMN_NOTIFICATION_PACKAGE);
			info.mAllowedNetworkTypes = (int) getLong(Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES);
			info.mControl = (int) getLong(Downloads.Impl.COLUMN_CONTROL);
			info.mStatus = (int) getLong(Downloads.Impl.COLUMN_STATUS);
			info.mCurrentBytes = getLong(Downloads.Impl.COLUMN_CURRENT_BYTES);
			info.mTotalBytes = getLong(Downloads.Impl.COLUMN_TOTAL_BYTES);
			// Any stored value other than 1, including the default 0, reads as not deleted.
			info.mDeleted = getLong(Downloads.Impl.COLUMN_DELETED) == 1;
		}

		private String getString(String column) {
			return mCursor.getString(mCursor.getColumnIndexOrThrow(column));
		}

		private long getLong(String column) {
			return mCursor.getLong(mCursor.getColumnIndexOrThrow(column));
		}
	}
}
