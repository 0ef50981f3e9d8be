package com.lorvivel.cloud.network.toolbox;

import com.lorvivel.cloud.network.AuthFailureError;

public interface Authenticator {
    public String getAuthToken() throws AuthFailureError;

    /**
     * Receives the specific token to drop rather than clearing every token.
     */
    public void invalidateAuthToken(String token);
}
