package com.branoro.luckymoney.event;

/** Asks the wallet to open (posted by the lucky money screens). */
public class LmJumpEvent {
}
