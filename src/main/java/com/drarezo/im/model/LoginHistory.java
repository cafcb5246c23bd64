package com.drarezo.im.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** One user who logged in on this device, newest id last. */
@DatabaseTable(tableName = "LoginHistory")
public class LoginHistory {
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "username")
    private String username;
    @DatabaseField(columnName = "empId")
    private String empId;
    @DatabaseField(columnName = "time")
    private long time;

    public LoginHistory() {
    }

    public LoginHistory(String username, String empId, long time) {
        this.username = username;
        this.empId = empId;
        this.time = time;
    }

    public int getId() { return id; }
    public String getUsername() { return username; }
    public String getEmpId() { return empId; }
    public long getTime() { return time; }
}
