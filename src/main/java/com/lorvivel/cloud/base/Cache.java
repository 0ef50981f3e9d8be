/*
 * Key-value cache contract used by the dispatcher. Each entry carries an id, a version (-1 by
 * default), a ttl (0 by default), raw data and content bytes.
 */
package com.lorvivel.cloud.base;

public interface Cache {
    public Entry get(String key);
    public void put(String key, Entry entry);
    public void initialize();
    public void invalidate(String key, boolean fullExpire);
    public void remove(String key);
    public void clear();
    
    public static class Entry {
        public String id;
        public long version = -1;
        public long ttl = 0;
        public byte[] data;
        public byte[] contentdata;
    }
}
