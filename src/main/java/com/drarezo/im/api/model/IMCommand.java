package com.drarezo.im.api.model;

/**
 * Debug switches set through MIMClient.setCommand, as the IM demo sets them: 1 or 2 is the login
 * code (2: the demo's "login failed" case), 3 or 4 the heartbeat log (3: on).
 */
public class IMCommand {
    public int loginCode = 1;
    public int heartBeatCode = 4;

    public void setCommand(int command) {
        if (command == 1 || command == 2) {
            loginCode = command;
        } else if (command == 3 || command == 4) {
            heartBeatCode = command;
        }
    }

    public boolean isHeartBeatOpen() {
        return heartBeatCode == 3;
    }
}
