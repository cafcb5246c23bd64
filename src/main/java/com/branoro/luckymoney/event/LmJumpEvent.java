package com.branoro.luckymoney.event;

/**
 * Posted when a lucky-money screen needs the wallet opened.
 */
public class LmJumpEvent {
}
