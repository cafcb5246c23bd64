package com.branoro.map.sdk.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** The user the module platform logged in; stored in MapUserInfo. */
@DatabaseTable(tableName = "MapUserInfo")
public class MapUserInfo implements Serializable {
    @DatabaseField(id = true)
    private String uid;
    @DatabaseField
    private String username;
    @DatabaseField
    private String name;
    @DatabaseField
    private String sex;
    @DatabaseField
    private String positionName;
    @DatabaseField
    private String fullDeptName;
    @DatabaseField
    private long lastLoginTime;
    /** Free-form attributes of the user as the server sends them (JSON). */
    private JsonElement extras;

    /** The extras read as the given type (an empty one when there are none). */
    public <T> T getExtras(Class<T> type) {
        Gson gson = new Gson();
        if (extras == null || extras.isJsonNull()) {
            return gson.fromJson("{}", type);
        }
        if (extras.isJsonPrimitive()) {
            return gson.fromJson(extras.getAsString(), type);
        }
        return gson.fromJson(extras, type);
    }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getUsername() { return username; }
    public String getName() { return name; }
    public String getSex() { return sex; }
    public String getPositionName() { return positionName; }
    public void setPositionName(String positionName) { this.positionName = positionName; }
    public String getFullDeptName() { return fullDeptName; }
    public long getLastLoginTime() { return lastLoginTime; }
    public void setLastLoginTime(long lastLoginTime) { this.lastLoginTime = lastLoginTime; }

    public static class UserExtras {
        private String positionName;

        public String getPositionName() { return positionName; }
    }
}
