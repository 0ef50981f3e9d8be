/*
 * Represents an error reported by the server, optionally carrying the received NetworkResponse.
 */
package com.lorvivel.cloud.network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class ServerError extends VolleyError {
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
        super();
    }
}
