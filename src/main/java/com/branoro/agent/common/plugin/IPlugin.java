/*
 * Contract that every plugin implements. init receives the application, a listener, config and an
 * enable flag; start, stop and destroy drive the lifecycle, and doComponent switches one agent
 * function using its JSON config.
 */
package com.branoro.agent.common.plugin;

import android.app.Application;

import com.branoro.agent.common.AgentConfig;
import com.google.gson.JsonObject;

public interface IPlugin {
    void init(Application application , PluginListener pluginListener , AgentConfig appConfig , boolean isEnable);

    void start();

    void stop();

    void destroy();

    void doComponent(AgentConfig.AgentFunction type, boolean isEnable, JsonObject configJson);

    void onForeground(boolean isForeground);

    PluginManager.PluginTag getPluginTag();

    Application getApplication();
}
