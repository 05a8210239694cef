/*
 * Declares a string-to-string cache store with per-key access and whole-store clearing.
 */
package com.allenor.cache;

public interface IFCache {

    public void set(String key, String value);

    public String get(String key);

    public void del(String key);

    public boolean containsKey(String key);

    public void clear();
}
