/*
 * Text row for an employment-status string that is always shown and is ordered by its seq.
 */
package app.contacts.vcard

class VCardEmpStatusItem(
        private val seq: Int,
        private val empStatus: String,
        enabled: Boolean,
        labelResId: Int,
        text: String?
) : VCardTextItem2(enabled, labelResId, text) {
    override fun getSeq(): Int {
        return seq
    }

    override fun isEnabled(): Boolean {
        return true
    }
}
