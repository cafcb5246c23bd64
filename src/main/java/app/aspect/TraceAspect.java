/*
 * Adds request tracing to OkHttp and Retrofit traffic through AspectJ advice. Before each
 * OkHttpClient.Builder.build in one named process, it adds a network interceptor that stamps
 * trace_id and trace_path on every request. For successful responses, the interceptor copies those
 * values, the start time and the elapsed milliseconds into the response headers. After
 * retrofit2.Response.success, those headers are read back with the result code and user id to
 * build a pipe-separated trace line. The dnsEnd and connectStart advice update per-host
 * DnsHttpData in hostRecords, which the interceptor reads to send an http_request_error event when
 * a host can't be resolved or reached. Before MopSdk.init, stored keys prefixed TOPIC_TRACE_LOG
 * are removed.
 */
package app.aspect;

import android.annotation.SuppressLint;
import android.os.Build;

import androidx.annotation.NonNull;

import app.prefs.McPreferencesKt;
import app.log.AppLog;

import com.drarezo.base.BaseApplication;
import com.drarezo.http.result.Result;
import com.drarezo.im.rest.ImResult;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.branoro.commonui.util.DeviceUtils;
import com.drarezo.util.McPreferences;
import com.branoro.agent.common.utils.ProcessUtils;
import com.branoro.ConnectApplication;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.json.JSONException;
import org.json.JSONObject;

@Aspect
public class TraceAspect {
    public static TraceAspect instance = null;
    public static Throwable initError;

    static {
        try {
            createInstance();
        } catch (Throwable t) {
            initError = t;
        }
    }

    /**
     * Seeded with the wall-clock milliseconds at construction, so each process start counts on
     * from a different value; incrementAndGet gives concurrent requests distinct numbers.
     */
    public final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

    public static void createInstance() {
        instance = new TraceAspect();
    }

