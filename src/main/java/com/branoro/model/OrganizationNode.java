package com.branoro.model;

import java.io.Serializable;

/**
 * A node of the organization tree: a department or a person. Nodes travel in intents
 * (getSerializableExtra("chooseDepart")), so they are Serializable.
 */
public abstract class OrganizationNode implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String orgId;
    public String name;
    public long timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getEmpCount() {
        return 0;
    }

    public int getHasSubs() {
        return 0;
    }
}
