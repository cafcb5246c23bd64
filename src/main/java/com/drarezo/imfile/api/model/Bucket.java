package com.drarezo.imfile.api.model;

/** A storage bucket on the file server, as UserCfgNetwork reports it. */
public class Bucket {
    private String id;
    private String role;
    private String salt;

    public Bucket() {
    }

    public Bucket(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
    public String getSalt() { return salt; }
    public void setSalt(String salt) { this.salt = salt; }
}
