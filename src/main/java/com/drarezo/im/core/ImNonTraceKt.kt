/*
 * Holds the length of the non-trace read window, 30 seconds in milliseconds.
 */
@file:JvmName("ImNonTraceKt")

package com.drarezo.im.core

const val NON_TRACE_WINDOW_MS = 30 * 1000L
