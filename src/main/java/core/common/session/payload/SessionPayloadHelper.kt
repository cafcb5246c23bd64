package core.common.session.payload

import android.text.TextUtils
import com.drarezo.im.api.model.IMSession

/**
 * What changed between two versions of one session row, as the payload the session list's diff
 * hands to the adapter: the names of the parts that differ, so a row rebinds only those parts.
 */
object SessionPayloadHelper {
    const val NAME = "name"
    const val MESSAGE = "message"
    const val UNREAD = "unread"
    const val TOP = "top"
    const val MUTE = "mute"
    const val DRAFT = "draft"
    const val AT = "at"

    @JvmStatic
    fun getPayload(oldItem: IMSession, newItem: IMSession): Set<String> {
        val changes = HashSet<String>()
        if (!TextUtils.equals(oldItem.name, newItem.name)) changes.add(NAME)
        if (oldItem.last != newItem.last || oldItem.msgId != newItem.msgId || !TextUtils.equals(oldItem.subTitle, newItem.subTitle)) changes.add(MESSAGE)
        if (oldItem.unread != newItem.unread) changes.add(UNREAD)
        if (oldItem.isTop != newItem.isTop) changes.add(TOP)
        if (oldItem.isMute != newItem.isMute) changes.add(MUTE)
        if (!TextUtils.equals(oldItem.draft, newItem.draft)) changes.add(DRAFT)
        if (oldItem.isHasAt != newItem.isHasAt) changes.add(AT)
        return changes
    }
}
