package com.branoro.agent.common.data

/**
 * Crash and block categories; constant names are lowercase and are used as they stand.
 */
enum class CRASH_TYPE {
    // Anr崩溃
    anr_crash,

    // C/C++崩溃
    native_crash,

    // Java崩溃
    java_crash,

    // oom阻塞
    oom_block,

    // 方法耗时阻塞
    slow_method_block,

    // 空闲消息耗时
    idle_handler_block
}
