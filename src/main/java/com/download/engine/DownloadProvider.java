/*
 * Content provider over one SQLite table of downloads. Every change notifies
 * ALL_DOWNLOADS_CONTENT_URI. mActive records the ids that have a DownloadThread. An insert, or an
 * update of control or deleted on an id uri, calls start, which creates a thread only for an id
 * not already in mActive. The thread reads and writes its row by calling this provider's methods
 * directly, and it removes its id from mActive under the same lock before it exits.
 */
package com.download.engine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the downloads in SQLite and runs each one on a background DownloadThread. Every change
 * notifies ALL_DOWNLOADS_CONTENT_URI. Uris are ALL_DOWNLOADS_CONTENT_URI or that uri with an id.
 */
public class DownloadProvider extends ContentProvider {
	private static final String TABLE = "downloads";
	private SQLiteOpenHelper mOpenHelper;
	/** Ids that have a DownloadThread running. */
	final Set<Long> mActive = new HashSet<Long>();

	@Override
	public boolean onCreate() {
		// Schema version 1. The column defaults give a new row control run, status pending (190),
		// 0 current bytes, -1 total bytes and not deleted.
		mOpenHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + Downloads.Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ Downloads.Impl.COLUMN_URI + " TEXT, " + Downloads.Impl._DATA + " TEXT, "
						+ Downloads.Impl.COLUMN_MIME_TYPE + " TEXT, " + Downloads.Impl.COLUMN_TITLE + " TEXT, "
						+ Downloads.Impl.COLUMN_DESCRIPTION + " TEXT, " + Downloads.Impl.COLUMN_NOTIFICATION_PACKAGE + " TEXT, "
						+ Downloads.Impl.COLUMN_ALLOWED_NETWORK_TYPES + " INTEGER, "
						+ Downloads.Impl.COLUMN_CONTROL + " INTEGER DEFAULT " + Downloads.Impl.CONTROL_RUN + ", "
						+ Downloads.Impl.COLUMN_STATUS + " INTEGER DEFAULT " + Downloads.Impl.STATUS_PENDING + ", "
						+ Downloads.Impl.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0, "
						+ Downloads.Impl.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, "
						+ Downloads.Impl.COLUMN_DELETED + " INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure. In that case no notification goes out and
		// no thread starts.
		if (id < 0) {
			return null;
		}
		notifyChange();
		start(id);
		return ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Where where = new Where(uri, selection, selectionArgs);
		Cursor c = mOpenHelper.getReadableDatabase().query(TABLE, projection, where.selection, where.args, null, null, sortOrder);
		// Every cursor watches the collection uri, so any notifyChange from this provider reaches
		// it.
		c.setNotificationUri(getContext().getContentResolver(), Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI);
		return c;
	}

	/**
	 * A change of control or deleted (pause, resume, remove) hands the download to its thread,
	 * starting one when none runs.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Where where = new Where(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, where.selection, where.args);
		if (count > 0) {
			notifyChange();
			// The thread's own writes of status and byte counts never contain control or deleted,
			// so they don't start threads. A collection uri has an id of -1 and starts nothing
			// either.
			if (where.id >= 0 && (values.containsKey(Downloads.Impl.COLUMN_CONTROL) || values.containsKey(Downloads.Impl.COLUMN_DELETED))) {
				start(where.id);
			}
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Where where = new Where(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, where.selection, where.args);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, null);
	}

	private void start(long id) {
		synchronized (mActive) {
			// add returns false when the id is already present, so at most one thread runs per id.
			// The thread itself is created outside the lock.
			if (!mActive.add(id)) {
				return;
			}
		}
		new Thread(new DownloadThread(getContext(), this, id), "DownloadThread-" + id).start();
	}

	/** The caller's selection, narrowed to the id the uri ends with. */
	private static class Where {
		long id = -1;
		String selection;
		String[] args;

		Where(Uri uri, String selection, String[] selectionArgs) {
			this.selection = selection;
			this.args = selectionArgs;
			// A uri like .../all_downloads/5 has two path segments, so its last segment is the id.
			if (uri.getPathSegments().size() > 1) {
				id = ContentUris.parseId(uri);
				// For example, selection "status<?" with args ["200"] on .../5 becomes "(status<?)
				// AND _id=?" with args ["200", "5"].
				this.selection = (selection == null ? "" : "(" + selection + ") AND ") + Downloads.Impl._ID + "=?";
				int n = selectionArgs == null ? 0 : selectionArgs.length;
				this.args = Arrays.copyOf(selectionArgs == null ? new String[0] : selectionArgs, n + 1);
				this.args[n] = Long.toString(id);
			}
		}
	}
}
