package com.branoro.commonui.event;

import java.util.TreeMap;

/** Asks the wallet to pay a lucky money with the parameters the lucky money screen prepared. */
public class WalletPayLuckyMoneyEvent {
    private final TreeMap map;

    public WalletPayLuckyMoneyEvent(TreeMap map) {
        this.map = map;
    }

    public TreeMap getMap() {
        return map;
    }
}
