package com.branoro.m;

/** Told by S when the app's signature check fails. */
public interface OE {
    void oe();
}
