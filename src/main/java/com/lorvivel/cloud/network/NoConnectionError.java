/*
 * Signals a network error where no connection was made, optionally wrapping the causing throwable.
 */
package com.lorvivel.cloud.network;

import com.android.volley.NetworkError;

public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
