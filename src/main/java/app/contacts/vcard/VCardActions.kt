/*
 * Top-level, reassignable strings naming vCard actions such as call, copy and mail.
 */
package app.contacts.vcard

var callAction = "CALL"
var phoneSaveAction = "PHONE_SAVE"
var addAddressBookAction = "ADD_ADDRESS_BOOK"
var updateAddressBookAction = "UPDATE_ADDRESS_BOOK"
var copyAction = "COPY"
var mailAction = "MAIL"
var saveProfilePictureAction = "SAVE_PROFILE_PICTURE"