    public static TraceAspect getInstance() {
        if (instance == null) {
            throw new NoAspectBoundException("com.drarezo.aop.TraceAspect", initError);
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Fixed as android_<first literal>_<second literal>; it fills the second field of every trace
     * line.
     */
    public final String userAgent = String.format("android_%s_%s", "com.branoro.out.css", "5.4.0.250410001");
    /**
     * Keyed by host name. The advice and interceptor here only update entries that are already
     * present; none of them inserts a new host.
     */
    public final Map<String, DnsHttpData> hostRecords = new HashMap<>();

    @SuppressLint("DefaultLocale")
    private String buildTraceSpan(long timestamp) {
        return String.format("seq%d:%s", timestamp, userAgent);
    }

    // traceId 由机型、Android ID（同意隐私政策后）和 8 位序号组成
    @SuppressLint("DefaultLocale")
    private String buildTraceId() {
        String appId = "";
        // 隐私政策同意后再将id关联上字符串
        if(ConnectApplication.getInstance().isAgressPrivacyPolicy() ) {
            appId = DeviceUtils.getAndroidID(BaseApplication.getInstance());
            MLog.d("TraceAspect", "generateTraceId");
        }
        // appId stays empty without consent, so the id is then model plus sequence; hyphens are
        // stripped from Build.MODEL, e.g. AB-12 becomes AB12, and %08d only sets a minimum width
        // of eight digits.
        return String.format("%s%s%08d", Build.MODEL.replace("-", ""), appId, sequence.incrementAndGet());
    }

    private String buildTraceLog(@NonNull String traceLog) {
        // The argument is placed unescaped between quotes, so it must contain no quote or
        // backslash for the result to be valid JSON.
        return String.format("{\"topic\":\"TOPIC_TRACE_LOG\",\"trace_logs\":[\"%s\"]}", traceLog);
    }

    private String currentUid() {
        if (MucSdk.canLogin()) {
            return MucSdk.uid();
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * 根据响应结果拼接 trace 日志
     */
    @After("execution(* retrofit2.Response.success(..))")
    public void afterResponseSuccess(JoinPoint point) {
        try {
            // Argument 0 is the parsed body and argument 1 the raw okhttp3 Response; calls whose
            // second argument is not a Response are ignored.
            Object object = point.getArgs()[0];
            if (point.getArgs()[1] instanceof Response) {
                okhttp3.Response response = (okhttp3.Response) point.getArgs()[1];
                Request okRequest = response.request();
                int code = 0;
                // Only Result and ImResult bodies produce a trace; other body types leave the
                // advice without effect.
                if (object instanceof Result || object instanceof ImResult) {
                    if (object instanceof Result) {
                        code = ((Result) object).getCode();
                    } else if (object instanceof ImResult) {
                        // ImResult carries its code as a string; a non-numeric value throws
                        // NumberFormatException, which the outer catch logs.
                        code = Integer.parseInt(((ImResult) object).getCode());
                    }
                    // Reads back the headers the interceptor adds to successful responses; if one
                    // is absent, header() returns null and the text null fills that field. Field
                    // order: start, user agent, trace id, path, elapsed ms, method, URL, code with
                    // Integer.MIN_VALUE shown as -1, uid.
                    String trace = response.header("trace_start") + "|" +
                            userAgent + "|" +
                            response.header("trace_id") + "|" +
                            response.header("trace_path") + "|" +
                            response.header("trace_span_time") + "|" +
                            okRequest.method() + "|" +
                            okRequest.url().toString() + "|" +
                            (code == Integer.MIN_VALUE ? -1 : code) + "|" +
                            currentUid();
                }
            }
        } catch (Throwable throwable) {
            // Every failure is logged and swallowed, so tracing never alters the result of the
            // woven success call.
            MLog.e(throwable);
        }
    }

    /**
     * 记录连接开始状态
     */
    @Before("execution(* okhttp3.EventListener.connectStart(..))")
    public void beforeConnectStart(JoinPoint point) {
        // Argument 1 of connectStart is the target address; getHostString gives the host name or
        // literal without a reverse lookup.
        InetSocketAddress address = (InetSocketAddress) point.getArgs()[1];
        if (address != null) {
            String hostName = address.getHostString();
            DnsHttpData dnsHttpData = hostRecords.get(hostName);
            if (dnsHttpData != null) {
                // An existing entry is marked connectStart, so a later failure report for this
                // host carries that state.
                dnsHttpData.setConnectState("connectStart");
                hostRecords.put(hostName, dnsHttpData);
            }
        }
    }

    /**
     * 基于dns事件处理，首次解析的 ip 记录
     */
    @After("execution(* okhttp3.EventListener.dnsEnd(..))")
    public void afterDnsEnd(JoinPoint point) {
        String hostName = (String) point.getArgs()[1];
        // Arguments 1 and 2 are the looked-up domain name and its resolved addresses.
        List<InetAddress> ips = (List<InetAddress>) point.getArgs()[2];
        DnsHttpData dnsHttpData = hostRecords.get(hostName);
        if (dnsHttpData != null && ips != null && ips.size() > 0) {
            // Only the first resolved address is kept; an empty or null list leaves the entry as
            // it was.
            dnsHttpData.setIp(ips.get(0).getHostAddress());
            hostRecords.put(hostName, dnsHttpData);
        }
    }

    /**
     * Inner, not static, so each record holds a reference to its TraceAspect. Fields start as
     * empty strings, so the failure report gets empty values rather than null for anything never
     * set.
     */
    public class DnsHttpData {
        private String dnsType = "";
        private String hostname = "";
        private String ip = "";
        private String connectState = "";

        public String getConnectState() {
            return connectState;
        }

        public String getDnsType() {
            return dnsType;
        }

        public String getHostname() {
            return hostname;
        }

        public String getIp() {
            return ip;
        }

        public void setConnectState(String connectState) {
            this.connectState = connectState;
        }

        public void setDnsType(String dnsType) {
            this.dnsType = dnsType;
        }

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        @Override
        public String toString() {
            return "DNSHttpData{" +
                    "dnsType='" + dnsType + '\'' +
                    ", hostname='" + hostname + '\'' +
                    ", ip='" + ip + '\'' +
                    ", connectState='" + connectState + '\'' +
                    '}';
        }
    }

    /**
     * 为 http client 添加 traceid
     */
    @Before("execution(* okhttp3.OkHttpClient.Builder.build(..))")
    public void aroundBuilderBuild(JoinPoint point) {
        try {
            // As before-advice on build(), the target is the builder about to be built, so the
            // interceptor joins the client this call creates. Each build() on the same builder
            // adds one more interceptor.
            OkHttpClient.Builder builder = (OkHttpClient.Builder) point.getTarget();
            // Other processes return here, leaving their clients without trace headers.
            if (!"com.branoro.out.css".equals(ProcessUtils.getProcessName(android.os.Process.myPid()))) {
                return;
            }
            builder.addNetworkInterceptor(new Interceptor() {
                @NonNull
                @Override
                public okhttp3.Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    Request.Builder build = request.newBuilder();

                    // A fresh id and path are made for each request, including each retry or
                    // redirect that passes through this network interceptor.
                    String traceId = buildTraceId();
                    long timestamp = System.currentTimeMillis();
                    String tracePath = buildTraceSpan(timestamp);

                    build.addHeader("trace_id", traceId);
                    build.addHeader("trace_path", tracePath);

                    try {
                        okhttp3.Response response = chain.proceed(build.build());
                        // Elapsed time runs from just before proceed until it returns, which for a
                        // network interceptor is when the response headers arrive, not when the
                        // body is read.
                        long used = System.currentTimeMillis() - timestamp;

                        // Non-2xx responses are returned as received, without the trace headers.
                        if (!response.isSuccessful()) {
                            String errorTrace = timestamp + "|" +
                                    userAgent + "|" +
                                    traceId + "|" +
                                    tracePath + "|" +
                                    used + "|" +
                                    request.method() + "|" +
                                    request.url().toString() + "|" +
                                    response.code() + "|" +
                                    currentUid();
                        } else {
                            // 添加响应头参数并重新构建 response
                            okhttp3.Response.Builder rb = response.newBuilder();
                            okhttp3.Headers.Builder hb = response.headers().newBuilder();
                            hb.add("trace_id", traceId);
                            hb.add("trace_path", tracePath);
                            hb.add("trace_start", String.valueOf(timestamp));
                            hb.add("trace_span_time", String.valueOf(used));
                            // The rebuilt response keeps the original headers plus the four trace
                            // headers that afterResponseSuccess reads.
                            response = rb.headers(hb.build()).build();
                        }

                        return response;
                    } catch (UnknownHostException | ConnectException e) {
                        // 记录链接失败日志
                        String url = request.url().toString();
                        String host = "";
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            int startIndex = url.indexOf("://") + 3;
                            host = url.substring(startIndex);
                        }

                        if (host.contains("/")) {
                            int endIndex = host.indexOf("/");
                            host = host.substring(0, endIndex);
                        }

                        DnsHttpData dnsHttpData = hostRecords.get(host);
                        // A report is sent only when an entry exists for this host; its DNS and
                        // connect values come from that entry.
                        if (dnsHttpData != null) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("trace_time", System.currentTimeMillis());
                                jsonObject.put("url", url);
                                jsonObject.put("errorMsg", e.getMessage());
                                jsonObject.put("host", dnsHttpData.hostname);
                                jsonObject.put("dnsType", dnsHttpData.dnsType);
                                jsonObject.put("ip", dnsHttpData.ip);
                                jsonObject.put("connectState", dnsHttpData.getConnectState());
                                jsonObject.put("platform", "android");
                                jsonObject.put("appVersion", "5.4.0.250410001");
                                AppLog.trackEventJson("http_request_error", jsonObject);
                            } catch (JSONException json) {
                                json.printStackTrace();
                            }
                        }

                        // Rethrown so the call still fails as it would without tracing.
                        throw e;
                    } catch (IOException e) {
                        // This clause receives every other IOException; Java requires the subclass
                        // clause above to come first, and the exception is likewise rethrown.
                        long used = System.currentTimeMillis() - timestamp;
                        String errorTrace = timestamp + "|" +
                                userAgent + "|" +
                                traceId + "|" +
                                tracePath + "|" +
                                used + "|" +
                                request.method() + "|" +
                                request.url().toString() + "|" +
                                2000 + "|" +
                                MucSdk.getInstance().lastAccount() + "|" +
                                e.getMessage();
                        throw e;
                    }
                }
            });
        } catch (Throwable throwable) {
            // Any setup failure is logged instead of thrown, so build() itself goes ahead with or
            // without the interceptor.
            MLog.e(throwable);
        }
    }

    @Before("execution(* com.drarezo.mop.api.MopSdk.init(..))")
    public void clearTraceLogs(JoinPoint joinPoint) {
        // Opens the store named mop; a null key array means nothing is removed.
        McPreferences preferences = McPreferencesKt.createPrefsWithCryptKey("mop", 2, null);
        String[] keys = preferences.allKeys();
        if (keys != null) {
            for (String key : keys) {
                // Only keys beginning with TOPIC_TRACE_LOG are removed; other entries in the store
                // stay.
                if (key.startsWith("TOPIC_TRACE_LOG")) {
                    preferences.remove(key);
                }
            }
        }
    }
}
