package com.lorvivel.cloud.network;

/**
 * Failures are thrown as VolleyError rather than returned as a response.
 */
public interface Network {
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
