/*
 * Signals a request that timed out, with no further detail attached.
 */
package com.lorvivel.cloud.network;

import com.android.volley.VolleyError;

public class TimeoutError extends VolleyError {
    public TimeoutError() {
        super();
    }
}
