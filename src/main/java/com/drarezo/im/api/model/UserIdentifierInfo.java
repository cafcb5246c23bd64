package com.drarezo.im.api.model;

import java.io.Serializable;
import java.util.Objects;

/** A user across apps: account, app key and the name to show. */
public class UserIdentifierInfo implements Serializable {
    private String account;
    private String appKey;
    private String name;
    /** How the user was chosen (the choose screens' mode). */
    private int mode;
    /** Whether the choose screens offer to remove the user again. */
    private boolean canDelete;

    public UserIdentifierInfo(String account, String appKey, String name) {
        this.account = account;
        this.appKey = appKey;
        this.name = name;
    }

    public String getAccount() { return account; }
    public String getAppKey() { return appKey; }
    public String getName() { return name; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public boolean isCanDelete() { return canDelete; }
    public void setCanDelete(boolean canDelete) { this.canDelete = canDelete; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserIdentifierInfo)) {
            return false;
        }
        UserIdentifierInfo other = (UserIdentifierInfo) o;
        return Objects.equals(account, other.account) && Objects.equals(appKey, other.appKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(account, appKey);
    }

    /** Hands out one shared instance per account and app key. */
    public static class ConstantPool {
        private static final java.util.Map<String, UserIdentifierInfo> POOL = new java.util.concurrent.ConcurrentHashMap<>();

        public static UserIdentifierInfo obtain(String account, String appKey) {
            return obtain(account, appKey, null);
        }

        public static UserIdentifierInfo obtain(String account, String appKey, String name) {
            return POOL.computeIfAbsent(account + "\u0000" + appKey, k -> new UserIdentifierInfo(account, appKey, name));
        }
    }
}
