/*
 * Builds HTTP requests to a configured media server, plus one GET to an external weather endpoint,
 * and queues them. Each response or error goes to a MediaCloudListener supplied by the caller.
 * Most public calls first run Config's domain check; if it fails they report error 6004 and stop.
 * Otherwise they pick a URL from MediaUri (the configured domain plus a fixed path) and pass a
 * Volley StringRequest to BaseRequestManager, with this object as its tag. Form parameters are
 * built lazily inside each request's getParams: call-specific fields first, then the shared fields
 * from UtilImpl.genParams, then a sign value last. The class is a process-wide singleton whose
 * static context must be set by getInstance before any URL is built, and cancelRequest covers
 * everything queued under that tag.
 */
package com.lorvivel.cloud.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorvivel.cloud.BaseRequestManager;
import com.lorvivel.cloud.base.CloudErrorListener;
import com.lorvivel.cloud.base.CloudResponseListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lorvivel.cloud.util.Config;
import com.lorvivel.cloud.util.LogHelper;
import com.lorvivel.cloud.util.UtilImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class MediaCloudManagerImpl {
    private final static String TAG = MediaCloudManagerImpl.class.getSimpleName();

    /**
     * Static so that the static nested MediaUri class can read it. It is assigned once, by the
     * only constructor call, so the context passed to the first getInstance call is the one every
     * later Config lookup uses; later arguments are ignored.
     */
    private static Context mCtx = null;
    /**
     * volatile ensures a thread that sees a non-null value in the unlocked check of getInstance
     * also sees the fully constructed object.
     */
    private volatile static MediaCloudManagerImpl instance;

    /**
     * Double-checked lazy creation. The outer null test keeps later calls free of locking, and the
     * second test under the class lock stops two threads that both saw null from creating two
     * instances and assigning mCtx twice.
     */
    public static MediaCloudManagerImpl getInstance(Context ctx) {
        if (instance == null) {
            synchronized (MediaCloudManagerImpl.class) {
                if (instance == null) {
                    instance = new MediaCloudManagerImpl(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way in and mCtx is written exactly once.
     */
    private MediaCloudManagerImpl(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Asks the server for this device's region. requestCommon adds no call-specific field, so the
     * body holds only the genParams fields and sign. As in every domain-checked call here, a
     * failed check calls onError(6004, ...) when the listener is non-null, returns silently when
     * it is null, and queues nothing.
     */
    public void getRegion(MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> request = requestCommon(MediaUri.getRegionUri(), l);
        // Tagging with this is what lets cancelRequest reach this request later.
        BaseRequestManager.addRequest(request, this);
    }

    /**
     * Same flow as getRegion, aimed at the region-list path; default Volley caching is left on.
     */
    public void getRegionList(MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> request = requestCommon(MediaUri.getRegionListUri(), l);
        BaseRequestManager.addRequest(request, this);
    }

    /**
     * Sends newRegion as the region field through requestIndex. This method runs no domain check,
     * so the URL is whatever Config.getDomain returns now, followed by the update path.
     */
    public void updateRegion(String newRegion, MediaCloudListener l) {
        Request<?> request = requestIndex(MediaUri.updateRegionUri(), newRegion, l);
        BaseRequestManager.addRequest(request, this);
    }

    /**
     * region is the only call-specific body field; the request goes through requestIndex like the
     * other region-keyed lists.
     */
    public void getWLSP(String region, MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> request = requestIndex(MediaUri.getWLSPUri(), region, l);
        // Turning caching off means Volley neither stores this response nor answers a later
        // identical request from its cache, so each call reaches the network.
        request.setShouldCache(false);
        BaseRequestManager.addRequest(request, this);
    }

    /**
     * Live-list request for a region, built and queued the same way as getWLSP, also uncached.
     */
    public void getZhiBoList(String region, MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> request = requestIndex(MediaUri.getZhiBoUri(), region, l);
        request.setShouldCache(false);
        BaseRequestManager.addRequest(request, this);
    }

    /**
     * deviceId is always in the body; columnId is added only when it is non-empty, as decided
     * inside requestVersion. The request is uncached like getWLSP.
     */
    public void getWLSJ(String deviceId, String columnId, MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> request = requestVersion(MediaUri.getWLSJURi(), deviceId, columnId, l);
        request.setShouldCache(false);
        BaseRequestManager.addRequest(request, this);
    }

    /**
     * Web-page request for a region, same flow as getWLSP and also uncached.
     */
    public void getWLLL(String region, MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> request = requestIndex(MediaUri.getWLLLUri(), region, l);
        request.setShouldCache(false);
        BaseRequestManager.addRequest(request, this);
    }

    /**
     * getCCZX, getCCHD, getCCSP, getCCFW, getBackUrl and getCCJT differ only in the MediaUri path
     * they use. None of them calls setShouldCache, so they keep Volley's default caching.
     */
    public void getCCZX(String region, MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> request = requestIndex(MediaUri.getCCZXUri(), region, l);
        BaseRequestManager.addRequest(request, this);
    }

    public void getCCHD(String region, MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> request = requestIndex(MediaUri.getCCHDUri(), region, l);
        BaseRequestManager.addRequest(request, this);
    }

    public void getCCSP(String region, MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> request = requestIndex(MediaUri.getCCSPUri(), region, l);
        BaseRequestManager.addRequest(request, this);
    }

    /**
     * Reuses the paged content builder with an empty string as columnId. The body therefore still
     * carries a columnId key with an empty value, next to region, from and to.
     */
    public void getQXSP(String region, String from, String to, MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> req = requestContent(MediaUri.getQXSPUri(), region, "", from, to, l);
        BaseRequestManager.addRequest(req, this);
    }

    public void getCCFW(String region, MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> request = requestIndex(MediaUri.getCCFWUri(), region, l);
        BaseRequestManager.addRequest(request, this);
    }

    public void getBackUrl(String region, MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> request = requestIndex(MediaUri.getBackUri(), region, l);
        BaseRequestManager.addRequest(request, this);
    }

    public void getCCJT(String region, MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> request = requestIndex(MediaUri.getCCJTUri(), region, l);
        BaseRequestManager.addRequest(request, this);
    }

    /**
     * 获取内容
     * @param conturl
     * @param region 地区id
     * @param columnId 栏目id
     * @param from 分页起始id
     * @param to 分页结束id
     * @param l
     */
    public void getContent(String conturl, String region, String columnId, String from, String to, MediaCloudListener l) {
        // conturl goes to Volley exactly as passed, with no domain prefix added here, unlike the
        // MediaUri-based calls. The domain check still runs first and can stop the call with 6004.
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Request<?> req = requestContent(conturl, region, columnId, from, to, l);
        BaseRequestManager.addRequest(req, this);
    }

    /**
     * 多条件搜索
     * @param region
     * @param tag
     * @param videoName
     * @param createDate
     * @param speaker
     * @param from
     * @param to
     * @param l
     */
    public void searchContent(String region, final String tag, final String videoName, final String createDate, final String speaker, final String from, final String to, MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        // Logs the URL that the next statement reads again from MediaUri. Both reads go through
        // Config at call time.
        LogHelper.d(TAG, "URL=" + MediaUri.getSearchUri());
        // Built inline rather than through a shared builder because this body has more fields:
        // region, videoTags, name, createDate, speaker, from and to.
        Request<?> req = new StringRequest(
                Request.Method.POST, 
                MediaUri.getSearchUri(), 
                responseListener(l), 
                errorListener(l)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // region is not declared final but is never reassigned, so the inner class can
                // capture it; an assignment to region anywhere in the method would stop this
                // compiling.
                params.put("region", region);
                params.put("videoTags", tag);
                params.put("name", videoName);
                params.put("createDate", createDate);
                params.put("speaker", speaker);
                params.put("from", from);
                params.put("to", to);
                // The shared fields go into the same map the caller-specific fields are in.
                // genSign is handed only the context and the secret, not this map, and its result
                // is put in last.
                UtilImpl.genParams(mCtx, params);
                params.put("sign", UtilImpl.genSign(mCtx, UtilImpl.getSecret()));

                // Iterates in HashMap order, which is unspecified, so the log order of pairs can
                // differ between runs. The sign appears here because it was added before the loop.
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    LogHelper.d(TAG, name + "=" + params.get(name));
                }
                return params;
            }

            /**
             * 重载getHeader()方法
             * @return
             * @throws AuthFailureError
             */ 
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Overriding getHeaders sends only these two headers for this request. The
                // form-urlencoded type matches how Volley encodes the map returned by getParams
                // into the POST body.
                Map<String, String> _params = new HashMap<String, String>();
                _params.put("Content-Type", "application/x-www-form-urlencoded");
                _params.put("Accept-Encoding", "gzip,deflate");
                return _params;
            }
        };
        BaseRequestManager.addRequest(req, this);
    }

    /**
     * 多条件搜索_资讯
     * @param region
     * @param tag
     * @param videoName
     * @param createDate
     * @param speaker
     * @param from
     * @param to
     * @param l
     */
    public void searchZiXunContent(String region, final String tag, final String videoName, final String createDate, final String speaker, final String from, final String to, MediaCloudListener l) {
        // Same domain check, request shape and headers as searchContent, aimed at the
        // information-search path.
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        LogHelper.d(TAG, "URL=" + MediaUri.getSearchZiXunUri());
        Request<?> req = new StringRequest(
                Request.Method.POST, 
                MediaUri.getSearchZiXunUri(), 
                responseListener(l), 
                errorListener(l)) {
            @Override
            protected Map<String, String> getParams() {
                // The body holds region, name, from and to, then the shared fields and the sign.
                Map<String, String> params = new HashMap<String, String>();
                params.put("region", region);
                params.put("name", videoName);
                params.put("from", from);
                params.put("to", to);
                UtilImpl.genParams(mCtx, params);
                params.put("sign", UtilImpl.genSign(mCtx, UtilImpl.getSecret()));

                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    LogHelper.d(TAG, name + "=" + params.get(name));
                }
                return params;
            }

            /**
             * 重载getHeader()方法
             * @return
             * @throws AuthFailureError
             */ 
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> _params = new HashMap<String, String>();
                _params.put("Content-Type", "application/x-www-form-urlencoded");
                _params.put("Accept-Encoding", "gzip,deflate");
                return _params;
            }
        };
        BaseRequestManager.addRequest(req, this);
    }

    /**
     * 获取标签列表
     */
    public void getTags(String region, MediaCloudListener l) {
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        // Only region is call-specific; the rest of the body comes from genParams and the sign.
        LogHelper.d(TAG, "IndexURL = " + MediaUri.getTagListUri());
        Request<?> req = new StringRequest(
                Request.Method.POST, 
                MediaUri.getTagListUri(), 
                responseListener(l), 
                errorListener(l)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("region", region);
                UtilImpl.genParams(mCtx, params);
                // This loop runs before sign is put in, so the sign is not among the logged pairs.
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    LogHelper.d(TAG, name + "=" + params.get(name));
                }
                params.put("sign", UtilImpl.genSign(mCtx, UtilImpl.getSecret()));
                // Logs the result of a second genSign call rather than reading params. It matches
                // the value sent only when genSign gives the same output for the same inputs.
                LogHelper.d(TAG, "sign =" + UtilImpl.genSign(mCtx, UtilImpl.getSecret()));
                return params;
            }

            /**
             * 重载getHeader()方法
             */ 
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> _params = new HashMap<String, String>();
                _params.put("Content-Type", "application/x-www-form-urlencoded");
                _params.put("Accept-Encoding", "gzip,deflate");
                return _params;
            }
        };
        BaseRequestManager.addRequest(req, this);
    }

    /**
     * 上传点播视频统计信息
     * @param videoId
     * @param startClock
     * @param endClock
     * @param l
     */
    public void uploadDiaoBoStatis(final String region, String videoId, String startClock, String endClock, String startPos, String endPos, MediaCloudListener l) {
        // Checks the domain, then delegates with the on-demand statistics URL. postDianBoStatis
        // has no check of its own, so this wrapper is where an empty domain gets reported.
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        postDianBoStatis(region, MediaUri.getStatVideoDianBoUri(), videoId, startClock, endClock,startPos,endPos, l);
    }

    /**
     * 上传直播视频统计信息
     * @param channelId
     * @param startClock
     * @param endClock
     * @param l
     */
    public void uploadZhiBoStatis(String region, String channelId, String startClock, String endClock, MediaCloudListener l) {
        // Same wrapper pattern as the on-demand upload: a domain check here, then postZhiBoStatis,
        // which does no check itself, with the live statistics URL.
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        postZhiBoStatis(region, MediaUri.getStatVideoZhiBoUri(), channelId, startClock, endClock, l);
    }

    /**
     * 资讯统计信息上传
     * @param articleId
     * @param creationDate
     * @param l
     */
    public void uploadZiXunStatis(String region, String articleId, String creationDate, MediaCloudListener l) {
        // The domain is checked here and again inside postZiXunStatis. A failing check reports
        // 6004 once, from this wrapper, because the inner check is never reached.
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        postZiXunStatis(region, MediaUri.getStatZiXunUri(), articleId, creationDate, l);
    }

    /**
     * 栏目统计信息上传
     * @param channelId
     * @param creationDate
     * @param l
     */
    public void uploadLanMuStatis(String region, String channelId, String creationDate, MediaCloudListener l) {
        // As with the article upload, the check here and the one in postLanMuStatis both read
        // Config. Only this first one can report 6004 unless the domain changes between the two
        // reads.
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        postLanMuStatis(region, MediaUri.getStatChannelUri(), channelId, creationDate, l);
    }

    /**
     * 点播视频统计上传
     * @param videoId
     * @param startClock
     * @param endClock
     * @param l
     */
    public void postDianBoStatis(final String region, String url, final String videoId, final String startClock, final String endClock, final String startPos, final String endPos, MediaCloudListener l) {
        // Public and without a domain check. A direct call queues the request with url exactly as
        // passed, whatever Config holds.
        Log.d(TAG, "URL=" + url);
        Request<?> req = new StringRequest(Request.Method.POST, url, responseListener(l), errorListener(l)) {
            @Override
            protected Map<String, String> getParams() {
                // The body holds region, videoId, startClock and endClock, followed by the shared
                // fields and the sign.
                Map<String, String> params = new HashMap<String, String>();
                params.put("region", region);
                params.put("videoId", videoId);
                params.put("startClock", startClock);
                params.put("endClock", endClock);
                UtilImpl.genParams(mCtx, params);
                params.put("sign", UtilImpl.genSign(mCtx, UtilImpl.getSecret()));

                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    LogHelper.d(TAG, name + "=" + params.get(name));
                }
                return params;
            }

            /**
             * 重载getHeader()方法
             * @return
             * @throws AuthFailureError
             */ 
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> _params = new HashMap<String, String>();
                _params.put("Content-Type", "application/x-www-form-urlencoded");
                _params.put("Accept-Encoding", "gzip,deflate");
                return _params;
            }
        };

        BaseRequestManager.addRequest(req, this);
    }

    /**
     * 直播视频统计上传
     * @param channelId
     * @param startClock
     * @param endClock
     * @param l
     */
    public void postZhiBoStatis(final String region, String url, final String channelId, final String startClock, final String endClock, MediaCloudListener l) {
        // Same flow as postDianBoStatis, with channelId in place of videoId, and also no domain
        // check of its own.
        Log.d(TAG, "URL=" + url);
        Request<?> req = new StringRequest(Request.Method.POST, url, responseListener(l), errorListener(l)) {
            @Override
            protected Map<String, String> getParams() {
                // The body holds region, channelId, startClock and endClock, then the shared
                // fields and the sign last.
                Map<String, String> params = new HashMap<String, String>();
                params.put("region", region);
                params.put("channelId", channelId);
                params.put("startClock", startClock);
                params.put("endClock", endClock);
                UtilImpl.genParams(mCtx, params);
                params.put("sign", UtilImpl.genSign(mCtx, UtilImpl.getSecret()));

                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    LogHelper.d(TAG, name + "=" + params.get(name));
                }
                return params;
            }

            /**
             * 重载getHeader()方法
             * @return
             * @throws AuthFailureError
             */ 
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> _params = new HashMap<String, String>();
                _params.put("Content-Type", "application/x-www-form-urlencoded");
                _params.put("Accept-Encoding", "gzip,deflate");
                return _params;
            }
        };

        BaseRequestManager.addRequest(req, this);
    }

    /**
     * 资讯统计上传
     * @param articleId
     * @param creationDate
     * @param l
     */
    public void postZiXunStatis(final String region, String url, final String articleId, final String creationDate, MediaCloudListener l) {
        // Repeats the domain check, so a direct call, not only one through uploadZiXunStatis, gets
        // the 6004 report.
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Log.d(TAG, "URL=" + url);
        Request<?> req = new StringRequest(Request.Method.POST, url, responseListener(l), errorListener(l)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("region", region);
                params.put("articleId", articleId);
                params.put("creationDate", creationDate);
                UtilImpl.genParams(mCtx, params);
                params.put("sign", UtilImpl.genSign(mCtx, UtilImpl.getSecret()));
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Logs through android.util.Log in KEY/value form, rather than the LogHelper
                    // loops used by the other builders.
                    Log.d(TAG, "KEY:" + key + "value: " + params.get(key));
                }
                return params;
            }

            /**
             * 重载getHeader()方法
             * @return
             * @throws AuthFailureError
             */ 
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> _params = new HashMap<String, String>();
                _params.put("Content-Type", "application/x-www-form-urlencoded");
                _params.put("Accept-Encoding", "gzip,deflate");
                return _params;
            }
        };

        BaseRequestManager.addRequest(req, this);
    }

    /**
     * 栏目统计上传
     * @param channelId
     * @param creationDate
     * @param l
     */
    public void postLanMuStatis(final String region, final String url, final String channelId, final String creationDate, MediaCloudListener l) {
        // Like postZiXunStatis, it guards itself as well, so callers that bypass uploadLanMuStatis
        // still get the 6004 path.
        if (!Config.getInstance(mCtx).checkDomain()) {
            if (l != null) {
                l.onError(6004, "the server domain is empty");
            }
            return ;
        }
        
        Log.d(TAG, "URL=" + url);
        Request<?> req = new StringRequest(Request.Method.POST, url, responseListener(l), errorListener(l)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("region", region);
                params.put("channelId", channelId);
                params.put("creationDate", creationDate);
                UtilImpl.genParams(mCtx, params);
                params.put("sign", UtilImpl.genSign(mCtx, UtilImpl.getSecret()));
                // No logging loop here; the finished map goes straight back to Volley.
                return params;
            }

            /**
             * 重载getHeader()方法
             * @return
             * @throws AuthFailureError
             */ 
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> _params = new HashMap<String, String>();
                _params.put("Content-Type", "application/x-www-form-urlencoded");
                _params.put("Accept-Encoding", "gzip,deflate");
                return _params;
            }
        };

        BaseRequestManager.addRequest(req, this);
    }

    /**
     * 获取天气数据
     * @param l
     * @param region
     * @param type
     */
    public void getWeather(MediaCloudListener l, String region, String type) {
        // A null or empty region is replaced by a fixed area id before either URL is built. type
        // is used as given; a null type is written as the text null by string concatenation.
        if (TextUtils.isEmpty(region))
            region = "101010300";

        // The pattern yields twelve digits: year, month, day, hour and minute, in the device's
        // local time zone. Two calls within the same minute get the same date field. A new
        // formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        Calendar calendar = Calendar.getInstance();
        Date currentLocalTime = calendar.getTime();
        String date = dateFormat.format(currentLocalTime);
        // This string, with the longer appid, is never sent. It is only the input that
        // standardURLEncoder combines with key.
        String data = "http://open.weather.com.cn/data/?areaid=" + region + "&type=" + type + "&date=" + date + "&appid=YOUR_APP_ID";
        LogHelper.d(TAG, "data="+data);
        // 加密
        String key = "YOUR_PRIVATE_KEY";
        String encodedData = UtilImpl.standardURLEncoder(data, key);
        // The URL that is sent repeats the areaid, type and date used in data, uses a different
        // appid, and appends the encoder's result as key. All values are joined without URL
        // encoding.
        String url = "http://open.weather.com.cn/data/?areaid=" + region + "&type=" + type + "&date=" + date + "&appid=YOUR_APP_ID_SHORT&key=" + encodedData;
        LogHelper.d(TAG, ""+url);
        
        // A plain GET with no overridden params or headers. It does not use Config's domain, which
        // is why this method runs no domain check.
        Request<?> req = new StringRequest(Request.Method.GET, url, responseListener(l), errorListener(l));

        // Uncached so that each call fetches fresh data instead of a stored reply for the same
        // URL.
        req.setShouldCache(false);
        BaseRequestManager.addRequest(req, this);
    }

    /**
     * Shared builder for paged content: region, columnId, from and to go into the body. It only
     * builds the request; each caller queues it under this object's tag.
     */
    private Request<?> requestContent(String conturl, final String region, final String columnId, final String from, final String to, MediaCloudListener l) {
        LogHelper.d(TAG, "conturl:" + conturl);
        Request<?> req = new StringRequest(Request.Method.POST, conturl, responseListener(l), errorListener(l)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("region", region);
                params.put("columnId", columnId);
                params.put("from", from);
                params.put("to", to);
                UtilImpl.genParams(mCtx, params);
                params.put("sign", UtilImpl.genSign(mCtx, UtilImpl.getSecret()));
                
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    LogHelper.d(TAG, key + ":" + params.get(key));
                }
                return params;
            }

            /**
             * 重载getHeader()方法
             * @return
             * @throws AuthFailureError
             */ 
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> _params = new HashMap<String, String>();
                _params.put("Content-Type", "application/x-www-form-urlencoded");
                _params.put("Accept-Encoding", "gzip,deflate");
                return _params;
            }
        };

        return req;
    }
    
    /**
     * Builds a POST whose body is just the genParams fields plus the sign. getRegion and
     * getRegionList use it.
     */
    private Request<?> requestCommon(String url, MediaCloudListener l) {
        LogHelper.d(TAG, "IndexURL = " + url);
        Request<?> req = new StringRequest(Request.Method.POST,
                url,
                responseListener(l),
                errorListener(l)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // genParams fills the empty map, so every key here comes from UtilImpl except
                // sign.
                UtilImpl.genParams(mCtx, params);

                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    LogHelper.d(TAG, name + "=" + params.get(name));
                }

                // Added after the logging loop, so the sign is logged separately on the next line
                // through a second genSign call.
                params.put("sign", UtilImpl.genSign(mCtx, UtilImpl.getSecret()));
                LogHelper.d(TAG, "sign =" + UtilImpl.genSign(mCtx, UtilImpl.getSecret()));
                return params;
            }

            /**
             * 重载getHeader()方法
             * @return
             * @throws AuthFailureError
             */ 
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> _params = new HashMap<String, String>();
                _params.put("Content-Type", "application/x-www-form-urlencoded");
                _params.put("Accept-Encoding", "gzip,deflate");
                return _params;
            }
        };

        return req;
    }
    
    /**
     * Builds the device-version POST. Example: deviceId "d1" with columnId null or "" sends
     * deviceId=d1 plus the shared fields and sign. With columnId "c2" it also sends columnId=c2.
     */
    private Request<?> requestVersion(String url, final String deviceId, final String columnId, MediaCloudListener l) {
        LogHelper.d(TAG, "IndexURL = " + url);
        Request<?> req = new StringRequest(Request.Method.POST,
                url,
                responseListener(l),
                errorListener(l)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
              params.put("deviceId", deviceId);
              // TextUtils.isEmpty treats null and "" alike, so neither one puts a columnId key
              // into the body.
              if (!TextUtils.isEmpty(columnId))
                  params.put("columnId", columnId);

                UtilImpl.genParams(mCtx, params);

                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    LogHelper.d(TAG, name + "=" + params.get(name));
                }

                params.put("sign", UtilImpl.genSign(mCtx, UtilImpl.getSecret()));
                LogHelper.d(TAG, "sign =" + UtilImpl.genSign(mCtx, UtilImpl.getSecret()));
                return params;
            }

            /**
             * 重载getHeader()方法
             * @return
             * @throws AuthFailureError
             */ 
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> _params = new HashMap<String, String>();
                _params.put("Content-Type", "application/x-www-form-urlencoded");
                _params.put("Accept-Encoding", "gzip,deflate");
                return _params;
            }
        };

        return req;
    }
    
    /**
     * Builder for every call whose only specific field is region. For updateRegion, this region
     * value is the new region being set.
     */
    private Request<?> requestIndex(String url, final String region, MediaCloudListener l) {
        LogHelper.d(TAG, "IndexURL = " + url);
        Request<?> req = new StringRequest(Request.Method.POST,
                url,
                responseListener(l),
                errorListener(l)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // region is put in before genParams runs, so a key of the same name written by
                // genParams would replace it.
                params.put("region", region);

                UtilImpl.genParams(mCtx, params);

                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    LogHelper.d(TAG, name + "=" + params.get(name));
                }

                params.put("sign", UtilImpl.genSign(mCtx, UtilImpl.getSecret()));
                LogHelper.d(TAG, "sign =" + UtilImpl.genSign(mCtx, UtilImpl.getSecret()));
                return params;
            }

            /**
             * 重载getHeader()方法
             * @return
             * @throws AuthFailureError
             */ 
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> _params = new HashMap<String, String>();
                _params.put("Content-Type", "application/x-www-form-urlencoded");
                _params.put("Accept-Encoding", "gzip,deflate");
                return _params;
            }
        };

        return req;
    }
    
    /**
     * A new wrapper for each request, so each request reports only to the listener it was built
     * with.
     */
    private Response.Listener<String> responseListener(MediaCloudListener l) {
        return new CloudResponseListener(l);
    }

    /**
     * Paired with responseListener: each request carries one success path and one error path, both
     * bound to the same MediaCloudListener.
     */
    private Response.ErrorListener errorListener(MediaCloudListener l) {
        return new CloudErrorListener(l);
    }

    /**
     * Path constants plus getters that prefix the domain read from Config at call time, so a
     * change to the domain affects only requests built after it. The getters read the outer static
     * mCtx, so getInstance must have run first. The join is plain concatenation: a domain value D
     * gives D followed directly by the path, with no separator added or removed.
     */
    private static class MediaUri {
        // 获取APK版本
        public static final String WLSJ_URI = "/tvserver/api/v1/getAPKVersion.action";
        // 网络视频列表
        public static final String WLSP_URI = "/tvserver/api/v1/getNetVideoMenuList.action";
        // 获取用户所在区域
        public static final String REGION_URI = "/tvserver/api/v1/getEquipArea.action";
        // 获取区域列表
        public static final String REGIONLIST_URI = "/tvserver/api/v1/getEquipAreaList.action";
        // 更新地区
        public static final String UPDATE_URI = "/tvserver/api/v1/updateEquipArea.action";
        // 获取直播列表
        public static final String ZHIBO_URI = "/tvserver/api/v1/getLiveList.action";
        // 网络浏览
        public static final String WLLL_URI = "/tvserver/api/v1/getWebPage.action";
        // 获取栏目菜单列表
        public static final String CCSP_URI = "/tvserver/api/v1/getItemMenuList.action";
        //互动专递
        public static final String CCHD_URI = "/tvserver/api/v1/getInterAct.action";
        //城市窗口_资讯
        public static final String CCZX_URI = "/tvserver/api/v1/getInformationMenuList.action";
        //城市窗口_电视课堂
        public static final String CCJT_URI = "/tvserver/api/v1/getClassRoom.action";
        // 公务服务
        public static final String CCFW_URI = "/tvserver/api/v1/getGWService.action";
        // 获取备份地址
        public static final String BACKURL_URI = "/tvserver/api/v1/getBackupUrl.action";
        // 获取气象视频列表
        public static final String QXSP_URI = "/tvserver/api/v1/getAreaRadioList.action";
        // 点播视频统计信息
        public static final String STATISICS_VIDEO_DIANBO_URI = "/tvserver/api/v1/countOnDemand.action";
        // 直播视频统计信息
        public static final String STATISICS_VIDEO_ZHIBO_URI = "/tvserver/api/v1/countLive.action";
        // 资讯统计信息上传
        public static final String STATISICS__ZIXUN_URI = "/tvserver/api/v1/countArticle.action";
        // 栏目统计信息上传
        public static final String STATISICS_CHANNEL_URI = "/tvserver/api/v1/countChannel.action";
        // 多条件搜索
        public static final String SEARCH_URI = "/tvserver/api/v1/searchVideos.action";
        // 多条件搜索_资讯
        public static final String SEARCH_ZIXUN_URI = "/tvserver/api/v1/getInformationListbyname.action";
        // 获取标签列表
        public static final String TAGLIST_URI = "/tvserver/api/v1/getLableList.action";
        
          /**
           * Used by getWLSJ; like every getter below, it re-reads the domain on each call instead
           * of caching the full URL.
           */
          public static String getWLSJURi() {
            return Config.getInstance(mCtx).getDomain() + WLSJ_URI;
        }
        public static String getSearchUri() {
            return Config.getInstance(mCtx).getDomain() + SEARCH_URI;
        }
        public static String getSearchZiXunUri() {
            return Config.getInstance(mCtx).getDomain() + SEARCH_ZIXUN_URI;
        }
        public static  String getTagListUri() {
            return Config.getInstance(mCtx).getDomain() + TAGLIST_URI;
        }
        public static String getStatChannelUri() {
            return Config.getInstance(mCtx).getDomain() + STATISICS_CHANNEL_URI;
        }
        public static String getStatZiXunUri() {
            return Config.getInstance(mCtx).getDomain() + STATISICS__ZIXUN_URI;
        }
        public static String getStatVideoZhiBoUri() {
            return Config.getInstance(mCtx).getDomain() + STATISICS_VIDEO_ZHIBO_URI;
        }
        public static String getStatVideoDianBoUri() {
            return Config.getInstance(mCtx).getDomain() + STATISICS_VIDEO_DIANBO_URI;
        }
        public static String getWLSPUri() {
            return Config.getInstance(mCtx).getDomain() + WLSP_URI;
        }
        public static String getZhiBoUri() {
            return Config.getInstance(mCtx).getDomain() + ZHIBO_URI;
        }
        public static String getWLLLUri() {
            return Config.getInstance(mCtx).getDomain() + WLLL_URI;
        }
        public static String getCCZXUri() {
            return Config.getInstance(mCtx).getDomain() + CCZX_URI;
        }
        public static String getCCJTUri() {
            return Config.getInstance(mCtx).getDomain() + CCJT_URI;
        }
        public static String getCCFWUri() {
            return Config.getInstance(mCtx).getDomain() + CCFW_URI;
        }
        public static String getBackUri() {
            return Config.getInstance(mCtx).getDomain() + BACKURL_URI;
        }
        public static String getCCHDUri() {
            return Config.getInstance(mCtx).getDomain() + CCHD_URI;
        }
        public static String getCCSPUri() {
            return Config.getInstance(mCtx).getDomain() + CCSP_URI;
        }
        public static String getQXSPUri() {
            return Config.getInstance(mCtx).getDomain() + QXSP_URI;
        }
    
        /**
         * getRegionUri, getRegionListUri and updateRegionUri serve the three region calls; the
         * update path is the one used without a domain check.
         */
        public static String getRegionUri() {
            return Config.getInstance(mCtx).getDomain() + REGION_URI;
        }
        public static String getRegionListUri() {
            return Config.getInstance(mCtx).getDomain() + REGIONLIST_URI;
        }
        public static String updateRegionUri() {
            return Config.getInstance(mCtx).getDomain() + UPDATE_URI;
        }
    }
    
    /**
     * Passes BaseRequestManager the same object that every addRequest call in this class used as
     * its tag, the weather request included. Because the instance is a singleton, this call
     * reaches requests queued by every caller.
     */
    public void cancelRequest() {
        BaseRequestManager.cancelAll(this);
    }
}
