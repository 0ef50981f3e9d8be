/*
 * Wraps the engine's DownloadManager and keeps a cache of DownloadInfo rows, read from the
 * downloads provider, to send progress, finish and failure events to per-id callbacks. The
 * constructor and a content observer call enqueueUpdate, which posts to a background
 * HandlerThread. There, updateLocked re-reads all rows under the mDownloads lock, and for each
 * already-cached row updateView posts a DownStatus to MyHandler. MyHandler turns each status into
 * a callback on the creating thread's looper, and a completion broadcast receiver can also call
 * onFinish.
 */
package com.download.sdk;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.download.engine.DownloadInfo;
import com.download.engine.DownloadManager;
import com.download.engine.Downloads;
import com.download.engine.RealSystemFacade;
import com.download.engine.SystemFacade;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DownloadManagerSdkImpl {

	
	public static final String TAG = DownloadManagerSdkImpl.class.getSimpleName();
	
	/**
	 * This is the what value for MyHandler messages; MSG_UPDATE is a separate code that goes to
	 * the update thread's handler.
	 */
	private static final int UPDATE = 0;
	/**
	 * These are binary units, 1024 bytes per K and 1024*1024 = 1048576 bytes per M, used by
	 * getAppSize.
	 */
	private static final int KB_2_BYTE = 1024;
    private static final int MB_2_BYTE = 1048576;

	
	private static Context mCtx = null;
	
	/**
	 * The pattern keeps at most two decimals and drops trailing zeros, so 1.50 prints as 1.5 and
	 * 2.0 prints as 2.
	 */
	static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
	
	/**
	 * Cache of engine rows keyed by download id; it is also the lock that guards each refresh and
	 * the getAll* readers.
	 */
	private Map<Long, DownloadInfo> mDownloads = new HashMap<Long, DownloadInfo>();
	private HandlerThread mUpdateThread;
	private Handler mUpdateHandler;
	SystemFacade mSystemFacade = null;
	private static final int MSG_UPDATE = 1;
	/**
	 * Entries come from startTask and the getAll* methods and are never removed in this class.
	 */
	private Map<Long, DownTaskCallback> mDownloadsCallback = new HashMap<Long, DownTaskCallback>();// 下载ID对应的回调

	
	DownloadManagerContentObserver mObserver = null;
	CompleteReceiver mCompleteReceiver = null;
	DownloadManager mDownloadManager = null;
	MyHandler handler = null;
	
	
	private volatile static DownloadManagerSdkImpl instance = null;
	
	/**
	 * The first caller's context is kept, and that thread must have a Looper because the
	 * constructor builds Handlers bound to it.
	 */
	public static DownloadManagerSdkImpl getInstance(Context ctx){
		if (instance == null) {
			synchronized(DownloadManagerSdkImpl.class){
				if (instance == null) {
					instance = new DownloadManagerSdkImpl(ctx);
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * Registers for provider changes and completion broadcasts and starts the update thread. It
	 * then enqueues a first refresh so the cache is filled without waiting for a change.
	 */
	private DownloadManagerSdkImpl(Context ctx) {
		mCtx = ctx;
		mSystemFacade = new RealSystemFacade(mCtx);
		mObserver = new DownloadManagerContentObserver();
		mCtx.getContentResolver().registerContentObserver(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, true, mObserver);
		mCompleteReceiver = new CompleteReceiver();
		mCtx.registerReceiver(mCompleteReceiver, new IntentFilter("android.intent.action.XDOWNLOAD_COMPLETE"));
		mDownloadManager = new DownloadManager(mCtx.getContentResolver(), mCtx.getApplicationInfo().packageName);
		mUpdateThread = new HandlerThread(TAG + "-UpdateThread");
		mUpdateThread.start();
		mUpdateHandler = new Handler(mUpdateThread.getLooper(), mUpdateCallback);
		handler = new MyHandler();
		enqueueUpdate();
	}
	
	/**
     * Schedules a refresh of the download list on the update thread.
     */
    public void enqueueUpdate() {
        if (mUpdateHandler != null) {
            // Dropping a still-queued refresh first collapses a burst of change notifications into
            // one full re-read.
            mUpdateHandler.removeMessages(MSG_UPDATE);
            mUpdateHandler.obtainMessage(MSG_UPDATE).sendToTarget();
        }
    }
    
    
    private Handler.Callback mUpdateCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // This runs on the update thread, so the lowered priority affects only background
            // refreshes.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Holding the cache lock for the whole pass keeps getAll* callers from seeing a
            // half-updated map.
            synchronized (mDownloads) {
                updateLocked();
                return true;
            }
        }
    };
    
    
    private class DownloadManagerContentObserver extends ContentObserver {
	    public DownloadManagerContentObserver() {
	        // new Handler() binds to the creating thread's looper, so onChange arrives there and
	        // only hands work off through enqueueUpdate.
	        super(new Handler());
	    }

	    @Override
	    public void onChange(boolean selfChange) {
	    	Log.d(TAG, "onChange-------------------");
	    	enqueueUpdate();
	    }
	}
    
  //获取开始 暂停  恢复下载的反馈
    private void updateLocked() {
        final long now = mSystemFacade.currentTimeMillis();
        // Starts with every cached id; ids found in the cursor are removed, so whatever remains
        // afterwards has vanished from the provider.
        Set<Long> idsNoLongerInDatabase = new HashSet<Long>(mDownloads.keySet());
        ContentResolver resolver = mCtx.getContentResolver();

        Cursor cursor = resolver.query(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            try {
                DownloadInfo.Reader reader = new DownloadInfo.Reader(resolver, cursor);
                int idColumn = cursor.getColumnIndexOrThrow(Downloads.Impl._ID);
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    idsNoLongerInDatabase.remove(id);
                    DownloadInfo info = mDownloads.get(id);
                    // A known row is refreshed and its status pushed to listeners. A row seen for
                    // the first time is only cached, so its first callback comes on a later
                    // refresh.
                    if (info != null) {
                    	updateDownload(reader, info, now);
                    	updateView(info.mId);
                    } else {
                    	info = insertDownloadLocked(reader, now);
                    }
                    // Rows flagged as deleted are dropped from the cache at once, without waiting
                    // for the row to leave the provider.
                    if (info.mDeleted) {
                    	deleteDownloadLocked(id);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Any rows left in the idsNoLongerInDatabase set indicate
        // download entries that have been deleted from the provider. Remove the
        // download objects for them.
        for (Long id : idsNoLongerInDatabase) {
        	deleteDownloadLocked(id);
        }

    }
    
    /**
     * Returns null when the id has no row; otherwise it returns a snapshot read from the first row
     * of the filtered query. The cursor is closed in every case.
     */
    public DownStatus getBytesAndStatus(long downloadId) {
        DownStatus info = null;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
        	c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
            	info = new DownStatus();
            	info.mId = downloadId;
                info.mCurrentBytes = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                info.mTotalBytes = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                info.mStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return info;
    }

    /**
     * For example, 500 gives 500B, 1536 gives 1536/1024 = 1.5K and 3000000 gives 2.86M; zero or a
     * negative size gives 0M.
     */
    public CharSequence getAppSize(long size) {
        StringBuilder sb = new StringBuilder(16);
        if (size <= 0) {
            sb.append("0M");
        }
        else if (size >= MB_2_BYTE) {
            sb.append(DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE));
            sb.append("M");
        } else if (size >= KB_2_BYTE) {
            sb.append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE));
            sb.append("K");
        } else {
            sb.append(size);
            sb.append("B");
        }
        return sb.toString();
    }
    /**
     * For example, 512 of 2048 gives 25%, and 2 of 3 gives 66% because the cast truncates.
     * Progress past max is capped at 100%, and a non-positive value on either side gives 0%.
     */
    public String getNotiPercent(long progress, long max) {
    	int percent = 0;
    	if (progress > 0 && max > 0 ) {
    		if (progress > max) {
    			percent = 100;
    		} else {
    			percent = (int) (((double) progress / (double) max) * 100);
    		}
    	}
        StringBuilder sb = new StringBuilder(16);
        sb.append(percent);
        sb.append("%");
        return sb.toString();
    }

    //是否下载中
	public boolean isDownloading(int status) {
        // Paused and pending count as in progress, so MyHandler still sends onProgress for them.
        return (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING);
    }
	//是否下载完成
    public boolean isCompleted(int status) {
        return (status == DownloadManager.STATUS_SUCCESSFUL);
    }
  
    public int getStatusById(long downloadId) {
    	return getInt(downloadId, DownloadManager.COLUMN_STATUS);
    }

    /**
     * Returns -1 when the id has no row, and closes the cursor on both paths.
     */
    private int getInt(long downloadId, String columnName) {
    	DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
        	c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(columnName));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }
    
    /**
     * Returns null when no callback was registered for the id.
     */
    public DownTaskCallback getDownTaskCallback(Long mId) {
    	return mDownloadsCallback.get(mId);
    }
    
    
    
    /**
     * Queries on the calling thread, which during a refresh is the update thread. It then posts
     * the snapshot to MyHandler so callbacks run on the looper that created the instance; an id
     * with no row posts nothing.
     */
    public void updateView(Long mId) {
    	DownStatus downStatus = getBytesAndStatus(mId);
    	if (downStatus != null) {
			Message msg = handler.obtainMessage();
	    	msg.what = UPDATE;
	    	msg.obj = downStatus;
	    	handler.sendMessage(msg);
    	}
	}
    
	/**
	 * Handles the custom completion action. The status is checked again, so a broadcast without an
	 * id, or for a download that did not succeed, is ignored. MyHandler can also send onFinish for
	 * the same id, so a listener may receive it more than once.
	 */
	class CompleteReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        Log.d(TAG, "DOWNLOAD COMPLTED");
	        long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
	        if (completeDownloadId < 0 || !isDownLoadCompleted(completeDownloadId)) {
	        	return;
	        }
	        DownTaskCallback dcb = getDownTaskCallback(completeDownloadId);
	        if(dcb != null) {
	        	dcb.onFinish(completeDownloadId);
	        }
	    }
	}
	
	private void updateDownload(DownloadInfo.Reader reader,
            DownloadInfo info, long now) {
        	reader.updateFromDatabase(info);
	}
	
    private DownloadInfo insertDownloadLocked(DownloadInfo.Reader reader,
            long now) {
    	    	// Builds the record from the cursor's current row and caches it under the id that
    	    	// the record carries.
    	    	DownloadInfo info = reader.newDownloadInfo(mCtx, mSystemFacade);
	        mDownloads.put(info.mId, info);
	        return info;
	}

    private void deleteDownloadLocked(long id) {
        // An id that is not in the cache is a no-op.
        DownloadInfo info = mDownloads.get(id);
        if (info != null) {
        	mDownloads.remove(info.mId);
        }
    }
    
    /**
     * Enqueues a Wi-Fi-only request built from the task's fields and returns the engine's id; a
     * null task returns -1L. A null mCallback leaves no entry, so that id's events reach no
     * listener until a getAll* call registers one.
     */
    public Long startTask(DownTask downTask, DownTaskCallback mCallback) {
    	if (downTask == null) {
    		return -1L;
    	}
    	Long id = null;
    	if (!mDownloadsCallback.containsKey(id)) {
    		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downTask.mSrcUrl));  
        	request.setDestinationUri(downTask.mDestUri);  
        	request.setTitle(downTask.mTitle);
        	request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        	request.setMimeType(downTask.mMimeType);
        	request.setDescription(downTask.mDesc);
        	id = mDownloadManager.enqueue(request);
	    	if (mCallback != null) {
	    		mDownloadsCallback.put(id, mCallback);
			}
    	}
    	return id;
    }

    /**
     * Builds fresh DownTask copies from the cache as of the last refresh, not from a live query.
     * An id that already has a callback keeps it; only the other ids get mCallback, which may be
     * null.
     */
    public Map<Long, DownTask> getAllTasks(DownTaskCallback mCallback) {
    	Map<Long, DownTask> downTasks = new HashMap<Long, DownTask>();
    	synchronized (mDownloads) {
    		Set<Long> downIds = mDownloads.keySet();
    		for (Long id : downIds) {
    			DownloadInfo info = mDownloads.get(id);
    			DownTask downTask = new DownTask();
    			downTask.mId = info.mId;
    			downTask.mDestUri = Uri.parse(info.mFileName);
    			downTask.mMimeType = info.mMimeType;
    			downTask.mSrcUrl = info.mUri;
    			downTask.mTitle = info.mTitle;
    			downTask.mCurSize = info.mCurrentBytes;
    			downTask.mTotalSize = info.mTotalBytes;
    			downTasks.put(id, downTask);
    			//存储回调
    			if (!mDownloadsCallback.containsKey(downTask.mId)) {
    				mDownloadsCallback.put(downTask.mId, mCallback);
				}
			}
    	}
    	return downTasks;
    }
    
	public Map<Long, DownTask> getAllCompletedTasks(DownTaskCallback mCallback) {
		Map<Long, DownTask> downTasks = new HashMap<Long, DownTask>();
    	synchronized (mDownloads) {
    		Set<Long> downIds = mDownloads.keySet();
    		for (Long id : downIds) {
    			DownloadInfo info = mDownloads.get(id);
    			// Only rows whose cached status equals the provider's success code are returned
    			// here.
    			if (info.mStatus == Downloads.Impl.STATUS_SUCCESS) {
    				DownTask downTask = new DownTask();
        			downTask.mId = info.mId;
        			downTask.mDestUri = Uri.parse(info.mFileName);
        			downTask.mMimeType = info.mMimeType;
        			downTask.mSrcUrl = info.mUri;
        			downTask.mTitle = info.mTitle;
        			downTask.mCurSize = info.mCurrentBytes;
        			downTask.mTotalSize = info.mTotalBytes;
        			downTasks.put(id, downTask);
        			//存储回调
        			if (!mDownloadsCallback.containsKey(downTask.mId)) {
        				mDownloadsCallback.put(downTask.mId, mCallback);
    				}
				}
    		}
    	}
    	return downTasks;
	}


	public Map<Long, DownTask> getAllUnCompletedTasks(DownTaskCallback mCallback) {
		Map<Long, DownTask> downTasks = new HashMap<Long, DownTask>();
    	synchronized (mDownloads) {
    		Set<Long> downIds = mDownloads.keySet();
    		for (Long id : downIds) {
    			DownloadInfo info = mDownloads.get(id);
    			// This takes every row not marked as success, so failed downloads are listed here
    			// too.
    			if (info.mStatus != Downloads.Impl.STATUS_SUCCESS) {
    				DownTask downTask = new DownTask();
        			downTask.mId = info.mId;
        			downTask.mDestUri = Uri.parse(info.mFileName);
        			downTask.mMimeType = info.mMimeType;
        			downTask.mSrcUrl = info.mUri;
        			downTask.mTitle = info.mTitle;
        			downTask.mCurSize = info.mCurrentBytes;
        			downTask.mTotalSize = info.mTotalBytes;
        			downTasks.put(id, downTask);
        			//存储回调
        			if (!mDownloadsCallback.containsKey(downTask.mId)) {
        				mDownloadsCallback.put(downTask.mId, mCallback);
    				}
				}
    		}
    	}
    	return downTasks;
	}

	
	/**
	 * Negative ids, such as the -1 returned for a null task, are ignored; removeTask, resumeTask
	 * and getUriById apply the same guard.
	 */
	public void pauseTask(long downloadId) {
		if (downloadId >= 0) {
			mDownloadManager.pauseDownload(downloadId);
		}
	}
	
	public void removeTask(long downloadId) {
		Log.d(TAG, "downloadId:" + downloadId );
		if (downloadId >= 0) {
			mDownloadManager.remove(downloadId);
		}
	}
	
	public void resumeTask(long downloadId) {
		if (downloadId >= 0) {
			mDownloadManager.resumeDownload(downloadId);
		}
	}
	
	/**
	 * Returns null for a negative id; otherwise it returns whatever the engine gives for that id.
	 */
	public Uri getUriById(long downloadId) {
		if (downloadId >= 0) {
			return mDownloadManager.getUriForDownloadedFile(downloadId);
		}
		return null;
	}
	
	 // 判断下载任务下载中
	public boolean isDownLoading(long downloadId) {
		return isDownloading(getStatusById(downloadId));
	}

	// 判断下载任务下载成功
	public boolean isDownLoadCompleted(long downloadId) {
		return isCompleted(getStatusById(downloadId));
	}

	/**
	 * Created in the constructor, so it runs on that thread's looper. Running, paused and pending
	 * statuses with a total of zero or more give onProgress with a percent string, and failure
	 * gives onFailed with an empty reason. Success gives onFinish, and any other status is dropped
	 * without a callback.
	 */
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE:
				DownStatus downStatus = (DownStatus) msg.obj;
				if(downStatus != null){
					DownTaskCallback dcb = getDownTaskCallback(downStatus.mId);
					if (isDownloading(downStatus.mStatus)) {
						if (downStatus.mTotalBytes >= 0) {
							Log.d(TAG, " " + downStatus.mId + " " + getNotiPercent(downStatus.mCurrentBytes, downStatus.mTotalBytes));
							Log.d(TAG, " " + downStatus.mId + " " + getAppSize(downStatus.mCurrentBytes) + "/" + getAppSize(downStatus.mTotalBytes));
							if (dcb != null) {
								dcb.onProgress(downStatus.mId, downStatus.mCurrentBytes, downStatus.mTotalBytes, getNotiPercent(downStatus.mCurrentBytes, downStatus.mTotalBytes));
							}
						}
			    	} else {
			    		if (downStatus.mStatus == DownloadManager.STATUS_FAILED) {
			    			Log.d(TAG, " " + downStatus.mId + " DownloadManager.STATUS_FAILED");
			    			if (dcb != null) {
			    				dcb.onFailed(downStatus.mId, "");
			    			}
			    		} else if (downStatus.mStatus == DownloadManager.STATUS_SUCCESSFUL) {
			    			Log.d(TAG, " " + downStatus.mId + " DownloadManager.STATUS_SUCCESSFUL");
			    			if (dcb != null) {
			    				dcb.onFinish(downStatus.mId);
			    			}
			    		} 
			    	}
				}
				break;
			default:
				break;
			}
		}
	}

	
}
