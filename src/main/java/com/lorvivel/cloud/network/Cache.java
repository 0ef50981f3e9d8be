/*
 * Defines a keyed store of response entries, each holding body bytes, an etag, header data and
 * hard and soft expiry times.
 */
package com.lorvivel.cloud.network;

import java.util.Collections;
import java.util.Map;

public interface Cache {

    public Entry get(String key);

    public void put(String key, Entry entry);

    public void initialize();

    public void invalidate(String key, boolean fullExpire);

    public void remove(String key);

    public void clear();

    public static class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long ttl;
        public long softTtl;
        public Map<String, String> responseHeaders = Collections.emptyMap();

        public Entry() {
        }

        /**
         * ttl and softTtl are compared as absolute epoch-millisecond times, not durations. An
         * entry whose softTtl has passed but whose ttl has not needs a refresh but is not yet
         * expired.
         */
        public boolean isExpired() {
            return this.ttl < System.currentTimeMillis();
        }

        public boolean refreshNeeded() {
            return this.softTtl < System.currentTimeMillis();
        }
    }
}
