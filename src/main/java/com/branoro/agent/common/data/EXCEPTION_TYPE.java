/*
 * Marks a report as normal or exception collection, and the ordinals 0 and 1 match the codes in
 * the comment.
 */
package com.branoro.agent.common.data;

public enum EXCEPTION_TYPE {
    /**
     * 0	正常时采集触发上报的埋点
     * 1	异常时采集触发上报的埋点
     */
    normal,
    exception
}
