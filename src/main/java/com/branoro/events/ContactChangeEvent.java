package com.branoro.events;

/** Posted when the user's own contacts change: one was added, one was removed, or they were reloaded. */
public class ContactChangeEvent {

    public static class AddContactEvent extends ContactChangeEvent {
    }

    public static class RemoveContactEvent extends ContactChangeEvent {
    }

    public static class ChangeEvent extends ContactChangeEvent {
    }
}
