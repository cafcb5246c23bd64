/*
 * Plain holder for one mail account: address, password, server host, port and an integer SSL
 * setting, with getters, setters and two constructors.
 */
package com.branoro.map.sdk.rest.result;

public class MailAccountInfo {
    public String emailAddr;
    public String emailPass;
    public String emailServer;
    /**
     * Port and useSSL are ints, so unset values read as 0.
     */
    public int serverPort;
    public int useSSL;

    /**
     * Leaves every field null or 0 for later filling through the setters.
     */
    public MailAccountInfo() {
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public String getEmailPass() {
        return emailPass;
    }

    public String getEmailServer() {
        return emailServer;
    }

    public int getServerPort() {
        return serverPort;
    }

    public int getUseSSL() {
        return useSSL;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public void setEmailPass(String emailPass) {
        this.emailPass = emailPass;
    }

    public void setEmailServer(String emailServer) {
        this.emailServer = emailServer;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setUseSSL(int useSSL) {
        this.useSSL = useSSL;
    }

    /**
     * Sets only the address; server, password, port and SSL stay at their defaults.
     */
    public MailAccountInfo(String emailAddr) {
        this.emailAddr = emailAddr;
    }
}
