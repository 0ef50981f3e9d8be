/*
 * Base for queued requests. The dispatcher calls the abstract getKey, isExpired,
 * sendNetworkRequest and noUpdate, which subclasses implement. compareTo orders requests in the
 * priority queue, first by Priority and then by sequence. Helper methods build GET query strings
 * and common POST parameters from device details. A Handler-backed executor delivers results, and
 * setExecutorDelivery must be called before execDelivery.
 */
package com.lorvivel.cloud.base;

import android.content.Context;
import android.os.Handler;

import com.lorvivel.cloud.util.UtilImpl;

import java.util.Map;
import java.util.concurrent.Executor;

public abstract class MyRequest implements Comparable<MyRequest> {
    public enum Priority {
        LOW,NORMAL,HIGH,IMMEDIATE
    }

    public	Context mCtx = null;
    public	Object mTag = null;
    public	String mChannelId = null;
    public	Handler mainHandler = null;
    public	long mVersion;

    /** The request sequence number.
     *通知序列号，用于让优先级相同的Request按顺序通知callback*/
    public Integer mSequence = null;
    
    /**
     * Wraps the handler so each delivered Runnable runs on that handler's looper thread.
     */
    public void setExecutorDelivery(final Handler handler) {
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public void execDelivery(Runnable runnable){
        // mResponsePoster is null until setExecutorDelivery has been called.
        this.mResponsePoster.execute(runnable);
    }

    /*设置默认参数*/
	protected String getGeneralParam() {
		return UtilImpl.getGeneralParam(mCtx);
	}
	
	protected String getGetParam(Map<String,String> paramList){
		// Joins the pairs as key=value with "&" between them, following the map's iteration order,
		// without URL-encoding. For example, an ordered map {a=1, b=2} gives "a=1&b=2", and a null
		// map gives "".
		StringBuilder _params = new StringBuilder();
		 if(paramList != null)
	        {
			 	int nSize = 0;
			 	
	            for (String key : paramList.keySet())
	            {
	                _params.append(key);
	                _params.append("=");
	                _params.append(paramList.get(key));
	                
	                nSize++;
	                // nSize counts the pairs already written, so the separator goes between pairs
	                // and never after the last one.
	                if(nSize < paramList.size()){
	                    
	                    _params.append("&");
	                }
	            }
	        }
		return _params.toString();
	}
	
	/**
	 * Writes into the caller's map and overwrites any existing values for these keys.
	 */
	protected void getGeneralPostParam(Map<String,String> params) {
		params.put("packageName", UtilImpl.getPackageName(mCtx));
		params.put("versionName", UtilImpl.getVersionName(mCtx));
		params.put("versionCode", Integer.toString(UtilImpl.getVersionCode(mCtx)));
		params.put("sdkVersion", UtilImpl.getSdkVersion(mCtx));
		params.put("deviceId1", UtilImpl.getDeviceId1(mCtx));
		params.put("deviceId2", UtilImpl.getDeviceId2(mCtx));
		params.put("timestamp", UtilImpl.getCurrentTime());
		params.put("os", UtilImpl.getOsVersion());
		params.put("rom", UtilImpl.getRomVersion());
		params.put("model", UtilImpl.getModel());
	}

    /**
     * 判断当前网络是否允许下载该内容
     */
    public boolean isAllowDownload(String downCond) {
    	// "wifi" allows download only when Wi-Fi is available, "wifipriority" and "all" always
    	// allow it, and any other string denies it. A null downCond throws a NullPointerException
    	// at the first equals call.
    	boolean allow = true;
    	
    	if(downCond.equals("wifi")) {//下载到wifi网络
    		if(!UtilImpl.isWifiNetworkAvailable(mCtx)) {
    			allow = false;
    		}
    	} else if (downCond.equals("wifipriority") || downCond.equals("all")) {//优先wifi和所有网络
    		
    	} else {//default
    		allow = false;
    	}
    	
		return allow;
	}

    /**
     * Returns the {@link Priority} of this request; {@link Priority#NORMAL} by default.
     */
    public Priority getPriority() {
        // Subclasses override this to move ahead of or behind other requests in the dispatcher
        // queue.
        return Priority.NORMAL;
    }

    /**
     * Sets the sequence number of this request.
     * 设置Request序列号
     * @return This Request object to allow for chaining.
     */
    public final MyRequest setSequence(int sequence) {
        mSequence = sequence;
        return this;
    }

    /**
     * Returns the sequence number of this request.
     * 返回Request序列号
     */
    public final int getSequence() {
        if (mSequence == null) {
            throw new IllegalStateException("getSequence called before setSequence");
        }
        return mSequence;
    }

    public abstract long getMaxAge();

    public abstract void sendNetworkRequest();

    public abstract void noUpdate(Cache.Entry entry);

    public abstract String getKey();

    public abstract boolean isExpired(Cache.Entry entry);

    /**
     * 将此请求与另一个请求进行比较，首先根据优先级进行比较，然后比较序列号
     */
    @Override
    public int compareTo(MyRequest other) {
        // Example: HIGH (ordinal 2) against NORMAL (ordinal 1) gives 1 - 2 = -1, so HIGH sorts
        // first. With equal priorities and sequences 3 and 5, the result is 3 - 5 = -2, so the
        // earlier sequence sorts first.
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // Requests without a sequence number compare as equal.
        if (this.mSequence == null || other.mSequence == null) {
            return 0;
        }

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        return left == right ?
            this.mSequence - other.mSequence :
            right.ordinal() - left.ordinal();
    }

    /**
     * Null until setExecutorDelivery sets it.
     */
    private Executor mResponsePoster;
}
