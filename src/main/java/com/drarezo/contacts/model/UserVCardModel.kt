/*
 * Builds the contact card items for one user from the field list in extInfo, then serves filtered
 * views of them through VCardItemProvider. The constructor does all the work. It gathers the
 * user's positions and turns each field code into an item built by VCardItemFactory with a
 * visibility predicate. It then computes the visible and highlighted subsets once, so later
 * changes to cardItems do not reach them.
 */
package com.drarezo.contacts.model

import android.content.Context
import android.text.TextUtils
import app.contacts.vcard.VCardItem
import app.contacts.vcard.VCardItemFactory
import app.contacts.vcard.VCardItemProvider
import app.contacts.vcard.VCardPhoneItem
import com.branoro.model.OrganizationUser
import com.branoro.model.VCardExtInfo

class UserVCardModel(val context: Context, val user: OrganizationUser, val extInfo: VCardExtInfo?) : VCardItemProvider{

    private var enabledItems: List<VCardItem> = ArrayList()
    private var visibleItems: List<VCardItem> = ArrayList()
    var cardItems: ArrayList<VCardItem> = ArrayList()



    init {
        // The user goes in first. With associateBy, a later other position that shares its deptId
        // replaces it: a main position in dept 5 plus another in dept 5 leaves only the other one.
        val users = ArrayList<OrganizationUser>()
        users.add(user)

        user.otherPositions?.let {
            users.addAll(it)
        }

        // One position per department, main position first, then by position index
        val positionList = users.associateBy({ it.deptId }, { it })
                .values.sortedWith(PositionComparator)

        // If extInfo or its fieldList is null, no items are created and every list stays empty.
        // Each predicate shows its item when isDisplayNull is set or the matching user field is
        // non-empty. Office and the two short-number items depend on isDisplayNull alone.
        extInfo?.fieldList?.forEach {
            when(it.fieldCode){
                "FD_Account" -> {
                    cardItems.add(VCardItemFactory.accountItem(user, it.sequence) {
                        extInfo.isDisplayNull || !TextUtils.isEmpty(user.uid)
                    })
                }
                "FD_Mobile" -> {
                    cardItems.add(VCardItemFactory.phoneItem(extInfo, user, it.sequence) {
                            extInfo.isDisplayNull || !TextUtils.isEmpty(user.mobile)
                        })
                }
                "FD_Email" -> {
                    cardItems.add(VCardItemFactory.mailItem(user, it.sequence) {
                            extInfo.isDisplayNull || !TextUtils.isEmpty(user.mail)
                        })
                }
                "FD_Dept" -> {
                    // Adds one item per kept position, all with the same sequence. The lambda's
                    // user here shadows the constructor's user.
                    positionList.forEach { user ->
                        cardItems.add(VCardItemFactory.positionItem(user, it.sequence) {
                            extInfo.isDisplayNull || !TextUtils.isEmpty(user.departmentname)
                        })
                    }
                }
                "FD_Office" -> {
                    cardItems.add(VCardItemFactory.addressItem(user, it.sequence) {
                            extInfo.isDisplayNull
                        })
                }
                "FD_EmpNo" -> {
                    cardItems.add(VCardItemFactory.empNoItem(user, it.sequence) {
                            extInfo.isDisplayNull || !TextUtils.isEmpty(user.employeenumber)
                        })
                }
                "FD_EmpStatus" -> {
                    cardItems.add(VCardItemFactory.empStatusItem(context, user, it.sequence) {
                        extInfo.isDisplayNull || !TextUtils.isEmpty(user.empstatus)
                    })
                }
                "FD_Tel" -> {
                    cardItems.add(VCardItemFactory.telItem(extInfo, user, it.sequence) {
                            extInfo.isDisplayNull || !TextUtils.isEmpty(user.telephonenumber)
                        })
                }
                "FD_Tel_Short" -> {
                    cardItems.add(VCardItemFactory.shortTelItem(extInfo, user, it.sequence) {
                            extInfo.isDisplayNull
                        })
                }
                "FD_ShortPhone" -> {
                    cardItems.add(VCardItemFactory.shortPhoneItem(extInfo, user, it.sequence) {
                            extInfo.isDisplayNull
                        })
                }
                "FD_Position" -> {

                }
                else -> {
                    // Any other code becomes a generic text item using the field's own category,
                    // name, value and code.
                    cardItems.add(VCardFieldItem(it, it.fieldCategory, it.fieldName, it.fieldValue, it.fieldCode, user, this@UserVCardModel, positionList))
                }
            }
        }

        // visibleItems keeps only enabled items, and enabledItems narrows that to the highlighted
        // ones. getItems(true) returns the narrower list.
        visibleItems = cardItems.filter { it.isEnabled() }
        enabledItems = visibleItems.filter { it.isHighlighted() }

    }

    /**
     * Both lookups index the list that getItems picks, so position must be below its size or an
     * IndexOutOfBoundsException is thrown.
     */
    override fun findSeq(highLight: Boolean, position: Int): Int = getItems(highLight)[position].layoutId

    override fun createItem(highLight: Boolean, position: Int): VCardItem = getItems(highLight)[position]

    override fun getItems(highLight: Boolean): List<VCardItem> = if (highLight) enabledItems else visibleItems

    // Enabled phone items that have a number
    override fun getAllItems(): MutableList<VCardItem> {
        // Scans every cardItem, not only the visible ones, and keeps the field-list order.
        val filterItems = ArrayList<VCardItem>()

        cardItems.forEach {
            if (it is VCardPhoneItem && it.isEnabled() && !TextUtils.isEmpty(it.phone) && !TextUtils.isEmpty(toString())) {
                filterItems.add(it)
            }
        }

        return filterItems
    }

}
