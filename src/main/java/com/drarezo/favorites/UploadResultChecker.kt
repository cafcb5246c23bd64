/*
 * A side-effect step in the upload stream; state is compared by identity with ERROR, and any other
 * state passes on untouched.
 */
package com.drarezo.favorites

import com.drarezo.imfile.api.IMFileEvent
import io.reactivex.functions.Consumer

/**
 * 检测上传结果
 * 错误结果会抛出异常，终止流
 */
object UploadResultChecker: Consumer<IMFileEvent> {
    override fun accept(event: IMFileEvent) {
        if (event.state === IMFileEvent.STATE.ERROR) throw event.throwable
    }
}
