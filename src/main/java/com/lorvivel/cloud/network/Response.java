/*
 * Wraps a request's outcome: either a parsed result with its cache entry, or an error. Instances
 * are built only through the static success and error factories. Listener types for each outcome
 * are nested here.
 */
package com.lorvivel.cloud.network;

import com.android.volley.VolleyError;

public class Response<T> {

    public interface Listener<T> {
        public void onResponse(T response);
    }

    public interface ErrorListener {
        public void onErrorResponse(VolleyError error);
    }

    public final T result;

    public final VolleyError error;

    public final Cache.Entry cacheEntry;

    /**
     * Mutable, unlike the other fields; both constructors leave it false.
     */
    public boolean intermediate = false;

    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    /**
     * Depends only on error being null, so a success carrying a null result still counts as
     * success.
     */
    public boolean isSuccess() {
        return error == null;
    }


    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }
}
