/*
 * Holds the agent's settings as a fluent builder: each setter changes one field, a Parameter
 * threshold or the set of enabled functions, and returns the same instance so calls can be
 * chained. Enabled functions live in one HashSet seeded in init with every AgentFunction except
 * LAG_FPS; enable* calls add or remove one member, and isEnable and getComponentEnableList read
 * that set. String setters ignore empty input and threshold setters ignore values that are not
 * positive, so earlier values or defaults survive such input. setDebug is the only setter that
 * writes to ApmEnv instead of this instance.
 */
package com.branoro.agent.common

import android.text.TextUtils

import java.util.HashSet

/**
 * The fields are public vars, so they can also be assigned directly, which skips the empty-string
 * checks the setters apply.
 */
open class AgentConfig {
    var appKey = ""
    var secret = ""
    var userId = ""
    var channel = ""
    var uriConfig = ""
    var locationEnable = false
    /**
     * The Parameter reference is fixed, but its fields are changed in place by the param* setters.
     */
    val parameter = Parameter()
    var serviceName = ""


    /**
     * Membership means enabled; because it is a set, repeated enabling leaves one entry and
     * disabling an absent function does nothing.
     */
    private val agentFunctionEnableList: HashSet<AgentFunction> =
        HashSet()

    /**
     * Seeds the defaults; SELF and CUSTOM_EVENT have no enable* setter here, so they stay on
     * unless the set from getComponentEnableList is changed.
     */
    init {
        agentFunctionEnableList.add(AgentFunction.NETWORK)
        agentFunctionEnableList.add(AgentFunction.START_UP)
        agentFunctionEnableList.add(AgentFunction.CRASH_JAVA)
        agentFunctionEnableList.add(AgentFunction.CRASH_NATIVE)
        agentFunctionEnableList.add(AgentFunction.UI_PAGE)
        agentFunctionEnableList.add(AgentFunction.LAG_IDLE_HANDLER)
        agentFunctionEnableList.add(AgentFunction.LAG_SLOW_METHOD)
        agentFunctionEnableList.add(AgentFunction.SELF)
        agentFunctionEnableList.add(AgentFunction.DISK)
        agentFunctionEnableList.add(AgentFunction.CUSTOM_EVENT)
        agentFunctionEnableList.add(AgentFunction.OOM_JAVA)
        agentFunctionEnableList.add(AgentFunction.CRASH_ANR)
    }

    fun appKey(appKey: String): AgentConfig {
        // TextUtils.isEmpty is true for null or length zero, so an empty string keeps the previous
        // value, while a whitespace-only string is accepted.
        if (!TextUtils.isEmpty(appKey)) {
            this.appKey = appKey
        }
        return this
    }

