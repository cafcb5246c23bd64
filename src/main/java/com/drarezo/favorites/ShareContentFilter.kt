/*
 * Passes content only while FileSDK.v5Sender is true, ignoring the value itself.
 */
package com.drarezo.favorites

import com.drarezo.imfile.FileSDK
import io.reactivex.functions.Predicate

object ShareContentFilter : Predicate<String> {
    override fun test(value: String): Boolean {
        return FileSDK.v5Sender
    }

}
