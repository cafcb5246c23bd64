/*
 * Logs a failed thumbnail load and still performs the given share, so the share goes out without a
 * thumbnail.
 */
package com.drarezo.share

import com.drarezo.log.MLog
import com.umeng.socialize.ShareAction
import io.reactivex.functions.Consumer

class ShareErrorConsumer(private val shareAction: ShareAction) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        MLog.e("shareWithThumb error:${throwable.message}")
        shareAction.share()
    }

}
