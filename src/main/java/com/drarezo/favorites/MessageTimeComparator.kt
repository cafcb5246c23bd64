/*
 * Orders IM messages by millisTimestamp, oldest first, for merged favorites.
 */
package com.drarezo.favorites

import com.drarezo.im.api.model.IMMessage
import java.util.Comparator

class MessageTimeComparator : Comparator<IMMessage> {
    override fun compare(o1: IMMessage, o2: IMMessage): Int {
        return compareValues(o1.millisTimestamp, o2.millisTimestamp)
    }
}
