package com.branoro.events;

/**
 * A login finished (posted to screens that refresh with the account).
 */
public class LoginEventMc {
}
