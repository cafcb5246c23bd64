/*
 * Callback for switches between foreground and background; the flag gives the new state.
 */
package com.branoro.agent.common.listeners;

/**
 * des  : APP前后台状态切换监听
 */

public interface IAppForeground {
    void onForeground(boolean isAppForeground);
}
