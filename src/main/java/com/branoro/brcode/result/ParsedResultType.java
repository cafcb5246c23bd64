package com.branoro.brcode.result;

/**
 * What a scanned code holds: ZXing's kinds of content plus the app's own codes (module codes, wallet
 * receipts, service-number and light-app JSON, address cards that carry an X-IDENTITY).
 */
public enum ParsedResultType {
    ADDRESSBOOK,
    EMAIL_ADDRESS,
    PRODUCT,
    URI,
    TEXT,
    GEO,
    TEL,
    SMS,
    CALENDAR,
    WIFI,
    ISBN,
    VIN,
    MIDEA,
    MIDEA_WALLET,
    MXP,
    MIDEA_CLOUD,
    MIDEA_JSON,
    MIDEA_KIT_QRCODE,
    MIDEA_ADDRESS_BOOK,
    SIGE_JSON,
    SIGE_URL
}
