/*
 * Plain settings holder handed to MucSdk.init: the server host, app key, extra OkHttp
 * interceptors, and an optional hostname verifier and certificate pinner.
 */
package com.drarezo.muc.api;

import java.util.List;

import javax.net.ssl.HostnameVerifier;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;

public class MucOption {
    public String host;
    public List<Interceptor> interceptors;
    public String appKey;
    public HostnameVerifier hostnameVerifier;
    public CertificatePinner certificatePinner;

}
