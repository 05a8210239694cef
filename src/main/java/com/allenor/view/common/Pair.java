/*
 * Holds a key and a value that are set once by the constructor; no setters are provided.
 */
package com.allenor.view.common;

/**
 * 键值对
 */
public class Pair<K, V> {
    K key;
    V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
