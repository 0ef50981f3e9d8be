/*
 * Sends one request over HTTP with extra headers passed in by the caller, returning the Apache
 * HttpResponse or failing with IOException or AuthFailureError.
 */
package com.lorvivel.cloud.network.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public interface HttpStack {
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}
