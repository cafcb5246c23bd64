package com.branoro.commonui.event;

import java.util.TreeMap;

/**
 * Posted to pay a lucky money through the wallet: the pay parameters (or an already signed
 * "url" and "param").
 */
public class WalletPayLuckyMoneyEvent {
    private final TreeMap map;

    public WalletPayLuckyMoneyEvent(TreeMap map) {
        this.map = map;
    }

    public TreeMap getMap() {
        return map;
    }
}
