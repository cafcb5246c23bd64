package com.branoro.agent.common.plugin;

import android.app.Application;

import com.branoro.agent.common.AgentConfig;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.report.Issue;
import com.google.gson.JsonObject;

/**
 * Base of the agent's plugins: keeps the application, the listener and the config, steps through
 * init, start, stop and destroy (telling the listener each time) and hands issues to the listener.
 */
public abstract class Plugin implements IPlugin {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_INITED = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_STOPPED = 3;
    public static final int STATUS_DESTROYED = 4;

    public Application application;
    public PluginListener pluginListener;
    public AgentConfig agentConfig;
    public volatile int status = STATUS_NONE;

    @Override
    public void init(Application application, PluginListener pluginListener, AgentConfig appConfig, boolean isEnable) {
        this.application = application;
        this.pluginListener = pluginListener;
        this.agentConfig = appConfig;
        status = STATUS_INITED;
        PluginManager.addPlugin(this);
    }

    @Override
    public void start() {
        status = STATUS_STARTED;
        if (pluginListener != null) {
            pluginListener.onStart(this);
        }
    }

    @Override
    public void stop() {
        status = STATUS_STOPPED;
        if (pluginListener != null) {
            pluginListener.onStop(this);
        }
    }

    @Override
    public void destroy() {
        status = STATUS_DESTROYED;
        PluginManager.removePlugin(this);
        if (pluginListener != null) {
            pluginListener.onDestroy(this);
        }
    }

    @Override
    public void doComponent(AgentConfig.AgentFunction type, boolean isEnable, JsonObject configJson) {
        ApmLog.d("Apm.Plugin", getClass().getSimpleName() + " " + type + " enable:" + isEnable);
    }

    @Override
    public void onForeground(boolean isForeground) {
    }

    @Override
    public Application getApplication() {
        return application;
    }

    public int getStatus() {
        return status;
    }

    public boolean isInitialized() {
        return status != STATUS_NONE;
    }

    public boolean isPluginStarted() {
        return status == STATUS_STARTED;
    }

    /** Hands the issue, marked with this plugin, to the listener (the report pipeline). */
    public void reportData(Issue issue) {
        issue.setPlugin(this);
        if (pluginListener != null) {
            pluginListener.onReportIssue(issue);
        }
    }
}
