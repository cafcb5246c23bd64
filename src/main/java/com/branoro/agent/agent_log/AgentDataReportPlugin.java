/*
 * Singleton plugin that turns data reporting on and tracks whether custom events are allowed. init
 * checks colDataEnable first, then reads the config's component list to set eventEnable before
 * calling start. doComponent can later switch events off, and flushData pushes stored data out
 * through JsonDBStorage and ReportDataManager.
 */
package com.branoro.agent.agent_log;

import android.app.Application;

import com.branoro.agent.agent_log.storage.JsonDBStorage;
import com.branoro.agent.agent_log.upload.ReportDataManager;
import com.branoro.agent.common.AgentConfig;
import com.branoro.agent.common.http.ParamApi;
import com.branoro.agent.common.plugin.Plugin;
import com.branoro.agent.common.plugin.PluginListener;
import com.branoro.agent.common.plugin.PluginManager;
import com.google.gson.JsonObject;

public class AgentDataReportPlugin extends Plugin {
    public static final String TAG = "Apm.AgentDataReportPlugin";
    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile AgentDataReportPlugin instance = null;
    public boolean eventEnable = false;

    public static AgentDataReportPlugin getInstance() {
        if (instance == null) {
            synchronized (AgentDataReportPlugin.class) {
                if (instance == null) {
                    instance = new AgentDataReportPlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public void doComponent(AgentConfig.AgentFunction function, boolean enable, JsonObject json) {
        super.doComponent(function, enable, json);
        if (function == AgentConfig.AgentFunction.CUSTOM_EVENT) {
            // This only turns the flag off; enabling CUSTOM_EVENT here leaves eventEnable
            // unchanged, so events can come back on only through init.
            if (!enable) {
                eventEnable = false;
            }
        }
    }

    public void flushData() {
        // Storage is flushed before the delayed upload is scheduled; 2000 is the delay passed to
        // the upload manager.
        JsonDBStorage.getInstance().flush();
        ReportDataManager.getInstance().forceUploadDataDelayed(2000);
    }

    public boolean getEventEnable() {
        return eventEnable;
    }

    @Override
    public void init(Application application, PluginListener listener, AgentConfig config, boolean colDataEnable) {
        // With collection off, this returns before super.init, so the plugin is neither
        // initialized nor started and eventEnable stays false.
        if (!colDataEnable) {
            return;
        }
        super.init(application, listener, config, colDataEnable);
        ParamApi.getInstance();
        if (config.getComponentEnableList().contains(AgentConfig.AgentFunction.CUSTOM_EVENT)) {
            eventEnable = true;
        }
        start();
    }

    @Override
    public PluginManager.PluginTag getPluginTag() {
        return PluginManager.PluginTag.PLUGIN_REPORT;
    }
}
