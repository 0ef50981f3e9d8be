/*
 * Public entry point that forwards each call to the DownloadManagerSdkImpl singleton, passing the
 * context stored when this object was built. Both classes are lazily created singletons, so the
 * context given to the first getInstance call is the one used for all later work.
 */
package com.download.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public class DownloadManagerSdk {
	public static final String TAG = DownloadManagerSdk.class.getSimpleName();
	private static Context mCtx = null;

	
	/**
	 * The field is volatile so that, with the double-checked lock below, another thread never sees
	 * a partly constructed instance.
	 */
	private volatile static DownloadManagerSdk instance = null;
	
	/**
	 * ctx is used only on the first call; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static DownloadManagerSdk getInstance(Context ctx){
		if (instance == null) {
			synchronized(DownloadManagerSdk.class){
				if (instance == null) {
					instance = new DownloadManagerSdk(ctx);
				}
			}
		}
		return instance;
	}
	
	
	private DownloadManagerSdk(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Returns the id the engine assigns, or -1 for a null task; a non-null mCallback is stored
	 * under that id.
	 */
	public Long startTask(DownTask downTask, DownTaskCallback mCallback) {
		return DownloadManagerSdkImpl.getInstance(mCtx).startTask(downTask, mCallback);
	}
	
	public void pauseTask(long downloadId) {
		DownloadManagerSdkImpl.getInstance(mCtx).pauseTask(downloadId);
	}
	
	public void removeTask(long downloadId) {
		DownloadManagerSdkImpl.getInstance(mCtx).removeTask(downloadId);
	}
	
	public void resumeTask(long downloadId) {
		DownloadManagerSdkImpl.getInstance(mCtx).resumeTask(downloadId);
	}
	
	public Uri getUriById(long downloadId) {
		return DownloadManagerSdkImpl.getInstance(mCtx).getUriById(downloadId);
	}

	public boolean isDownLoading(long downloadId) {
		return DownloadManagerSdkImpl.getInstance(mCtx).isDownLoading(downloadId);
	}
	
	public boolean isDownLoadCompleted(long downloadId) {
		return DownloadManagerSdkImpl.getInstance(mCtx).isDownLoadCompleted(downloadId);
	}
	
	public Map<Long, DownTask> getAllUnCompletedTasks(DownTaskCallback mCallback){
		return DownloadManagerSdkImpl.getInstance(mCtx).getAllUnCompletedTasks(mCallback);
	}

	public Map<Long, DownTask> getAllCompletedTasks(DownTaskCallback mCallback){
		return DownloadManagerSdkImpl.getInstance(mCtx).getAllCompletedTasks(mCallback);
	}
	
	public Map<Long, DownTask> getAllTasks(DownTaskCallback mCallback){
		return DownloadManagerSdkImpl.getInstance(mCtx).getAllTasks(mCallback);
	}
}
