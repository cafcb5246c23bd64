/*
 * Crash-monitoring plugin kept as a lazily created singleton. init waits 5000 ms on the agent's
 * default handler before it builds and starts a MonitorCrash. doComponent shuts the whole crash
 * module down when any of the Java, native or ANR functions is disabled. The shared closing flag
 * lets a shutdown requested during that wait cancel the delayed setup. reportData fills in a
 * default type and display name before handing each issue to the base plugin.
 */
package com.branoro.agent.monitor_crash;

import android.app.Application;
import android.text.TextUtils;

import com.branoro.agent.common.AgentConfig;
import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.plugin.Plugin;
import com.branoro.agent.common.plugin.PluginListener;
import com.branoro.agent.common.plugin.PluginManager;
import com.branoro.agent.common.report.Issue;
import com.branoro.agent.common.utils.ApmHandlerThread;
import com.branoro.agent.monitor_crash.crash_impl.MonitorCrash;
import com.google.gson.JsonObject;

public class CrashPlugin extends Plugin {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    public static volatile CrashPlugin instance = null;

    public MonitorCrash monitorCrash = null;

    /**
     * Nothing in this class resets it once it is true. While set, it blocks the delayed setup in
     * init and stops doComponent from posting a second shutdown.
     */
    public boolean closing = false; //关闭crash模块中的子模块

    public static CrashPlugin getInstance() {
        if (instance == null) {
            synchronized (CrashPlugin.class) {
                if (instance == null) {
                    instance = new CrashPlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public PluginManager.PluginTag getPluginTag() {
        return PluginManager.PluginTag.PLUGIN_CRASH;
    }

    @Override
    public void init(Application application, PluginListener pluginListener, AgentConfig config,
            boolean isMainProcess) {
        ApmLog.d("Apm.CrashPlugin", "CrashPlugin Init");
        super.init(application, pluginListener, config, isMainProcess);

        ApmHandlerThread.getDefaultHandler().postDelayed(() -> {
            // A disable that arrived during the 5000 ms wait has already set closing, so the
            // monitor is never created.
            if (closing) {
                return;
            }
            monitorCrash = new MonitorCrash();
            monitorCrash.init(application,
                    config.isEnable(AgentConfig.AgentFunction.CRASH_JAVA),
                    config.isEnable(AgentConfig.AgentFunction.CRASH_NATIVE),
                    config.isEnable(AgentConfig.AgentFunction.CRASH_ANR));
            start();
        }, 5000);
    }

    @Override
    public void doComponent(AgentConfig.AgentFunction function, boolean enable,
            JsonObject payload) {
        super.doComponent(function, enable, payload);

        // Disabling any one of the three crash functions shuts down all of them; enabling one here
        // does nothing further.
        if ((function == AgentConfig.AgentFunction.CRASH_JAVA
                || function == AgentConfig.AgentFunction.CRASH_NATIVE
                || function == AgentConfig.AgentFunction.CRASH_ANR)
                && !enable
                && !closing) {
            closing = true; //关闭所有的crash子模块(java,anr,native)
            ApmHandlerThread.getDefaultHandler().post(new Runnable() {
                @Override
                public void run() {
                    stop();
                    destroy();
                }
            });
        }
    }

    @Override
    public void start() {
        super.start();
        monitorCrash.start();
    }

    @Override
    public void reportData(Issue issue) {
        // An issue without a type is reported as app_usual_crash, and a null or empty show name
        // gets the fixed crash label.
        if (issue.getType() == null) {
            issue.setType(TYPE.app_usual_crash);
        }
        if (TextUtils.isEmpty(issue.getShowName())) {
            issue.setShowName("Crash 异常");
        }
        super.reportData(issue);
    }
}
