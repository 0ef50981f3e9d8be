/*
 * Supplies an auth token for requests and lets callers invalidate a given token.
 */
package com.lorvivel.cloud.network.toolbox;

import com.android.volley.AuthFailureError;

public interface Authenticator {
    public String getAuthToken() throws AuthFailureError;

    public void invalidateAuthToken(String token);
}
