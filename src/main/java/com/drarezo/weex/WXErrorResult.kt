package com.drarezo.weex

/**
 * Weex error result: code -1 unless the caller gives one.
 */
class WXErrorResult(code: Int, msg: String?) : WeexResult(code, msg) {
    constructor(msg: String?) : this(-1, msg)
}
