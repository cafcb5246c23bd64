/*
 * Glide key for an avatar made of an id and a stored version string. The version comes from a
 * preference store shared by all instances. It is created once per id and reused afterwards, so
 * the key stays the same across instances until that stored entry changes. equals, hashCode and
 * the disk key use both values, while toString shows only the id.
 */
package com.branoro.glide.signature

import android.content.Context
import com.bumptech.glide.load.Key
import com.drarezo.util.McPreferences
import java.security.MessageDigest

open class AvatarSignature(context: Context, val id: String) : Key {

  var appContext: Context = context.applicationContext

  /**
   * Read when the object is built, so a change to the stored entry later does not affect this
   * instance.
   */
  val version: String = loadVersion(id)

  // Returns the stored version for the id, storing the current time if none exists yet
  fun loadVersion(id: String): String =
    AVATAR_PREFERENCES.getString(id, null) ?: let {
      // The first lookup of an id stores the current epoch milliseconds as a decimal string, and
      // later lookups return that same string.
      val version = System.currentTimeMillis().toString()
      AVATAR_PREFERENCES.putString(id, version)
      version
    }

  override fun equals(other: Any?): Boolean {
    return other is AvatarSignature && id == other.id
        && version == other.version
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + version.hashCode()
    return result
  }

  override fun toString(): String {
    return "AvatarSignature{" + "id=" + id + '}'.toString()
  }

  override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    messageDigest.update(id.toByteArray(Key.CHARSET))
    messageDigest.update(version.toByteArray(Key.CHARSET))
  }

  companion object {

    /**
     * One store shared by every signature, including the uid versions used by
     * GroupAvatarSignature.
     */
    val AVATAR_PREFERENCES: McPreferences = McPreferences.newInstance("mc_profile", 2, null)
  }
}
