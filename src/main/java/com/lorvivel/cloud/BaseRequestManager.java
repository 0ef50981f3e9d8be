package com.lorvivel.cloud;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the process; init() builds it on the first call only.
 */
public class BaseRequestManager {
	private static RequestQueue mRequestQueue = null;

	public static synchronized void init(Context ctx) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
		}
	}

	public static void addRequest(Request<?> request, Object tag) {
		// cancelAll matches this tag, so requests sharing one tag are cancelled together.
		request.setTag(tag);
		// init must have run first; the queue is null until then.
		mRequestQueue.add(request);
	}

	public static void cancelAll(Object tag) {
		mRequestQueue.cancelAll(tag);
	}
}
