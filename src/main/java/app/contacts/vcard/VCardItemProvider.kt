/*
 * Supplies card rows, either all of them or filtered by enabled, and finds or creates one by label
 * resource.
 */
package app.contacts.vcard

interface VCardItemProvider {
    fun getItems(enabled: Boolean): List<VCardItem>
    fun getAllItems(): List<VCardItem>
    fun findSeq(isSelf: Boolean, labelResId: Int): Int
    fun createItem(isSelf: Boolean, labelResId: Int): VCardItem
}
