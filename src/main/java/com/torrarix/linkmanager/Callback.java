package com.torrarix.linkmanager;

/**
 * Receives the result of an asynchronous LinkViewModel call on the main thread.
 */
public interface Callback<T> {
    void receive(T t);
}
