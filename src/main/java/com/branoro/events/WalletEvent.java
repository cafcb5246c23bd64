package com.branoro.events;

import com.branoro.commonui.model.H5WalletInfo;

/**
 * Posted when opening the wallet is prepared: the wallet page to open, or the error.
 */
public class WalletEvent {
    public String error;
    public H5WalletInfo h5WalletInfo;
}
