/*
 * Adapts Volley error callbacks to CloudListener.onError by mapping each error subclass to an
 * ErrorCode value. A null listener or a null error produces no callback.
 */
package com.lorvivel.cloud.base;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class CloudErrorListener implements Response.ErrorListener {

	public CloudErrorListener(CloudListener l) {
		mL = l;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		if(null != mL && null != error) {
            // In Volley, NoConnectionError extends NetworkError, so it must be tested first or it
            // would fall into the status-code branch.
            if(error instanceof NoConnectionError) {
            	mL.onError(ErrorCode.NoConnectionError, error.toString());
            } else if (error instanceof NetworkError) {
            	// Reports the HTTP status code rather than an ErrorCode constant, and reads
            	// networkResponse without a null check.
            	mL.onError(error.networkResponse.statusCode, error.networkResponse.toString());
            } else if (error instanceof TimeoutError) {
            	mL.onError(ErrorCode.TimeoutError, error.toString());
            } else if (error instanceof ServerError) {
            	mL.onError(ErrorCode.ServerError, error.toString());
            } else if (error instanceof ParseError) {
            	// Any other VolleyError subclass reaches no branch and is not reported.
            	mL.onError(ErrorCode.ParseError, error.toString());
            }
		}
		
	}
	
	private CloudListener mL = null;

}
