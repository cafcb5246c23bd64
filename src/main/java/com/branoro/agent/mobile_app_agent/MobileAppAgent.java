/*
 * Public entry point of the agent: init sets up the environment, the plugin listener and the
 * report plugin, switches functions off by the stored authority bits, then starts a plugin for
 * each function still enabled. Several functions share one plugin singleton (trace, crash, OOM,
 * network), so initPlugin skips plugins already initialized and closeComponent stops a function on
 * the plugin that owns it. checkAuth decodes the authority value and runs again whenever ParamApi
 * reports an update. The other setters forward settings to their modules and do nothing while the
 * SDK is disabled.
 */
package com.branoro.agent.mobile_app_agent;

import android.app.Application;

import androidx.annotation.NonNull;

import com.branoro.agent.agent_log.AgentDataReportPlugin;
import com.branoro.agent.agent_log.ApmPluginListener;
import com.branoro.agent.agent_log.model.ReportHeader;
import com.branoro.agent.agent_oom.OOMPlugin;
import com.branoro.agent.common.AgentConfig;
import com.branoro.agent.common.AgentSelf;
import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.AppActiveDelegate;
import com.branoro.agent.common.http.ParamApi;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.logger.ILoggerCallBack;
import com.branoro.agent.common.plugin.Plugin;
import com.branoro.agent.common.plugin.PluginListener;
import com.branoro.agent.common.plugin.PluginManager;
import com.branoro.agent.common.utils.ApmHandlerThread;
import com.branoro.agent.common.utils.ApmSpInfoUtil;
import com.branoro.agent.common.utils.BitUtil;
import com.branoro.agent.common.utils.ProcessUtils;
import com.branoro.agent.monitor_crash.CrashPlugin;
import com.branoro.agent.monitor_http.InjectOkHttp;
import com.branoro.agent.monitor_http.NetWorkPlugin;
import com.branoro.agent.monitor_http.callback.TraceDataCallback;
import com.branoro.agent.monitor_http.okhttp.TraceDataProcess;
import com.branoro.agent.trace.TracePlugin;

import java.util.Set;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

/**
 * Apm API
 */
public class MobileAppAgent {
    public static final String TAG = "Apm.MobileAppAgent";

    /**
     * Created in init and passed to every plugin's init and onInit, so it must be set before any
     * plugin starts.
     */
    public static PluginListener pluginListener;
    /**
     * Set by the first initPlugin(Application, ...) call and never cleared, so later calls to that
     * overload return at once, even with a different config.
     */
    public static boolean pluginInit = false;

    /**
     * 设置用户id
     */
    public static void setUserId(String userId) {
        // Every public setter reads the persisted flag saved by enable at call time, so while the
        // SDK is disabled the value is dropped.
        if (!ApmSpInfoUtil.getSdkEnable()) {
            return;
        }
        ApmEnv.setUserId(userId);

        // The user id is stored at once, while the report header is rebuilt later as a task posted
        // to the default handler.
        ApmHandlerThread.getDefaultHandler().post(() -> {
            ReportHeader.getInstance().refreshInfo();
        });
    }

    /**
     * 设置ILogger
     */
    public static void setLogCallback(ILoggerCallBack logCallback) {
        if (!ApmSpInfoUtil.getSdkEnable()) {
            return;
        }
        ApmLog.setLogCallBack(logCallback);
    }

    /**
     * 设置Http数据回调
     */
    public static void setHttpDataCallback(TraceDataCallback dataCallback) {
        if (!ApmSpInfoUtil.getSdkEnable()) {
            return;
        }
        TraceDataProcess.setTraceDataCallback(dataCallback);
    }

    /**
     * 初始化
     */
    public static synchronized void init(@NotNull Application application, @NotNull AgentConfig config) {
        // The enable check comes before the null check, so a disabled SDK ignores even a null
        // application without throwing.
        if (!ApmSpInfoUtil.getSdkEnable()) {
            return;
        }
        if (application == null) {
            throw new RuntimeException("Apm init, application is null");
        }
        // Once ApmEnv reports installation, later init calls log and return, keeping the first
        // application and config.
        if (ApmEnv.isInstalled()) {
            ApmLog.d(TAG, "Apm Already initialized");
            return;
        }
        ApmEnv.init(application, config);

        // 查询参数设置性能开关
        int authority = ApmSpInfoUtil.getAuthority();

        // Log
        ApmLog.d(TAG, "Setup AppAgent - switch:" + authority);

        // 添加监听
        pluginListener = new ApmPluginListener(application);
        AppActiveDelegate.INSTANCE.init(application);
        boolean isMainProcess = ProcessUtils.isMainProcess();
        // The report plugin is started here, outside initPlugin, which is why SELF and
        // CUSTOM_EVENT have no plugin case there.
        AgentDataReportPlugin.getInstance().init(application, pluginListener, config, isMainProcess);
        // checkAuth runs before initPlugin so that functions it removes from the config's enabled
        // set are never started; the ParamApi callback later rechecks updated authority with a
        // null config, which stops plugins without editing the set.
        AgentSelf.setReportPlugin(AgentDataReportPlugin.getInstance());

        // 根据开关关闭功能
        checkAuth(config, authority);

        // 初始化各功能插件
        initPlugin(application, config, isMainProcess);

        // 添加监听，动态处理
        ParamApi.setCallback((updatedAuthority) -> checkAuth(null, updatedAuthority));
    }

