package com.branoro.events;

import com.branoro.commonui.model.H5WalletInfo;

/** The wallet's auth result: the page to open, or the error that stopped it. */
public class WalletEvent {
    public String error;
    public H5WalletInfo h5WalletInfo;
}
