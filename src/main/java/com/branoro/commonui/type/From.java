package com.branoro.commonui.type;

/** Where the web container was opened from, which decides how it loads its page. */
public enum From {
    /** A web module of the workplace, loaded by its identifier. */
    MAIN,
    /** A web page with the container's title bar. */
    WEB,
    /** A web page without a title bar of its own. */
    WEB_NO_TITLE,
    /** A wallet page (GET or POST, see H5WalletInfo). */
    WEB_WALLET,
    /** A page opened from a chat. */
    IM,
    /** A module under development, opened from its unpacked files (developer mode). */
    DEBUG
}
