/*
 * Sets up the shared request pipeline. init prepares BaseRequestManager, builds a disk cache on
 * the private "xuicache" preferences file, then hands that cache and this object's priority queue
 * to the NetworkDispatcher singleton and starts its thread. clearCache and exit depend on init
 * having run first.
 */
package com.lorvivel.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvivel.cloud.api.CloudApi;
import com.lorvivel.cloud.base.MyRequest;

import java.util.concurrent.PriorityBlockingQueue;

public class CloudManager {	
	private static NetworkDispatcher	mXUINetworkDispatcher = null;
	private Context                     mCtx = null;
	/**
	 * Ordered by MyRequest.compareTo, so the dispatcher takes higher-priority requests first.
	 */
	private final PriorityBlockingQueue<MyRequest> mCacheQueue = new PriorityBlockingQueue<MyRequest>();
	private SharedPreferenceCache		mDiskCache = null;
	
	
	public CloudManager(Context ctx) {
		this.mCtx = ctx;
	}
	
	public static CloudManager getInstance(Context ctx) {
		if(instance == null) {
			synchronized (CloudApi.class) {
				if(instance == null) {
					instance = new CloudManager(ctx);
				}
			}
		}
		return instance;
	}
	
	public void init() {
		BaseRequestManager.init(mCtx);
		
		SharedPreferences mySharedPreferences = mCtx.getSharedPreferences("xuicache",
				Context.MODE_PRIVATE); 
		
		mDiskCache = new SharedPreferenceCache(mySharedPreferences);
		
		NetworkDispatcher.getInstance(mCtx).init(mCacheQueue, mDiskCache);
		// A Thread can start only once, so a second init call would throw
		// IllegalThreadStateException.
		NetworkDispatcher.getInstance(mCtx).start();
	}
	
	public void clearCache(){
		mDiskCache.clear();
	}
	
	public void exit() {
		NetworkDispatcher.getInstance(mCtx).quit();
	}
	
	private static volatile CloudManager	instance  = null;  
}
