/*
 * Process-wide entry point. The first getInstance call builds the object, and its constructor
 * initializes CloudManager, which creates the cache and starts the dispatcher thread. Later calls
 * ignore their context argument.
 */
package com.lorvivel.cloud.api;

import android.content.Context;

import com.lorvivel.cloud.CloudManager;
import com.lorvivel.cloud.media.MediaCloudManager;

public class CloudApi {
	
    public static final String TAG = CloudApi.class.getSimpleName();
    
    /**
     * Static and set once, so the first caller's context is kept for every later call.
     */
    private static Context mCtx = null;
	private static String mAppKey = null;
	
	private static volatile CloudApi	instance  = null;
	
	public static CloudApi getInstance(Context ctx) {
		if(instance == null) {
			synchronized (CloudApi.class) {
				if(instance == null) {
					instance = new CloudApi(ctx);
					
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * to init
	 */
	private CloudApi(Context ctx) {
		mCtx = ctx;
		CloudManager.getInstance(ctx).init();
	}
	
	public MediaCloudManager getMediaCloudManager() {
		return MediaCloudManager.getInstance(mCtx);
	}
	
	public void clearCache() {
		CloudManager.getInstance(mCtx).clearCache();
	}
}
