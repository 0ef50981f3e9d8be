/*
 * Forwards Volley string responses to a CloudListener. If the listener is null, the response is
 * dropped.
 */
package com.lorvivel.cloud.base;

import com.android.volley.Response;

public class CloudResponseListener implements Response.Listener<String> {

	
	public CloudResponseListener(CloudListener l) {
		mL = l;
	}
	
	@Override
	public void onResponse(String response) {
		if(null != mL) {
			mL.onResponse(response);
		}
	}

	private CloudListener mL = null;
}
