package com.branoro.agent.agent_oom.common

/** Loads a native library by name; false (and a log line) when it is not in the app. */
fun loadSoQuietly(name: String): Boolean {
    return try {
        System.loadLibrary(name)
        true
    } catch (e: Throwable) {
        OOMLog.e("Apm.OOM", "load so $name failed: ${e.message}")
        false
    }
}
