/*
 * Template holder with name, ID, mode 0 by default, and a list of Steps, each carrying retries,
 * priority and delay.
 */
package com.branoro.iot.msmart.controlproxy.model;

import java.util.List;

public final class TemplateConfig {
    public String name;
    public String version = "1.0";
    public String templateId;
    public int mode = 0;
    public List<Step> steps;

    public static final class Step {
        public int retries = 0;
        public int priority = 0;
        public long delay;
    }
}
