package com.branoro.brcode.result;

import com.google.zxing.client.result.AddressBookParsedResult;

/**
 * An address card (vCard/MECARD) made by the app: besides the contact fields it carries an
 * X-IDENTITY of the form {@code package#type#id[#appkey]} ("chat" for a person, "groupchat" for a
 * group) that tells the scanner which card or group to open.
 */
public class MideaAddressBookParsedResult extends ParsedResult {
    private final AddressBookParsedResult card;
    private final String xIdentify;

    public MideaAddressBookParsedResult(AddressBookParsedResult card, String xIdentify) {
        super(ParsedResultType.MIDEA_ADDRESS_BOOK, card.getDisplayResult());
        this.card = card;
        this.xIdentify = xIdentify;
    }

    public String getXIdentify() {
        return xIdentify;
    }

    public String[] getNames() {
        return card.getNames();
    }

    public String[] getNicknames() {
        return card.getNicknames();
    }

    public String getPronunciation() {
        return card.getPronunciation();
    }

    public String[] getPhoneNumbers() {
        return card.getPhoneNumbers();
    }

    public String[] getPhoneTypes() {
        return card.getPhoneTypes();
    }

    public String[] getEmails() {
        return card.getEmails();
    }

    public String[] getEmailTypes() {
        return card.getEmailTypes();
    }

    public String getInstantMessenger() {
        return card.getInstantMessenger();
    }

    public String getNote() {
        return card.getNote();
    }

    public String[] getAddresses() {
        return card.getAddresses();
    }

    public String[] getAddressTypes() {
        return card.getAddressTypes();
    }

    public String getTitle() {
        return card.getTitle();
    }

    public String getOrg() {
        return card.getOrg();
    }

    public String[] getURLs() {
        return card.getURLs();
    }

    public String getBirthday() {
        return card.getBirthday();
    }

    public String[] getGeo() {
        return card.getGeo();
    }
}
