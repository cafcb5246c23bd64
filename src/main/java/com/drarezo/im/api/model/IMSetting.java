package com.drarezo.im.api.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A key/value setting row, in the user or the common database. */
@DatabaseTable(tableName = "Setting")
public class IMSetting {
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "key", unique = true)
    private String key;
    @DatabaseField(columnName = "value")
    private String value;
    @DatabaseField(columnName = "extra")
    private String extra;

    public int getId() { return id; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
