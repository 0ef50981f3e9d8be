/*
 * Runs one background thread that takes requests from the shared queue and checks the cache for
 * each request's key. A miss or an expired entry leads to sendNetworkRequest, and a fresh hit is
 * passed to noUpdate. init must come before start or addRequest, because the queue and cache stay
 * null until then.
 */
package com.lorvivel.cloud;

import android.content.Context;
import android.os.Process;

import com.lorvivel.cloud.base.Cache;
import com.lorvivel.cloud.base.MyRequest;
import com.lorvivel.cloud.util.LogHelper;

import java.util.concurrent.BlockingQueue;

public class NetworkDispatcher extends Thread {
	private BlockingQueue<MyRequest> mQueue = null;	
	private Cache mXUICache = null;
	private Context mCtx = null;
	/**
	 * Written by the caller of quit and read by the dispatcher thread, so it must be volatile.
	 */
	private volatile boolean mQuit = false;
	private static final String TAG = "XUINetworkDispatcher";
	
	public NetworkDispatcher(Context ctx) {
		mCtx = ctx;
	}
	
	public static NetworkDispatcher getInstance(Context ctx) {
		if(instance == null) {
			synchronized (NetworkDispatcher.class) {
				if(instance == null) {
					instance = new NetworkDispatcher(ctx);
				}
			}
		}
		return instance;
	}
	
	public Cache getCache() {
		return mXUICache;
	}
	
	public void init(BlockingQueue<MyRequest>queue, Cache valuecache) {
		mQueue = queue;
		mXUICache = valuecache;
	}
	
	public void addRequest(MyRequest request) {
		mQueue.add(request);
	}
	
	public void removeRequest(MyRequest request) {
		mQueue.remove(request);
	}
	
	public void removeAll() {
		mQueue.clear();
	}
	
	/**
	 * The flag is set before interrupting, so the woken take() sees mQuit true and run returns.
	 */
	public void quit() {
		mQuit = true;
		interrupt();
	}
	
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		while(true) {
			try {
				// Blocks until a request arrives. An interrupt here jumps straight to the catch
				// block.
				final MyRequest request = mQueue.take();
				LogHelper.d(TAG, "request.getKey() = " + request.getKey());
				
				final Cache.Entry entry = mXUICache.get(request.getKey());
				if(entry == null) {
					LogHelper.d(TAG, "the entry is not in the cache");
					
					request.sendNetworkRequest();
					
				} else if (request.isExpired(entry)) {
					LogHelper.d(TAG, "the entry is expired");
					request.sendNetworkRequest();
				} else {
					request.noUpdate(entry);
				}
			} catch (InterruptedException e) {
				if(mQuit) {
					return;
				}
			}
		}
	}
	
	private static volatile NetworkDispatcher	instance  = null;  
}
