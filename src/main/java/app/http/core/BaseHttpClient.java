/*
 * Holds client settings copied from an HttpClientBuilder and fixes the startup order for concrete
 * clients. The constructor copies every builder field, so subclasses read these fields rather than
 * the builder. init runs prepare only when autoPrepare is set, and runs setup in every case after
 * it. A null interceptor list is replaced by an empty one, but networkInterceptors is kept exactly
 * as given, null included.
 */
package app.http.core;

import android.content.Context;

import com.huawei.location.lite.common.report.ReportBuilder;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public abstract class BaseHttpClient implements HttpClient2 {

    /**
     * Thirty seconds in milliseconds, unlike the builder's ten-second default; nothing in this
     * class applies it.
     */
    public static final int DEFAULT_TIMEOUT = 30 * 1000;

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    public static final String TAG = "HttpClientReal";

    public Context context;

    public int connectTimeout;

    public int readTimeout;

    public int retryCount;

    public int writeTimeout;

    public boolean autoPrepare;

    public boolean retryOnFailure;

    public boolean followRedirects;

    public boolean keepAlive;

    /**
     * Holds the builder's own list object rather than a copy, so interceptors added to that
     * builder later also appear here.
     */
    public List<Interceptor2> interceptors;

    public List<Interceptor2> networkInterceptors;

    public Proxy proxy;

    public ReportBuilder reportBuilder;

    public HostnameVerifier hostnameVerifier;

    public SSLSocketFactory sslSocketFactory;

    public X509TrustManager trustManager;

    public BaseHttpClient(HttpClientBuilder httpClientBuilder, Context context) {

        this.context = context;
        connectTimeout = httpClientBuilder.connectTimeout;
        readTimeout = httpClientBuilder.readTimeout;
        retryCount = httpClientBuilder.retryCount;
        writeTimeout = httpClientBuilder.writeTimeout;
        sslSocketFactory = httpClientBuilder.sslSocketFactory;
        trustManager = httpClientBuilder.trustManager;
        hostnameVerifier = httpClientBuilder.hostnameVerifier;
        proxy = httpClientBuilder.proxy;
        autoPrepare = httpClientBuilder.autoPrepare;
        retryOnFailure = httpClientBuilder.retryOnFailure;
        followRedirects = httpClientBuilder.followRedirects;
        keepAlive = httpClientBuilder.keepAlive;
        reportBuilder = httpClientBuilder.reportBuilder;
        interceptors = httpClientBuilder.interceptors;
        // The builder's field is public and can be nulled; the fallback keeps getInterceptors from
        // returning null.
        if (interceptors == null) {
            interceptors = new ArrayList<>(8);
        }
        networkInterceptors = httpClientBuilder.networkInterceptors;
    }

    @Override
    public void init() {
        // With autoPrepare false, only setup runs and prepare is skipped.
        if (autoPrepare) {
            prepare();
        }
        setup();
    }

    public ReportBuilder getReportBuilder() {
        return reportBuilder;
    }

    public abstract void prepare();

    public abstract void setup();

}
