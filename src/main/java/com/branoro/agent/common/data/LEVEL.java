package com.branoro.agent.common.data;

/**
 * Declared from most to least severe, so ordinal order follows severity.
 */
public enum LEVEL {
    /**
     * 错误
     */
    error,
    /**
     * 警告
     */
    warn,
    /**
     * 信息
     */
    info,
    /**
     * 调试
     */
    debug
}
