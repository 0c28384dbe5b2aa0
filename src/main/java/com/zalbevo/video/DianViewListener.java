/*
 * Init result callback: onComplete on success and onVideoError on failure, each given the result
 * object.
 */
package com.zalbevo.video;

public interface DianViewListener<T> {

    void onComplete(T obj);

    void onVideoError(T obj);
}
