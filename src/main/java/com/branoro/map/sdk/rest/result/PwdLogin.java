package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.MapUserInfo;

import java.util.List;

/** Answer of the module platform's password and automatic login. */
public class PwdLogin {
    private String accessToken;
    private String secretKey;
    private MapUserInfo userInfo;
    private Privileges privileges;

    public String getAccessToken() { return accessToken; }
    public String getSecretKey() { return secretKey; }
    public MapUserInfo getUserInfo() { return userInfo; }
    public Privileges getPrivileges() { return privileges == null ? new Privileges() : privileges; }

    public static class Privileges {
        private List<String> roles;

        public List<String> getRoles() { return roles; }
    }
}
