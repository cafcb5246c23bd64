/*
 * Command holder with version "1.0" and zero retries by default, plus a nested ID list whose index
 * starts at -1.
 */
package com.branoro.iot.msmart.controlproxy.model;

import java.util.List;

public class CommandRequest {
    public String command;
    public String version = "1.0";
    public int retries = 0;
    public String target;
    public Ids idList;

    /**
     * ID 列表
     */
    public static final class Ids {
        public List<Long> values;
        public int index = -1;
    }
}
