package com.branoro.agent.trace.tracer;

import com.branoro.agent.common.listeners.IAppForeground;

/**
 * 每个监控主题的需要实现的方法
 */
public interface ITracer extends IAppForeground {
    /**
     * 主题要启动
     */
    void onStartTrace();

    /**
     * 主题要关闭
     */
    void onCloseTrace();

    /**
     * 主题是否正在运行
     * @return 是否正在运行
     */
    boolean isAlive();
}
