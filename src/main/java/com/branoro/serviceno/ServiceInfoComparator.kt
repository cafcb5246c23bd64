/*
 * Orders service entries by businessType ascending, then by letter ignoring case; entries of the
 * same type where either letter is null compare as equal.
 */
package com.branoro.serviceno

import com.branoro.serviceno.info.ServiceInfo

import java.util.Comparator

/**
 * 按业务类型排序，类型相同时按首字母（忽略大小写）排序
 */
object ServiceInfoComparator : Comparator<ServiceInfo?> {
    override fun compare(lhs: ServiceInfo?, rhs: ServiceInfo?): Int {
        return if (lhs!!.businessType != rhs!!.businessType) {
            lhs.businessType!! - rhs.businessType!!
        } else if (lhs.letter == null || rhs.letter == null) {
            0
        } else {
            lhs.letter!!.compareTo(rhs.letter!!, true)
        }
    }
}