    /**
     * enable开启关闭
     *
     * @param enable true/false
     */
    public static void enable(boolean enable) {
        // Only persists the flag; nothing already running is started or stopped, and the flag is
        // honoured by the next checked call such as init.
        ApmSpInfoUtil.saveSdkEnable(enable);
    }

    /**
     * 功能设置开关
     */
    public static synchronized void initPlugin(@NonNull Application application, @NonNull AgentConfig agentConfig, boolean isMainProcess) {
        if (pluginInit) {
            return;
        }

        // 初始化
        pluginInit = true;

        // 获取功能
        Set<AgentConfig.AgentFunction> componentEnableList = agentConfig.getComponentEnableList();

        // Iterates the config's set as checkAuth left it; functions such as DISK and LAG_FPS both
        // reach the same TracePlugin instance.
        for (AgentConfig.AgentFunction function : componentEnableList) {
            initPlugin(function, application, agentConfig, isMainProcess);
        }
    }

    public static void initPlugin(AgentConfig.AgentFunction function, Application application, AgentConfig agentConfig, boolean isMainProcess) {
        Plugin plugin = null;
        // SELF and CUSTOM_EVENT leave plugin null because init starts the report plugin itself;
        // null plugins are skipped below.
        switch (function) {
            case SELF:
                break;
            case CUSTOM_EVENT:
                break;
            case DISK:
                plugin = TracePlugin.getInstance();
                break;
            case LAG_FPS:
                plugin = TracePlugin.getInstance();
                break;
            case LAG_SLOW_METHOD:
                plugin = TracePlugin.getInstance();
                break;
            case LAG_IDLE_HANDLER:
                plugin = TracePlugin.getInstance();
                break;
            case OOM_JAVA:
                // 内存溢出
                plugin = OOMPlugin.getInstance();
                break;
            case CRASH_JAVA:
                plugin = CrashPlugin.getInstance();
                break;
            case CRASH_NATIVE:
                plugin = CrashPlugin.getInstance();
                break;
            case NETWORK:
                plugin = NetWorkPlugin.getInstance();
                break;
            case START_UP:
                plugin = TracePlugin.getInstance();
                break;
            case CRASH_ANR:
                plugin = CrashPlugin.getInstance();
                break;
            case UI_PAGE:
                plugin = TracePlugin.getInstance();
                break;
        }
        // The isInitialized check keeps a shared plugin from starting twice, e.g. CRASH_JAVA then
        // CRASH_ANR both reach CrashPlugin, but only the first call runs init and onInit.
        if (plugin != null && !plugin.isInitialized()) {
            plugin.init(application, pluginListener, agentConfig, isMainProcess);

            // 添加
            pluginListener.onInit(plugin);
        }
    }

    /**
     * Turns one function off: drops it from the config's enabled set when a config is given, then
     * calls the owning plugin's doComponent with false.
     */
    public static void closeComponent(AgentConfig agentConfig, AgentConfig.AgentFunction function) {
        // A null config, as passed from the ParamApi callback, leaves the enabled set unchanged
        // and acts only on plugins.
        if (agentConfig != null) {
            agentConfig.getComponentEnableList().remove(function);
        }

        Plugin plugin = null;
        // Plugins are looked up by tag through PluginManager rather than by getInstance; a null
        // lookup is skipped below.
        switch (function) {
            case SELF:
                // SELF has no plugin, so clearing the report plugin in AgentSelf is its whole
                // shutdown.
                AgentSelf.setReportPlugin(null);
                break;
            case CUSTOM_EVENT:
                plugin = PluginManager.getPluginByTag(PluginManager.PluginTag.PLUGIN_REPORT);
                break;
            case DISK:
            case LAG_FPS:
            case LAG_SLOW_METHOD:
            case LAG_IDLE_HANDLER:
            case START_UP:
            case UI_PAGE:
                plugin = PluginManager.getPluginByTag(PluginManager.PluginTag.PLUGIN_TRACE);
                break;
            case CRASH_JAVA:
            case CRASH_NATIVE:
            case CRASH_ANR:
                plugin = PluginManager.getPluginByTag(PluginManager.PluginTag.PLUGIN_CRASH);
                break;
            case OOM_JAVA:
                plugin = PluginManager.getPluginByTag(PluginManager.PluginTag.OOM_CRASH);
                break;
            case NETWORK:
                plugin = PluginManager.getPluginByTag(PluginManager.PluginTag.PLUGIN_NETWORK);
                break;
        }
        if (plugin != null) {
            plugin.doComponent(function, false, null);
        }
    }
    /**
     * 添加okhttp白名单
     */
    public static void addOkhttpWhitelist(OkHttpClient.Builder builder) {
        // Like the other OkHttp setters, this forwards the given builder to InjectOkHttp and does
        // nothing while the SDK is disabled.
        if (!ApmSpInfoUtil.getSdkEnable()) {
            return;
        }
        InjectOkHttp.addWhitelist(builder);
    }

