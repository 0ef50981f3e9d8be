/*
 * Posts a request's parsed response or error back for delivery; the three-argument form also takes
 * a Runnable alongside the response.
 */
package com.lorvivel.cloud.network;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public interface ResponseDelivery {
    public void postResponse(Request<?> request, Response<?> response);

    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    public void postError(Request<?> request, VolleyError error);
}
