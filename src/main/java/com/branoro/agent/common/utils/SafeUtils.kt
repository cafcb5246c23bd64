package com.branoro.agent.common.utils

import com.branoro.agent.common.logger.ApmLog

const val DEFAULT_TAG = "Apm.SafeUtils"


/**
 * 对传入的[unsafe]执行操作，使执行范围变为安全的
 *
 * @param T 回调接口参数类型
 * @param tag TAG
 * @param log 捕获异常时是否打印日志
 * @param msg 打印异常时的自定义消息
 * @param unsafe 可能抛异常的代码块
 */
inline fun <T> safeApply(
    t: T,
    tag: String = DEFAULT_TAG,
    log: Boolean = true,
    msg: String = "",
    unsafe: T.() -> Unit
): T {
    // Throwable is caught, so Errors are swallowed here as well as Exceptions, and the caller
    // never sees them.
    try {
        t.unsafe()
    } catch (t: Throwable) {
        if (log) ApmLog.printErrAndReport(tag, t, msg)
    }
    // The catch variable only shadows t inside the catch block, so this always returns the
    // argument that was passed in, even after a failure.
    return t
}

/**
 * 对传入的[unsafe]执行带返回结果的操作，使执行范围变为安全的
 *
 * 异常（包括[success]中抛出的）交给[failed]处理
 *
 * @param T 参数类型
 * @param R 返回结果类型
 * @param unsafe 可能抛异常的代码块
 * @param success 操作成功回调
 * @param failed 操作失败回调
 */
inline fun <T, R> safeLet(
    t: T,
    unsafe: T.() -> R,
    success: (R) -> Unit = {},
    failed: (Throwable) -> Unit = {}
) {
    try {
        val result = t.unsafe()
        // This call sits inside the try, so an exception thrown by success also goes to failed.
        success(result)
    } catch (t: Throwable) {
        failed(t)
    }
}

/**
 * 对传入的[unsafe]执行带返回结果的操作，使执行范围变为安全的
 *
 * 有异常返回null
 *
 * @param T 参数类型
 * @param R 返回结果类型
 * @param tag TAG
 * @param log 捕获异常时是否打印日志
 * @param msg 打印异常时的自定义消息
 * @param unsafe 可能抛异常的代码块
 */
inline fun <T, R> safeLetOrNull(
    t: T,
    tag: String = DEFAULT_TAG,
    log: Boolean = true,
    msg: String = "",
    unsafe: T.() -> R?
) : R? {
    return try {
        t.unsafe()
    } catch (t: Throwable) {
        if (log) ApmLog.printErrAndReport(tag, t, msg)
        // A block that returns null on success cannot be told apart from a failure.
        null
    }
}



/**
 * 对传入的[unsafe]执行带返回结果的操作，使执行范围变为安全的
 *
 * 有异常返回[d]
 *
 * @param T 参数类型
 * @param R 返回结果类型
 * @param tag TAG
 * @param log 捕获异常时是否打印日志
 * @param msg 打印异常时的自定义消息
 * @param d 异常时返回的默认值
 * @param unsafe 可能抛异常的代码块
 */
inline fun <T, R> safeLet(
    t: T,
    tag: String = DEFAULT_TAG,
    log: Boolean = true,
    msg: String = "",
    d: R,
    unsafe: T.() -> R
) : R {
    return try {
        t.unsafe()
    } catch (t: Throwable) {
        if (log) ApmLog.printErrAndReport(tag, t, msg)
        // d is evaluated by the caller before the block runs, even when no exception occurs.
        d
    }
}
