/*
 * Names the provider authority, its content uri and table columns, the control values and the
 * engine's status codes. These constants are shared by DownloadManager, the provider, its thread
 * and DownloadInfo.
 */
package com.download.engine;

import android.net.Uri;

/**
 * The download provider's contract: its URI, columns, control values and the statuses the engine
 * keeps (HTTP-like: 1xx in progress, 200 success, 4xx and 5xx failure).
 */
public final class Downloads {
	public static final String AUTHORITY = "com.download.engine.downloads";

	public static final class Impl {
		/**
		 * The provider accepts this uri alone or with an id appended.
		 */
		public static final Uri ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/all_downloads");

		public static final String _ID = "_id";
		public static final String COLUMN_URI = "uri";
		/** Path of the destination file. */
		public static final String _DATA = "_data";
		public static final String COLUMN_MIME_TYPE = "mimetype";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_DESCRIPTION = "description";
		public static final String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";
		public static final String COLUMN_ALLOWED_NETWORK_TYPES = "allowed_network_types";
		public static final String COLUMN_CONTROL = "control";
		public static final String COLUMN_STATUS = "status";
		public static final String COLUMN_CURRENT_BYTES = "current_bytes";
		public static final String COLUMN_TOTAL_BYTES = "total_bytes";
		public static final String COLUMN_DELETED = "deleted";

		public static final int CONTROL_RUN = 0;
		public static final int CONTROL_PAUSED = 1;

		/**
		 * The 1xx codes mean not yet ended. DownloadManager.translateStatus maps 193 and 196 to
		 * the public paused status.
		 */
		public static final int STATUS_PENDING = 190;
		public static final int STATUS_RUNNING = 192;
		public static final int STATUS_PAUSED_BY_APP = 193;
		public static final int STATUS_QUEUED_FOR_WIFI = 196;
		public static final int STATUS_SUCCESS = 200;
		public static final int STATUS_HTTP_DATA_ERROR = 495;

		/**
		 * A status from 200 through 599 counts as ended. For example, 193 is not ended, while 200,
		 * 404 and 495 are.
		 */
		public static boolean isStatusCompleted(int status) {
			return status >= 200 && status < 600;
		}
	}
}
