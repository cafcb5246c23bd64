package com.drarezo.im.api.model;

/** The user's file bucket on the file server (id, role and salt). */
public class UserCfgNetwork {
    private String bucket;
    private String role;
    private String salt;

    public String getBucket() { return bucket; }
    public void setBucket(String bucket) { this.bucket = bucket; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
    public String getSalt() { return salt; }
    public void setSalt(String salt) { this.salt = salt; }
}
