package com.branoro.brcode.result;

import android.app.Activity;

/**
 * An app address card: shown as its name, organisation, title, phones and mails, one a line.
 */
public class MideaAddressBookResultHandler extends ResultHandler {

    public MideaAddressBookResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

    @Override
    public CharSequence getDisplayContents() {
        if (!(getResult() instanceof MideaAddressBookParsedResult)) {
            return super.getDisplayContents();
        }
        MideaAddressBookParsedResult card = (MideaAddressBookParsedResult) getResult();
        StringBuilder sb = new StringBuilder();
        appendAll(sb, card.getNames());
        append(sb, card.getOrg());
        append(sb, card.getTitle());
        appendAll(sb, card.getPhoneNumbers());
        appendAll(sb, card.getEmails());
        return sb.toString();
    }

    private static void appendAll(StringBuilder sb, String[] values) {
        if (values != null) {
            for (String value : values) {
                append(sb, value);
            }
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
}
