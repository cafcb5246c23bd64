/*
 * Holds a base URL and lazily builds one TeamRestClient for it with a 30-second read timeout.
 * getInstance keeps whichever base URL it was first called with.
 */
package com.branoro.bean;

import androidx.annotation.NonNull;

import com.drarezo.http.core.OkHttpClientFactory;
import com.branoro.rest.TeamRestClient;

import app.config.rest.client.RestClientBuilderHolder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TeamBean {

    public static TeamBean instance;
    public String baseUrl;
    public TeamRestClient restClient;

    public TeamBean() {
    }

    /**
     * Only the first call's baseUrl counts: after getInstance("a"), getInstance("b") still returns
     * the instance for "a".
     */
    public static TeamBean getInstance(@NonNull String baseUrl){
        if(instance==null){
            instance = new TeamBean(baseUrl);
        }
        return instance;
    }

    public TeamBean(String baseUrl){
        this.baseUrl = baseUrl;
    }

    /**
     * Built on first call and cached, so later changes to baseUrl do not affect an existing
     * client.
     */
    public TeamRestClient getRestClient() {
        if(restClient == null){
            OkHttpClient.Builder builder = OkHttpClientFactory.createClientBuilder().readTimeout(30, TimeUnit.SECONDS);
            restClient = new RestClientBuilderHolder.RestClientBuilder().client(builder).baseUrl(baseUrl).create(TeamRestClient.class);
        }
        return restClient;
    }
}
