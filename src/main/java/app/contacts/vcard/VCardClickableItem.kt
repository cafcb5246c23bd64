/*
 * Abstract type over VCardTextItem2 that adds no members; the mail row extends it.
 */
package app.contacts.vcard

abstract class VCardClickableItem(
        enabled: Boolean, labelResId: Int, text: String?
) : VCardTextItem2(enabled, labelResId, text)
