package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A category of the workplace with the modules the server lists in it; stored in CategoryTable. */
@DatabaseTable(tableName = "CategoryTable")
public class CategoryInfo implements Serializable {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int seq;
    /** Not stored: the modules are rows of ModuleTable with this category's name. */
    private List<ModuleInfo> modules;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getSeq() { return seq; }
    public void setSeq(int seq) { this.seq = seq; }

    public List<ModuleInfo> getModules() {
        return modules == null ? new ArrayList<ModuleInfo>() : modules;
    }

    public void setModules(List<ModuleInfo> modules) { this.modules = modules; }
}