    fun channel(channel: String): AgentConfig {
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel
        }
        return this
    }

    /**
     * Stores nothing in this instance; the flag goes straight to ApmEnv when this is called.
     */
    fun setDebug(debug: Boolean): AgentConfig {
        ApmEnv.setUserDebug(debug)
        return this
    }

    fun enableStartUp(enable: Boolean): AgentConfig {
        // The last call for a function wins, e.g. enableStartUp(false) followed by
        // enableStartUp(true) leaves START_UP enabled.
        if (enable)
            agentFunctionEnableList.add(AgentFunction.START_UP)
        else
            agentFunctionEnableList.remove(AgentFunction.START_UP)
        return this
    }

    fun enableCrashJava(enable: Boolean): AgentConfig {
        if (enable)
            agentFunctionEnableList.add(AgentFunction.CRASH_JAVA)
        else
            agentFunctionEnableList.remove(AgentFunction.CRASH_JAVA)
        return this
    }

    fun enableCrashNative(enable: Boolean): AgentConfig {
        if (enable)
            agentFunctionEnableList.add(AgentFunction.CRASH_NATIVE)
        else
            agentFunctionEnableList.remove(AgentFunction.CRASH_NATIVE)
        return this
    }

    fun enableAnr(enable: Boolean): AgentConfig {
        if (enable)
            agentFunctionEnableList.add(AgentFunction.CRASH_ANR)
        else
            agentFunctionEnableList.remove(AgentFunction.CRASH_ANR)
        return this
    }


    fun enablePage(enable: Boolean): AgentConfig {
        if (enable)
            agentFunctionEnableList.add(AgentFunction.UI_PAGE)
        else
            agentFunctionEnableList.remove(AgentFunction.UI_PAGE)
        return this
    }

    fun enableNetwork(enable: Boolean): AgentConfig {
        if (enable)
            agentFunctionEnableList.add(AgentFunction.NETWORK)
        else
            agentFunctionEnableList.remove(AgentFunction.NETWORK)
        return this
    }

    fun enableIdleHandler(enable: Boolean): AgentConfig {
        if (enable)
            agentFunctionEnableList.add(AgentFunction.LAG_IDLE_HANDLER)
        else
            agentFunctionEnableList.remove(AgentFunction.LAG_IDLE_HANDLER)
        return this
    }

    fun enableSlowMethod(enable: Boolean): AgentConfig {
        if (enable)
            agentFunctionEnableList.add(AgentFunction.LAG_SLOW_METHOD)
        else
            agentFunctionEnableList.remove(AgentFunction.LAG_SLOW_METHOD)
        return this
    }

    fun enableOOMJava(enable: Boolean): AgentConfig {
        if (enable)
            agentFunctionEnableList.add(AgentFunction.OOM_JAVA)
        else
            agentFunctionEnableList.remove(AgentFunction.OOM_JAVA)
        return this
    }

    fun enableDisk(enable: Boolean): AgentConfig {
        if (enable)
            agentFunctionEnableList.add(AgentFunction.DISK)
        else
            agentFunctionEnableList.remove(AgentFunction.DISK)
        return this
    }

    fun paramIdleHandlerThreshold(lagThreshold: Int): AgentConfig {
        // Zero or negative values are ignored, so e.g. paramIdleHandlerThreshold(0) keeps the
        // default of 2000.
        if (lagThreshold > 0)
            parameter.idleHandlerThreshold = lagThreshold
        return this
    }


    fun userId(userId: String): AgentConfig {
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId
        }
        return this
    }

    fun paramLaunchActivity(launchActivity: String): AgentConfig {
        if (!TextUtils.isEmpty(launchActivity)) {
            // Adds to the set instead of replacing it, so repeated calls collect several names,
            // and a duplicate name is stored once.
            this.parameter.launchActivity.add(launchActivity)
        }
        return this
    }

    fun paramMethodThreshold(methodThreshold: Int): AgentConfig {
        if (methodThreshold > 0)
            this.parameter.methodThreshold = methodThreshold
        return this
    }


    fun paramPageLoadThreshold(pageLoadThreshold: Int): AgentConfig {
        if (pageLoadThreshold > 0)
            this.parameter.pageLoadThreshold = pageLoadThreshold
        return this
    }


    fun paramColdStartupThresholdMs(coldStartupThresholdMs: Int): AgentConfig {
        // Only a positive value replaces the default of 10000.
        if (coldStartupThresholdMs > 0)
            this.parameter.coldStartupThresholdMs = coldStartupThresholdMs
        return this
    }


    fun paramHttpCallTimeThreshold(httpCallTimeThreshold: Int): AgentConfig {
        if (httpCallTimeThreshold > 0)
            this.parameter.httpCallTimeThreshold = httpCallTimeThreshold
        return this
    }

    fun paramHttpResponseBodySizeThreshold(httpResponseBodySizeThreshold: Int): AgentConfig {
        // Non-positive input is ignored and the default of 1048576 (1 * 1024 * 1024) stays.
        if (httpResponseBodySizeThreshold > 0)
            this.parameter.httpResponseBodySizeThreshold = httpResponseBodySizeThreshold
        return this
    }

    fun paramHttpRequestBodySizeThreshold(httpRequestBodySizeThreshold: Int): AgentConfig {
        if (httpRequestBodySizeThreshold > 0)
            this.parameter.httpRequestBodySizeThreshold = httpRequestBodySizeThreshold
        return this
    }

    fun serviceName(serviceName: String): AgentConfig {
        if (!TextUtils.isEmpty(serviceName)) {
            this.serviceName = serviceName
        }
        return this
    }

    fun location(location: Boolean): AgentConfig {
        // Set unconditionally, so false turns location off again; it starts as false.
        this.locationEnable = location
        return this
    }

    fun secret(secret: String): AgentConfig {
        if (!TextUtils.isEmpty(secret)) {
            this.secret = secret
        }
        return this
    }

    fun uriConfig(uriConfig: String): AgentConfig {
        // Emptiness is checked before trimming, so a whitespace-only string passes the check and
        // is stored as an empty string.
        if (!TextUtils.isEmpty(uriConfig)) {
            this.uriConfig = uriConfig.trim()
        }
        return this
    }

    fun isEnable(agentFunction: AgentFunction): Boolean {
        return agentFunctionEnableList.contains(agentFunction)
    }

    fun getComponentEnableList(): HashSet<AgentFunction> {
        // Returns the field itself, not a copy, so a caller that adds or removes entries changes
        // what isEnable reports.
        return agentFunctionEnableList
    }

    /**
     * Default thresholds, each replaced only by a positive value through its param* setter;
     * warmStartupThresholdMs has no such setter and keeps 4000 unless assigned directly.
     */
    class Parameter {
        var launchActivity: HashSet<String> = HashSet()
        var coldStartupThresholdMs: Int = 10 * 1000
        var warmStartupThresholdMs: Int = 4 * 1000
        var idleHandlerThreshold = 2000
        var methodThreshold = 1200
        var pageLoadThreshold = 1000
        var httpCallTimeThreshold = 5 * 1000
        var httpRequestBodySizeThreshold = 1 * 1024 * 1024
        var httpResponseBodySizeThreshold = 1 * 1024 * 1024
    }

    /**
     * Keys of the enabled set; LAG_FPS is the only constant that init does not add and that no
     * enable* setter here can turn on.
     */
    enum class AgentFunction {
        NETWORK,
        START_UP,
        CRASH_JAVA,
        CRASH_NATIVE,
        CRASH_ANR,
        UI_PAGE,
        LAG_FPS,
        LAG_IDLE_HANDLER,
        LAG_SLOW_METHOD,
        OOM_JAVA,
        DISK,
        SELF,
        CUSTOM_EVENT
    }
}
