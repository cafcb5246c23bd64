/*
 * Orders a user's positions so main positions come first, then by ascending positionIdx when both
 * or neither are main.
 */
package com.drarezo.contacts.model

import com.branoro.model.OrganizationUser
import java.util.Comparator

object PositionComparator : Comparator<OrganizationUser> {
    override fun compare(u1: OrganizationUser, u2: OrganizationUser): Int {
        // The arguments are swapped here, which reverses the order on isMainPosition.
        var result = u2.isMainPosition.compareTo(u1.isMainPosition)

        if (result == 0) result = u1.positionIdx.compareTo(u2.positionIdx)

        return result
    }

}
