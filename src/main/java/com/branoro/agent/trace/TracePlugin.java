package com.branoro.agent.trace;

import android.app.Application;

import com.branoro.agent.common.AgentConfig;
import com.branoro.agent.common.plugin.Plugin;
import com.branoro.agent.common.plugin.PluginListener;
import com.branoro.agent.common.plugin.PluginManager;
import com.branoro.agent.trace.tracer.DiskTracer;
import com.branoro.agent.trace.tracer.Tracer;
import com.google.gson.JsonObject;

/** The trace plugin of the main process: it runs the tracers its config enables (the disk tracer). */
public class TracePlugin extends Plugin {
    public static volatile TracePlugin instance;
    public Tracer diskTracer;

    public static TracePlugin getInstance() {
        if (instance == null) {
            synchronized (TracePlugin.class) {
                if (instance == null) {
                    instance = new TracePlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Application application, PluginListener pluginListener, AgentConfig config, boolean isMainProcess) {
        if (!isMainProcess) {
            return;
        }
        super.init(application, pluginListener, config, isMainProcess);
        if (config.isEnable(AgentConfig.AgentFunction.DISK)) {
            diskTracer = new DiskTracer();
        }
        start();
    }

    @Override
    public void start() {
        super.start();
        if (diskTracer != null) {
            diskTracer.onStartTrace();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (diskTracer != null) {
            diskTracer.onCloseTrace();
        }
    }

    @Override
    public void doComponent(AgentConfig.AgentFunction function, boolean enable, JsonObject configJson) {
        super.doComponent(function, enable, configJson);
        if (function == AgentConfig.AgentFunction.DISK && !enable && diskTracer != null) {
            diskTracer.onCloseTrace();
        }
    }

    @Override
    public void onForeground(boolean isForeground) {
        if (diskTracer != null) {
            diskTracer.onForeground(isForeground);
        }
    }

    @Override
    public PluginManager.PluginTag getPluginTag() {
        return PluginManager.PluginTag.PLUGIN_TRACE;
    }
}
