/*
 * A generic text row for a field that has no dedicated factory item. Its ordering comes from the
 * field definition, and it is visible when empty values are allowed or its value is non-empty.
 */
package com.drarezo.contacts.model

import android.text.TextUtils
import app.contacts.vcard.VCardTextItem
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo

class VCardFieldItem(private val field: VCardExtInfo.Field, type: Int, label: String, value: String?, extrasKey: String?, user: OrganizationUser, private val model: UserVCardModel, private val positionList: List<OrganizationUser>) : VCardTextItem(type, label, value, extrasKey, user) {
    override fun isEnabled(): Boolean {
        // extInfo is non-null here because UserVCardModel creates these items only while iterating
        // extInfo's field list.
        return model.extInfo!!.isDisplayNull || !TextUtils.isEmpty(value)
    }

    override fun getSeq(): Int = field.sequence

}
