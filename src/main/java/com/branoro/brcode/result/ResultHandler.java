package com.branoro.brcode.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * Acts on a parsed code for the screen that scanned it: tells its kind and contents, and can hand an
 * address card to the system contacts app.
 */
public class ResultHandler {
    private static final String TAG = ResultHandler.class.getSimpleName();

    private static final String[] PHONE_KEYS = {
            ContactsContract.Intents.Insert.PHONE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE,
            ContactsContract.Intents.Insert.TERTIARY_PHONE
    };
    private static final String[] PHONE_TYPE_KEYS = {
            ContactsContract.Intents.Insert.PHONE_TYPE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
            ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE
    };
    private static final String[] EMAIL_KEYS = {
            ContactsContract.Intents.Insert.EMAIL,
            ContactsContract.Intents.Insert.SECONDARY_EMAIL,
            ContactsContract.Intents.Insert.TERTIARY_EMAIL
    };
    private static final String[] EMAIL_TYPE_KEYS = {
            ContactsContract.Intents.Insert.EMAIL_TYPE,
            ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,
            ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE
    };

    private final Activity activity;
    private final ParsedResult result;

    public ResultHandler(Activity activity, ParsedResult result) {
        this.activity = activity;
        this.result = result;
    }

    public Activity getActivity() {
        return activity;
    }

    public ParsedResult getResult() {
        return result;
    }

    public ParsedResultType getType() {
        return result.getType();
    }

    /**
     * The contents as shown to the user.
     */
    public CharSequence getDisplayContents() {
        String contents = result.getDisplayResult();
        return contents == null ? "" : contents.replace("\r", "");
    }

    /**
     * Opens the contacts app's insert-or-edit screen filled with the card's fields.
     */
    public final void addContact(String[] names, String[] nicknames, String pronunciation, String[] phoneNumbers,
                        String[] phoneTypes, String[] emails, String[] emailTypes, String note,
                        String instantMessenger, String address, String addressType, String org,
                        String title, String[] urls, String birthday, String[] geo) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        putExtra(intent, ContactsContract.Intents.Insert.NAME, names != null && names.length > 0 ? names[0] : null);
        putExtra(intent, ContactsContract.Intents.Insert.PHONETIC_NAME, pronunciation);
        if (phoneNumbers != null) {
            for (int x = 0; x < Math.min(phoneNumbers.length, PHONE_KEYS.length); x++) {
                putExtra(intent, PHONE_KEYS[x], phoneNumbers[x]);
                if (phoneTypes != null && x < phoneTypes.length) {
                    int type = phoneType(phoneTypes[x]);
                    if (type >= 0) {
                        intent.putExtra(PHONE_TYPE_KEYS[x], type);
                    }
                }
            }
        }
        if (emails != null) {
            for (int x = 0; x < Math.min(emails.length, EMAIL_KEYS.length); x++) {
                putExtra(intent, EMAIL_KEYS[x], emails[x]);
                if (emailTypes != null && x < emailTypes.length) {
                    int type = emailType(emailTypes[x]);
                    if (type >= 0) {
                        intent.putExtra(EMAIL_TYPE_KEYS[x], type);
                    }
                }
            }
        }
        StringBuilder aggregatedNotes = new StringBuilder();
        append(aggregatedNotes, note);
        if (nicknames != null) {
            for (String nickname : nicknames) {
                append(aggregatedNotes, nickname);
            }
        }
        if (urls != null) {
            for (String url : urls) {
                append(aggregatedNotes, url);
            }
        }
        append(aggregatedNotes, birthday);
        if (geo != null && geo.length > 1) {
            append(aggregatedNotes, geo[0] + ',' + geo[1]);
        }
        if (aggregatedNotes.length() > 0) {
            putExtra(intent, ContactsContract.Intents.Insert.NOTES, aggregatedNotes.toString());
        }
        putExtra(intent, ContactsContract.Intents.Insert.IM_HANDLE, instantMessenger);
        putExtra(intent, ContactsContract.Intents.Insert.POSTAL, address);
        if (addressType != null) {
            int type = addressType(addressType);
            if (type >= 0) {
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, type);
            }
        }
        putExtra(intent, ContactsContract.Intents.Insert.COMPANY, org);
        putExtra(intent, ContactsContract.Intents.Insert.JOB_TITLE, title);
        launchIntent(intent);
    }

    final void launchIntent(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Nothing available to handle " + intent);
        }
    }

    private static void append(StringBuilder sb, String value) {
        if (value != null && !value.isEmpty()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(value);
        }
    }

    private static void putExtra(Intent intent, String key, String value) {
        if (value != null && !value.isEmpty()) {
            intent.putExtra(key, value);
        }
    }

    private static int phoneType(String type) {
        String t = type == null ? "" : type.toUpperCase();
        if (t.startsWith("CELL") || t.startsWith("MOBILE")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        } else if (t.startsWith("WORK")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        } else if (t.startsWith("HOME")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        } else if (t.startsWith("FAX")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
        } else if (t.startsWith("PAGER")) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_PAGER;
        }
        return -1;
    }

    private static int emailType(String type) {
        String t = type == null ? "" : type.toUpperCase();
        if (t.startsWith("WORK")) {
            return ContactsContract.CommonDataKinds.Email.TYPE_WORK;
        } else if (t.startsWith("HOME")) {
            return ContactsContract.CommonDataKinds.Email.TYPE_HOME;
        } else if (t.startsWith("CELL") || t.startsWith("MOBILE")) {
            return ContactsContract.CommonDataKinds.Email.TYPE_MOBILE;
        }
        return -1;
    }

    private static int addressType(String type) {
        String t = type.toUpperCase();
        if (t.startsWith("WORK")) {
            return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
        } else if (t.startsWith("HOME")) {
            return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;
        }
        return -1;
    }
}
