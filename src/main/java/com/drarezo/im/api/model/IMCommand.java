package com.drarezo.im.api.model;

/** Debug switches set through MIMClient.setCommand; bit 1 turns on heartbeat logging. */
public class IMCommand {
    public static final int HEARTBEAT_LOG = 1;
    private int command;

    public void setCommand(int command) { this.command = command; }
    public int getCommand() { return command; }

    public boolean isHeartBeatOpen() {
        return (command & HEARTBEAT_LOG) != 0;
    }
}
