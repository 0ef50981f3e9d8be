/*
 * Stores each Cache.Entry as up to five SharedPreferences values. The bare key holds the data, and
 * the suffixes _id, _ttl, _ver and _content hold the other fields. get rebuilds an entry only when
 * the bare key exists, remove deletes all five values, and clear wipes the whole preferences file.
 * Every write uses commit, which saves synchronously on the calling thread.
 */
package com.lorvivel.cloud;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.lorvivel.cloud.base.Cache;
import com.lorvivel.cloud.util.LogHelper;

@SuppressLint("CommitPrefEdits")
public class SharedPreferenceCache implements Cache {
	
	public SharedPreferenceCache(SharedPreferences sharepre) {
		mSharedPreferences = sharepre;
	}

	@Override
	public Entry get(String key) {
		Entry entry = null;
		// Only the bare data key decides a hit. If put stored an entry whose data was null, get
		// still returns null even though its ttl and version were written.
		if (mSharedPreferences.contains(key)) {
			entry = new Entry();
			String id_key = key + "_id";
			entry.id = mSharedPreferences.getString(id_key, "");
			
			String ttl_key = key + "_ttl";
			entry.ttl = mSharedPreferences.getLong(ttl_key, 0);
			
			String ver_key = key + "_ver";
			// The default of -1 matches the default version in Cache.Entry.
			entry.version = mSharedPreferences.getLong(ver_key, -1);
			
			String data = mSharedPreferences.getString(key, "");
			// getBytes and the new String(...) call in put both use the platform default charset,
			// so text data round-trips.
			entry.data = data.getBytes();
			
			String content_key = key + "_content";
			String content_data = mSharedPreferences.getString(content_key, "");
			entry.contentdata = content_data.getBytes();
		}
		return entry;
	}

	@Override
	public void put(String key, Entry entry) {
		if(null == entry || mSharedPreferences == null ) {
			return;
		}
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		String id_key = key + "_id";
		// The id slot is filled with the cache key itself, not entry.id.
		editor.putString(id_key, key);
		
		String ttl_key = key + "_ttl";
		editor.putLong(ttl_key, entry.ttl);
		
		String ver_key = key + "_ver";
		editor.putLong(ver_key, entry.version);
		
		if(null != entry.data) {
			LogHelper.d(TAG, "entry.data != null ");
			editor.putString(key, new String(entry.data));
		}
		
		String contentkey = key + "_content";
		if(null != entry.contentdata) {
			LogHelper.d(TAG, "entry.contentdata != null ");
			editor.putString(contentkey, new String(entry.contentdata));
		}
		editor.commit();
	}

	@Override
	public void initialize() {
		
	}

	@Override
	public void invalidate(String key, boolean fullExpire) {
		remove(key);
	}

	@Override
	public void remove(String key) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove(key);
		String id_key = key + "_id";
		editor.remove(id_key);
		String ttl_key = key + "_ttl";
		editor.remove(ttl_key);
		String ver_key = key + "_ver";
		editor.remove(ver_key);
		String contentkey = key + "_content";
		editor.remove(contentkey);
		editor.commit();
	}

	@Override
	public void clear() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Removes every key in the preferences file, not only those written by put.
		editor.clear();
		editor.commit();
	}
	
	private SharedPreferences mSharedPreferences = null;
	private static final String TAG = "XUISharedPreferenceCache";
}
