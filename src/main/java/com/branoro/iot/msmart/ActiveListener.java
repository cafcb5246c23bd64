/*
 * Single-method callback interface that hands a value of type T to onActive.
 */
package com.branoro.iot.msmart;

public interface ActiveListener<T> {
    void onActive(T data);
}
