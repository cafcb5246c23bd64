package com.drarezo.weex

/**
 * The result a native module hands a Weex page: a code (0 for success) and its message.
 */
open class WeexResult(var code: Int, var msg: String?)
