/*
 * Handles broadcasts, and only for the config-change action copies the "jiangtang_type" string
 * extra into a system property of the same name through SysProp.set; any other action is only
 * logged.
 */
package com.lorvivel.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorvivel.launcher.util.SysProp;

public class ConfigReceiver extends BroadcastReceiver {
	private static final String TAG = "ConfigReceiver";
	public static final String CONFIG_ACTION = "com.lorvivel.config.change.action";
	@Override
	public void onReceive(Context mContext, Intent mIntent) {
		Log.d(TAG, "action= onReceive");
		String action = mIntent.getAction();
		if(CONFIG_ACTION.equals(action)){
			Log.d(TAG, "action= CONFIG_ACTION-----------");
			String jiangtang_type = mIntent.getStringExtra("jiangtang_type");
			Log.d(TAG, "action= CONFIG_ACTION-----------"+jiangtang_type);
			// A missing extra gives null here, and it is passed on unchanged.
			SysProp.set("jiangtang_type", jiangtang_type);
		}
	}

}
