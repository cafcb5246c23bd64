package com.drarezo.util

import android.os.SystemClock
import android.view.View

/** A click listener that ignores taps coming within [interval] ms of the last one it passed on. */
fun View.setSafeOnClickListener(interval: Long = 1000L, onSafeClick: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= interval) {
            lastClick = now
            onSafeClick(view)
        }
    }
}
