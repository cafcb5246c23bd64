/*
 * Mail server settings returned by the email-config endpoint: identity fields, authentication
 * type, a default flag and two server groups, store and transport, each given as host, port and
 * connection-security text. Every field is public and also has a getter and setter, and toString
 * renders the whole object as JSON.
 */
package com.branoro.map.sdk.rest.result;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MailConfig {

    public String authType;
    /**
     * default is a Java keyword, so Gson maps the JSON key "default" onto defaultX, both when
     * parsing and in toString output.
     */
    @SerializedName("default")
    public boolean defaultX;
    public String emailType;
    public String id;
    public String name;
    public String storeConnectionSecurity;
    /**
     * Ports are strings here, so a caller needing a number must parse them, e.g. "25" to 25, and
     * deal with text that is not numeric.
     */
    public String storePort;
    public String storeServer;
    public String transportConnectionSecurity;
    public String transportPort;
    public String transportServer;
    public String url;

    public String getAuthType() {
        return authType;
    }

    public String getEmailType() {
        return emailType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStoreConnectionSecurity() {
        return storeConnectionSecurity;
    }

    public String getStorePort() {
        return storePort;
    }

    public String getStoreServer() {
        return storeServer;
    }

    public String getTransportConnectionSecurity() {
        return transportConnectionSecurity;
    }

    public String getTransportPort() {
        return transportPort;
    }

    public String getTransportServer() {
        return transportServer;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDefaultX() {
        return defaultX;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void setDefaultX(boolean defaultX) {
        this.defaultX = defaultX;
    }

    public void setEmailType(String emailType) {
        this.emailType = emailType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStoreConnectionSecurity(String storeConnectionSecurity) {
        this.storeConnectionSecurity = storeConnectionSecurity;
    }

    public void setStorePort(String storePort) {
        this.storePort = storePort;
    }

    public void setStoreServer(String storeServer) {
        this.storeServer = storeServer;
    }

    public void setTransportConnectionSecurity(String transportConnectionSecurity) {
        this.transportConnectionSecurity = transportConnectionSecurity;
    }

    public void setTransportPort(String transportPort) {
        this.transportPort = transportPort;
    }

    public void setTransportServer(String transportServer) {
        this.transportServer = transportServer;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call; Gson leaves null fields out by default, so a config with
        // no strings set prints as {"default":false}.
        return new Gson().toJson(this);
    }
}
