/*
 * Singleton plugin that connects network monitoring to the plugin framework. init runs only in the
 * main process; it then uses the default handler thread to apply the three HTTP thresholds from
 * the agent config and start the plugin. A later disable of the NETWORK function stops and
 * destroys the plugin. reportData fills in a default type and display name before passing issues
 * to the base class.
 */
package com.branoro.agent.monitor_http;

import android.app.Application;
import android.text.TextUtils;

import com.branoro.agent.common.AgentConfig;
import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.plugin.Plugin;
import com.branoro.agent.common.plugin.PluginListener;
import com.branoro.agent.common.plugin.PluginManager;
import com.branoro.agent.common.report.Issue;
import com.branoro.agent.common.utils.ApmHandlerThread;
import com.branoro.agent.monitor_http.model.HttpTraceData;
import com.google.gson.JsonObject;

/**
 * 插件入口。（负责初始化、开始、停止、销毁子模块 & 上报信息）
 * */
public class NetWorkPlugin extends Plugin {

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public volatile static NetWorkPlugin instance;

    public static NetWorkPlugin getInstance() {
        if (instance == null) {
            synchronized (NetWorkPlugin.class) {
                if (instance == null) {
                    instance = new NetWorkPlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public PluginManager.PluginTag getPluginTag() {
        return PluginManager.PluginTag.PLUGIN_NETWORK;
    }

    @Override
    public void init(Application application, PluginListener callback, AgentConfig config, boolean mainProcess) {
        // In other processes the base init is skipped as well, so the plugin is never set up
        // there.
        if (!mainProcess){
            return;
        }
        super.init(application, callback, config, mainProcess);

        // Thresholds are set before start, so monitoring begins with the configured limits.
        ApmHandlerThread.getDefaultHandler().post(() -> {
            HttpTraceData.setThreshold(
                    config.getParameter().getHttpCallTimeThreshold(),
                    config.getParameter().getHttpRequestBodySizeThreshold(),
                    config.getParameter().getHttpResponseBodySizeThreshold()
            );
            start();
        });
    }

    @Override
    public void doComponent(AgentConfig.AgentFunction func, boolean enable, JsonObject param) {
        super.doComponent(func, enable, param);
        // Only disabling NETWORK is acted on here; every other function, and enabling, goes only
        // through the base class handler.
        if (func == AgentConfig.AgentFunction.NETWORK && !enable){
            stop();
            destroy();
        }
    }

    @Override
    public void reportData(Issue issue) {
        //默认上报类型
        if (issue.getType() == null) {
            issue.setType(TYPE.app_http_service);
        }
        //默认名称
        if (TextUtils.isEmpty(issue.getShowName())) {
            issue.setShowName("网络数据");
        }
        super.reportData(issue);
    }

}
