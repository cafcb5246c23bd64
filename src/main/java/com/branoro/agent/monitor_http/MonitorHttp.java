/*
 * Static entry points for tracing HTTP requests by hand when automatic instrumentation does not
 * cover them, plus the listener factory used for OkHttp. A caller obtains an HttpTraceData with
 * startRequest, optionally tagged with a unique key so getHttpTraceData can find it later. The
 * caller then fills in the request details and passes the object to endRequest.
 */
package com.branoro.agent.monitor_http;

import com.branoro.agent.monitor_http.model.HttpTraceData;
import com.branoro.agent.monitor_http.okhttp.HttpMonitorEventListener;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * 自定义网络插桩方式 使用对象：app
 * 实现自定义插桩方式，业务方如果使用其他 http 请求方式，导致 sdk 无法自动插桩，可以手动通过此 api 实现对网络请求的监控
 * */
public class MonitorHttp {


    /**
     * 开始请求
     * 在请求发起前调用此方法，获取到请求信息对象
     */
    public static HttpTraceData startRequest(){
        return HttpTraceData.obtain();
    }

    /**
     * 开始请求
     * 在请求发起前调用此方法，获取到请求信息对象
     * @param uniqueKey 外界传入的请求唯一标识
     */
    public static HttpTraceData startRequest(String uniqueKey){
        HttpTraceData data = startRequest();
        data.setUniqueKey(uniqueKey);
        return data;
    }

    /**
     * Ignores uniqueKey and delegates to the one-argument form.
     */
    @Deprecated
    public static void endRequest(HttpTraceData data, String uniqueKey) {
        endRequest(data);
    }

    /**
     * 结束请求
     * @param data 请求信息对象
     * 在请求完成，请求信息填充完毕后调用
     */
    public static void endRequest(HttpTraceData data){
        // A null data object is accepted and does nothing.
        if(data != null){
            data.endRequest();
        }
    }

    /**
     * 获取请求信息对象
     * @param uniqueKey :外界传入的请求唯一标识
     */
    public static HttpTraceData getHttpTraceData(String uniqueKey){
        return HttpTraceData.getRequestedHttpTraceDataByUniqueKey(uniqueKey);
    }

    public static EventListener.Factory getOkHttpEventListener() {
        // Each call gets its own listener from HttpMonitorEventListener.obtain; the Call argument
        // is not used.
        return new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                return HttpMonitorEventListener.obtain();
            }
        };
    }

}
