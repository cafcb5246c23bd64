package com.drarezo.matisse.internal.entity;

/**
 * Why a filter refuses an item: the message shown to the user.
 */
public class IncapableCause {
    private final String message;

    public IncapableCause(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
