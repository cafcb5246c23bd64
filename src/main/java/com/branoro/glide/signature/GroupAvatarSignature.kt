/*
 * Extends the avatar key for a team with a second stored version for uid. That version is loaded
 * from the same store but counts only when uid appears in topAccounts. equals, hashCode and the
 * disk key all add it under that one condition, so they stay consistent.
 */
package com.branoro.glide.signature

import android.content.Context
import android.text.TextUtils
import com.bumptech.glide.load.Key
import java.security.MessageDigest

class GroupAvatarSignature(context: Context, teamId: String, private
val topAccounts: String?, val uid: String) : AvatarSignature(context, teamId) {

  /**
   * Loading this stores a version for uid even when the uid is not in topAccounts.
   */
  private val uidVersion: String = loadVersion(uid)

  private fun isUidInTopAccounts():Boolean{

    if(TextUtils.isEmpty(topAccounts)
        || TextUtils.isEmpty(uid)){
      return false
    }

    // contains matches substrings, so with topAccounts "12,345" and uid "34" this returns true.
    return topAccounts?.contains(uid)?:false
  }

  override fun equals(other: Any?): Boolean {
    return other is GroupAvatarSignature &&
        if(isUidInTopAccounts())
        // The condition is checked against this object's topAccounts and uid only.
        super.equals(other) && uidVersion == other.uidVersion
        else
          super.equals(other)

  }

  override fun hashCode(): Int {
    return if(isUidInTopAccounts())
      31*super.hashCode() + uidVersion.hashCode()
      else
        super.hashCode()
  }

  override fun updateDiskCacheKey(md: MessageDigest) {
    super.updateDiskCacheKey(md)
    if(isUidInTopAccounts())
    md.update(uidVersion.toByteArray(Key.CHARSET))
  }
}
