package com.branoro.events;

/**
 * Posted when the user asks to save the number shown on a card to the phone's contacts.
 */
public class VcardContactEvent {
}
