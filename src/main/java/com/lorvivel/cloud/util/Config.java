/*
 * Reads the service domain from a system property through SysProp, with an empty default, and
 * turns it into an http base URL. The context from the first getInstance call is kept in a static
 * field, and each getDomain call re-reads the property.
 */
package com.lorvivel.cloud.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorvivel.cloud.api.CloudApi;

public class Config {
    private static volatile Config instance;
    private static final String prop_name = "net_domain";
    private static Context mCtx = null;
    private static final String TAG = Config.class.getSimpleName();
    private static String mDomain = null;

    public Config(Context ctx) {
        mCtx = ctx;
    }

    public static Config getInstance(Context ctx){
        if (instance == null) {
            synchronized (CloudApi.class) {
                if (instance == null) {
                    instance = new Config(ctx);
                }
            }
        }
        return instance;
    }

    public String _getDomain(){
        String domain = SysProp.getConfig(mCtx, prop_name, "");
        Log.d(TAG, "DOMAIN: " + domain);
        return domain;
    }

    public boolean checkDomain(){
        if(mCtx == null || TextUtils.isEmpty(_getDomain())) return false;
        else return true;

    }

    public String getDomain(){
        if(mCtx == null){
            return "";
        }   else{
            String domain = _getDomain();
            if(domain != null){
                mDomain = "http://" + domain;
            }
            return mDomain;
        }
    }
}
