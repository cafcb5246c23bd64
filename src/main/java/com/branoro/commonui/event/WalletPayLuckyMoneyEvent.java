package com.branoro.commonui.event;

import java.util.TreeMap;

/** Asks the wallet to pay for a packed lucky money envelope; the map holds the payment's fields. */
public class WalletPayLuckyMoneyEvent {
    private final TreeMap<String, String> map;

    public WalletPayLuckyMoneyEvent(TreeMap<String, String> map) {
        this.map = map;
    }

    public TreeMap<String, String> getMap() {
        return map;
    }
}
