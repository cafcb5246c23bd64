/*
 * Single-method callback that receives a result of type T.
 */
package com.drarezo.im.core;

public interface ImCallBack<T> {
    public void onResult(T result);
}
