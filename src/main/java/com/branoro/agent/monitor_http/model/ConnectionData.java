/*
 * Holds the per-phase timings of one HTTP call, each computed as a difference of millisecond
 * timestamps, where null means the phase was never measured. Gson writes four of them under short
 * keys, while callDuration is transient and is left out of the serialized block.
 */
package com.branoro.agent.monitor_http.model;

import com.google.gson.annotations.SerializedName;

/**
 * Http请求请求过程中与连接相关的性能数据
 */
public class ConnectionData {
    // DNS解析过程的耗时
    @SerializedName("dns")
    public Long dnsDuration = null;
    // SSL握手过程的耗时
    @SerializedName("ssl")
    public Long sslDuration = null;
    // TCP/TLS握手过程的耗时
    @SerializedName("tcp")
    public Long tcpDuration = null;
    // TTFB过程的耗时
    @SerializedName("ttfb")
    public Long ttfbDuration = null;
    // 请求过程的耗时
    public transient Long callDuration = null;

    public ConnectionData() {
    }

    /**
     * 清理ConnectionData所有数据
     */
    public void clean() {
        dnsDuration = null;
        sslDuration = null;
        tcpDuration = null;
        ttfbDuration = null;
        callDuration = null;
    }

    /**
     * 判断ConnectionData是否存有数据
     *
     * @return true表示有数据，false表示无数据
     */
    public boolean hasValue() {
        // callDuration is not checked here, so a record holding only the total duration counts as
        // empty and HttpTraceData leaves the connection block out of its report.
        if (dnsDuration != null) {
            return true;
        }
        if (sslDuration != null) {
            return true;
        }
        if (tcpDuration != null) {
            return true;
        }
        if (ttfbDuration != null) {
            return true;
        }
        return false;
    }
}
