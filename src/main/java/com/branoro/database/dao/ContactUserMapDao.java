package com.branoro.database.dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The user's personal contacts kept on this device: for each owner, the contacts it holds
 * (see {@link com.branoro.bean.ContactBean#isFriend}).
 */
public final class ContactUserMapDao {
    private final Map<String, Set<String>> contacts = new HashMap<>();

    public synchronized boolean isExist(String ownerId, String contactId) {
        Set<String> set = contacts.get(ownerId);
        return set != null && set.contains(contactId);
    }

    public synchronized void delete(String ownerId, String contactId) throws SQLException {
        Set<String> set = contacts.get(ownerId);
        if (set != null) {
            set.remove(contactId);
        }
    }

    /** Drops every stored contact. */
    public synchronized void delete() throws SQLException {
        contacts.clear();
    }
}
