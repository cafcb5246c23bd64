package com.branoro.brcode.result;

import java.util.HashMap;

/**
 * A wallet code {@code midea://wallet?type=receipt&jid=...&money=...}: a receipt code asks the scanner
 * to pay the jid that shows it.
 */
public class MideaWalletParsedResult extends MideaParsedResult {

    public enum MideaWalletQRCodeType {
        RECEIPT,
        UNKNOWN
    }

    private final MideaWalletQRCodeType mideaWalletQRCodeType;

    public MideaWalletParsedResult(String text, HashMap<String, String> value) {
        super(ParsedResultType.MIDEA_WALLET, text, ResultParser.WALLET, value);
        this.mideaWalletQRCodeType = "receipt".equalsIgnoreCase(getValue().get("type"))
                ? MideaWalletQRCodeType.RECEIPT : MideaWalletQRCodeType.UNKNOWN;
    }

    public MideaWalletQRCodeType getMideaWalletQRCodeType() {
        return mideaWalletQRCodeType;
    }
}
