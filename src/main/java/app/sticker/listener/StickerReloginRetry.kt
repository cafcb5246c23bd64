/*
 * An ExpiredRetry wired to the re-login function held by the StickerCore singleton.
 */
package app.sticker.listener

import com.drarezo.http.result.Result
import com.drarezo.http.rx.ExpiredRetry
import com.drarezo.sticker.core.StickerCore

class StickerReloginRetry<T : Result<*>> : ExpiredRetry<T>(StickerCore.getInstance().requestReLoginFunction)
