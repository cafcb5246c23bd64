package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** One opening of a module, newest last; stored in ModuleHistoryTable. */
@DatabaseTable(tableName = "ModuleHistoryTable")
public class ModuleHistoryInfo {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(index = true)
    private String identifier;
    @DatabaseField
    private String name;
    @DatabaseField
    private String icon;
    @DatabaseField
    private long lastTime;
    /** The module this opening was of, looked up by identifier when the history is read (not stored). */
    private transient ModuleInfo module;

    public int getId() { return id; }
    public String getIdentifier() { return identifier; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public long getLastTime() { return lastTime; }
    public void setLastTime(long lastTime) { this.lastTime = lastTime; }
    public ModuleInfo getModule() { return module; }
    public void setModule(ModuleInfo module) { this.module = module; }
}
