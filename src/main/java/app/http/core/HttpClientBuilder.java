/*
 * Mutable settings bag whose public fields BaseHttpClient's constructor reads; most setters return
 * this for chaining. The defaults are ten-second timeouts, with keep-alive, redirects, autoPrepare
 * and retryOnFailure all on, and retryCount zero. Only the connect timeout is clamped; the other
 * timeouts and retryCount are stored unchecked.
 */
package app.http.core;

import com.huawei.location.lite.common.report.ReportBuilder;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * http 客户端相关数据
 *
 */
public class HttpClientBuilder {

    public static final int DEFAULT_TIMEOUT = 10 * 1000;

    // 连接的超时时间
    public int connectTimeout = DEFAULT_TIMEOUT;

    // 读取的超时时间
    public int readTimeout = DEFAULT_TIMEOUT;

    // 写入的超时时间
    public int writeTimeout = DEFAULT_TIMEOUT;

    // 长连接
    public boolean keepAlive = true;

    // 是否重定向
    public boolean followRedirects = true;

    // 是否自动设置连接的一些参数
    public boolean autoPrepare = true;

    public boolean retryOnFailure = true;

    // 重连次数
    public int retryCount;

    /**
     * A client built from this builder keeps a reference to this same list, so interceptors added
     * after building still reach that client.
     */
    public List<Interceptor2> interceptors = new ArrayList<>(4);

    public List<Interceptor2> networkInterceptors = new ArrayList<>(4);

    // 代理
    public Proxy proxy;

    public HostnameVerifier hostnameVerifier;

    public SSLSocketFactory sslSocketFactory;

    public X509TrustManager trustManager;

    public ReportBuilder reportBuilder;

    /**
     * Appends in call order; because ArrayList allows them, duplicates and null are stored as
     * given.
     */
    public HttpClientBuilder addInterceptor(Interceptor2 interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    public HttpClientBuilder addNetworkInterceptor(Interceptor2 interceptor) {
        networkInterceptors.add(interceptor);
        return this;
    }

    public HttpClientBuilder setConnectTimeout(int connectTimeout) {
        // Values under 500 ms are raised to 500, so 200 becomes 500 and 0 or a negative value also
        // becomes 500; 1500 is kept as is.
        this.connectTimeout = connectTimeout < 500 ? 500 : connectTimeout;
        return this;
    }

    public HttpClientBuilder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        return this;
    }

    /**
     * Stored without checking; a negative count is kept as passed.
     */
    public HttpClientBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public HttpClientBuilder setProxy(Proxy proxy) {
        this.proxy = proxy;
        return this;
    }

    public HttpClientBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpClientBuilder setRetryOnFailure(boolean retryOnFailure) {
        this.retryOnFailure = retryOnFailure;
        return this;
    }

    public HttpClientBuilder setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public HttpClientBuilder setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
        return this;
    }

    public HttpClientBuilder setAutoPrepare(boolean autoPrepare) {
        this.autoPrepare = autoPrepare;
        return this;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit inside a call chain.
     */
    public void setReportBuilder(ReportBuilder reportBuilder) {
        this.reportBuilder = reportBuilder;
    }

    /**
     * Sets the socket factory and its trust manager in one call; neither is checked for null.
     */
    public HttpClientBuilder setSslSocketFactory(SSLSocketFactory factory, X509TrustManager trustManager) {
        sslSocketFactory = factory;
        this.trustManager = trustManager;
        return this;
    }

    public HttpClientBuilder setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }
}
