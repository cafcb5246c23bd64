package com.branoro.agent.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The agent's log helpers. */
public class ApmUtil {
    public static String printException(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
