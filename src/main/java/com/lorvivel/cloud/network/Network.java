/*
 * Abstracts running one request and returning its raw response, reporting failures as VolleyError.
 */
package com.lorvivel.cloud.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

public interface Network {
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
