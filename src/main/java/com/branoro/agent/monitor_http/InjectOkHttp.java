/*
 * Decides whether an OkHttp client builder gets the agent's event listener factory and
 * TraceDataInterceptor. preBuild returns at once when the SDK is disabled. It skips one builder
 * whose hash matches the agent's own HttpClient builder, then applies blacklist mode (instrument
 * unless listed) or whitelist mode (instrument only if listed). The lists store builder hashCode
 * values, so addWhitelist or addBlacklist must run before preBuild for the same builder. Any
 * Throwable is logged and reported rather than thrown.
 */
package com.branoro.agent.monitor_http;

import androidx.annotation.Keep;

import com.branoro.agent.common.http.HttpClient;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.utils.ApmSpInfoUtil;
import com.branoro.agent.monitor_http.okhttp.TraceDataInterceptor;

import java.util.HashSet;

import okhttp3.OkHttpClient;

/**
 * Inject code into OKHttp's Builder.
 * */
@Keep
public class InjectOkHttp {

    public final static String TAG = "Apm.InjectOkHttp";

    /**
     * Consulted only when defaultInterception is false.
     */
    public static HashSet<Integer> Whitelist = new HashSet<>();
    /**
     * Consulted only when defaultInterception is true.
     */
    public static HashSet<Integer> Blacklist = new HashSet<>();

    /**
     * true selects blacklist mode and false selects whitelist mode; it is read on every preBuild
     * call.
     */
    public static Boolean defaultInterception = true;
    /**
     * Set once the agent's own builder has been recognised; after that the self check is skipped.
     */
    public static Boolean sdkHttpInited = false;

    /**
     * Add builder to whitelist.
     * */
    public static void addWhitelist(OkHttpClient.Builder builder){
        if (builder != null) {
            ApmLog.d(TAG, "added to the whitelist:"+builder.hashCode());
            Whitelist.add(builder.hashCode());
        }
    }

    /**
     * Add builder to blacklist.
     * */
    public static void addBlacklist(OkHttpClient.Builder builder){
        if (builder != null) {
            ApmLog.d(TAG, "added to the blacklist:"+builder.hashCode());
            Blacklist.add(builder.hashCode());
        }
    }

    /**
     * Set Default interception for OkHttp.
     * */
    public static void setDefaultInterception(boolean interception) {
        defaultInterception = interception;
    }

    /**
     * Implement interception .
     * */
    public static void interception(OkHttpClient.Builder builder){
        if (builder != null) {
            // Clients built from this builder get a fresh HttpMonitorEventListener for each call
            // and run TraceDataInterceptor on each request.
            builder.eventListenerFactory(MonitorHttp.getOkHttpEventListener());
            builder.addInterceptor(new TraceDataInterceptor());
        }else {
            ApmLog.d(TAG, "OkHttp builder is NULL");
        }
    }

    @Keep
    public static void preBuild(OkHttpClient.Builder builder){

        if (!ApmSpInfoUtil.getSdkEnable()){
            return;
        }

        ApmLog.d(TAG, "The [preBuild] method has been invoked.");

        try {

            /* Discover self OkHttp, without process */
            if (!sdkHttpInited
                    && HttpClient.getBuildHashCode() != -1
                    && HttpClient.getBuildHashCode() == builder.hashCode()){
                sdkHttpInited = true;
                ApmLog.d(TAG, "self OkHttp, without process .");
                return;
            }

            if (defaultInterception){
                if (!Blacklist.contains(builder.hashCode())){
                    ApmLog.d(TAG, "OkHttp builder process ,  Default");
                    interception(builder);
                }else {
                    ApmLog.d(TAG, "OkHttp builder without process ,  Blacklist");
                }
            }else {
                if (Whitelist.contains(builder.hashCode())){
                    ApmLog.d(TAG, "OkHttp builder process ,  Whitelist");
                    interception(builder);
                }else {
                    ApmLog.d(TAG, "OkHttp builder without process ,  Default");
                }
            }
        }catch (Throwable e){
            // If an exception occurs, it will not prevent the application from the normal initialization process.
            ApmLog.printErrAndReport(TAG,e,"The [preBuild] method run failed .");
        }
    }

}
