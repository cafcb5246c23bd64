/*
 * Resolves host names for OkHttp through the Alibaba HTTPDNS service, falling back to the system
 * resolver when the service returns no address. getInstance creates one instance per process,
 * lazily.
 */
package com.drarezo.aop;

import android.content.Context;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.branoro.connect.BuildConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {
    private static OkHttpDns INSTANCE;
    private HttpDnsService httpDns;

    private OkHttpDns(Context ctx) {
        httpDns = HttpDns.getService(ctx, BuildConfig.APP_HTTP_DNS_ACCOUNT_ID + "", "YOUR_HTTP_DNS_SECRET_KEY");
    }

    /**
     * Double-checked creation: only the Context passed on the first call is used, and later
     * arguments are ignored.
     */
    public static OkHttpDns getInstance(Context ctx) {
        if (INSTANCE == null) {
            synchronized (OkHttpDns.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OkHttpDns(ctx);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // A null answer sends the lookup to Dns.SYSTEM; otherwise the returned IP string is parsed
        // by getAllByName into a one-address list.
        String ip = httpDns.getIpByHostAsync(hostname);
        if (ip != null) {
            return Arrays.asList(InetAddress.getAllByName(ip));
        } else {
            return Dns.SYSTEM.lookup(hostname);
        }
    }


}
