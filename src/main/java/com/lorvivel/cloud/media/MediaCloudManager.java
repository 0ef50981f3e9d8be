/*
 * Exposes one process-wide entry point for media-content queries and viewing-statistics uploads.
 * The first getInstance call builds the single instance, stores its context in a static field and
 * initialises BaseRequestManager once. Every later call returns that same object. Each request
 * method fetches the implementation singleton with the stored context and forwards its arguments
 * and the caller's listener. Apart from one upload noted below, nothing is changed on the way.
 * Results and errors therefore reach the caller only through the listener, never as a return
 * value.
 */
package com.lorvivel.cloud.media;

import android.content.Context;

import com.lorvivel.cloud.BaseRequestManager;

public class MediaCloudManager{
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile MediaCloudManager instance;
    private static final String TAG = MediaCloudManager.class.getSimpleName();
    /**
     * Holds the context from the first getInstance call; contexts passed to later calls are
     * ignored because the constructor runs only once.
     */
    private static Context mCtx = null;

    /**
     * Checks the field without locking for the common case, then again inside the class lock so
     * two threads racing on the first call cannot both construct the manager.
     */
    public static MediaCloudManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (MediaCloudManager.class) {
                if (instance == null) {
                    instance = new MediaCloudManager(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Private, so construction and the single BaseRequestManager.init call happen only through
     * getInstance.
     */
    private MediaCloudManager(Context ctx) {
        mCtx = ctx;
        BaseRequestManager.init(mCtx);
    }
    
	public void getWLSJ(String deviceId, String columnId, MediaCloudListener listener) {
		MediaCloudManagerImpl.getInstance(mCtx).getWLSJ(deviceId, columnId,
				listener);
	}
    
    public void getZhiBoList(String region, MediaCloudListener listener) {
        MediaCloudManagerImpl.getInstance(mCtx).getZhiBoList(region, listener);
    }

    public void getCCJT(String region, MediaCloudListener listener){
        MediaCloudManagerImpl.getInstance(mCtx).getCCJT(region, listener);
    }
    
    public void getCCFW(String region, MediaCloudListener listener){
        MediaCloudManagerImpl.getInstance(mCtx).getCCFW(region, listener);
    }
    
    public void getBackUrl(String region, MediaCloudListener listener){
        MediaCloudManagerImpl.getInstance(mCtx).getBackUrl(region, listener);
    }

    public void getCCHD(String region, MediaCloudListener listener){
        MediaCloudManagerImpl.getInstance(mCtx).getCCHD(region, listener);
    }

    public void getCCSP(String region, MediaCloudListener listener){
        MediaCloudManagerImpl.getInstance(mCtx).getCCSP(region, listener);
    }

	public void getQXSP(String region, String from, String to,
			MediaCloudListener listener) {
		MediaCloudManagerImpl.getInstance(mCtx).getQXSP(region, from,
				to, listener);
	}

    public void getCCZX(String region, MediaCloudListener listener){
        MediaCloudManagerImpl.getInstance(mCtx).getCCZX(region, listener);
    }

    public void getWLSP(String region, MediaCloudListener listener){
        MediaCloudManagerImpl.getInstance(mCtx).getWLSP(region, listener);
    }

    public void getWLLL(String region, MediaCloudListener listener){
       MediaCloudManagerImpl.getInstance(mCtx).getWLLL(region, listener);
    }

    public void getRegion(MediaCloudListener listener){
        MediaCloudManagerImpl.getInstance(mCtx).getRegion(listener);
    }

    public void getRegionList(MediaCloudListener listener){
        MediaCloudManagerImpl.getInstance(mCtx).getRegionList(listener);
    }

    public void getContent(String conturl, String region, String columnId,
			String from, String to, MediaCloudListener listener) {
		MediaCloudManagerImpl.getInstance(mCtx).getContent(conturl, region, columnId,
				from, to, listener);
	}

    /**
     * Unlike the other methods it takes the listener first, and the same order is kept when
     * forwarding.
     */
    public void getWeather(MediaCloudListener listener, String region, String type){
        MediaCloudManagerImpl.getInstance(mCtx).getWeather(listener, region, type);
    }

    public void searchContent(String region, String tag, String videoName, String createDate, String speaker,
                              String from, String to, MediaCloudListener listener) {
        MediaCloudManagerImpl.getInstance(mCtx).searchContent(region, tag, videoName, createDate, speaker, from, to, listener);
    }

    public void getTags(String region, MediaCloudListener listener){
        MediaCloudManagerImpl.getInstance(mCtx).getTags(region, listener);
    }
    
    public void searchZiXunContent(String region, String tag, String videoName,
			String createDate, String speaker, String from, String to,
			MediaCloudListener listener) {
		MediaCloudManagerImpl.getInstance(mCtx).searchZiXunContent(region,
				tag, videoName, createDate, speaker, from, to,
				listener);
	}

	public void uploadDiaoBoStatis(String region, String videoId,
			String startclock, String endclock, String startpos,
			String endpos, MediaCloudListener listener) {
		MediaCloudManagerImpl.getInstance(mCtx).uploadDiaoBoStatis(region,
				videoId, startclock, endclock, startpos, endpos, listener);
	}

	/**
	 * Only region, channelId, startclock and endclock are forwarded; startpos and endpos are
	 * accepted here but not passed on.
	 */
	public void uploadZhiBoStatis(String region, String channelId,
			String startclock, String endclock, String startpos, String endpos,
			MediaCloudListener listener) {
		MediaCloudManagerImpl.getInstance(mCtx).uploadZhiBoStatis(region,
				channelId, startclock, endclock, listener);
	}

	public void uploadZiXunStatis(String region, String articleId, String creationDate,
			MediaCloudListener listener) {
		MediaCloudManagerImpl.getInstance(mCtx).uploadZiXunStatis(region,
				articleId, creationDate, listener);
	}

	public void uploadLanMuStatis(String region, String channelId, String creationDate,
			MediaCloudListener listener) {
		MediaCloudManagerImpl.getInstance(mCtx).uploadLanMuStatis(region,
				channelId, creationDate, listener);
	}
}
