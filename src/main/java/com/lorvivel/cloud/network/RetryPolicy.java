/*
 * Supplies the current timeout and retry count, and on each failure either retries or rethrows.
 */
package com.lorvivel.cloud.network;

import com.android.volley.VolleyError;

public interface RetryPolicy {

    public int getCurrentTimeout();

    public int getCurrentRetryCount();

    public void retry(VolleyError error) throws VolleyError;
}