    /**
     * 添加okhttp黑名单
     */
    public static void addOkhttpBlacklist(OkHttpClient.Builder builder) {
        if (!ApmSpInfoUtil.getSdkEnable()) {
            return;
        }
        InjectOkHttp.addBlacklist(builder);
    }

    /**
     * 设置默认拦截
     */
    public static void setDefaultOkhttpInterception(Boolean interception) {
        if (!ApmSpInfoUtil.getSdkEnable()) {
            return;
        }
        InjectOkHttp.setDefaultInterception(interception);
    }

    /**
     * 服务器返回设置进行处理
     */
    public static synchronized void checkAuth(AgentConfig agentConfig, int authority) {
        // A negative value is treated as missing and closes nothing.
        if (authority < 0) {
            ApmLog.e("apm", "authority is NULL! ");
            return;
        }

        // SELF
        boolean on = BitUtil.getBitValue(authority, 7) != 0;
        // Positions 7 down to 0 of authority map to SELF, CUSTOM_EVENT, DISK, UI_PAGE, START_UP,
        // NETWORK, LAG and CRASH. A zero at a position closes that function and a one leaves it
        // alone, so this method never reopens anything. For example, if only position 2 reads
        // zero, only NETWORK is closed.
        if (!on) {
            ApmLog.d(TAG, "Close Component:[SELF]");
            // 如果服务器发现应该关闭，关闭上报的相关功能
            closeComponent(agentConfig, AgentConfig.AgentFunction.SELF);
        }

        // CUSTOM_EVENT
        on = BitUtil.getBitValue(authority, 6) != 0;
        if (!on) {
            // 如果服务器发现应该关闭，关闭这个功能
            ApmLog.d(TAG, "Close Component:[CUSTOM_EVENT]");
            closeComponent(agentConfig, AgentConfig.AgentFunction.CUSTOM_EVENT);
        }

        // DISK
        on = BitUtil.getBitValue(authority, 5) != 0;
        if (!on) {
            // 如果服务器发现应该关闭，关闭这个功能
            ApmLog.d(TAG, "Close Component:[DISK]");
            closeComponent(agentConfig, AgentConfig.AgentFunction.DISK);
        }

        // UI_PAGE
        on = BitUtil.getBitValue(authority, 4) != 0;
        if (!on) {
            // 如果服务器发现应该关闭，关闭这个功能
            ApmLog.d(TAG, "Close Component:[UI_PAGE]");
            closeComponent(agentConfig, AgentConfig.AgentFunction.UI_PAGE);
        }

        // START_UP
        on = BitUtil.getBitValue(authority, 3) != 0;
        if (!on) {
            // 如果服务器发现应该关闭，关闭这个功能
            ApmLog.d(TAG, "Close Component:[START_UP]");
            closeComponent(agentConfig, AgentConfig.AgentFunction.START_UP);
        }

        // NETWORK
        on = BitUtil.getBitValue(authority, 2) != 0;
        if (!on) {
            // 如果服务器发现应该关闭，关闭这个功能
            ApmLog.d(TAG, "Close Component:[NETWORK]");
            closeComponent(agentConfig, AgentConfig.AgentFunction.NETWORK);
        }

        // LAG
        on = BitUtil.getBitValue(authority, 1) != 0;
        // The LAG position covers three trace functions plus OOM_JAVA, so a zero here also stops
        // the OOM plugin.
        if (!on) {
            // 如果服务器发现应该关闭，关闭这个功能
            ApmLog.d(TAG, "Close Component:[LAG]");
            closeComponent(agentConfig, AgentConfig.AgentFunction.LAG_FPS);
            closeComponent(agentConfig, AgentConfig.AgentFunction.LAG_IDLE_HANDLER);
            closeComponent(agentConfig, AgentConfig.AgentFunction.LAG_SLOW_METHOD);
            closeComponent(agentConfig, AgentConfig.AgentFunction.OOM_JAVA);
        }


        // CRASH
        on = BitUtil.getBitValue(authority, 0) != 0;
        // The CRASH position closes all three crash kinds together, each through its own
        // closeComponent call.
        if (!on) {
            // 如果服务器发现应该关闭，关闭这个功能
            ApmLog.d(TAG, "Close Component:[CRASH]");
            closeComponent(agentConfig, AgentConfig.AgentFunction.CRASH_ANR);
            closeComponent(agentConfig, AgentConfig.AgentFunction.CRASH_JAVA);
            closeComponent(agentConfig, AgentConfig.AgentFunction.CRASH_NATIVE);
        }
    }
}
