/*
 * Builds one OkHttp client on first call and returns the same instance afterwards, the method
 * being synchronized. Debug builds log full bodies, URL-decoding each line, and every client gets
 * a 13-second connect timeout with retry on connection failure.
 */
package com.branoro.agent.common.http;

import com.branoro.agent.common.ApmEnv;
import com.branoro.agent.common.logger.ApmLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@NBSInstrumented
public class HttpClient {
    public static volatile OkHttpClient client;
    /**
     * Stays -1 until the first client is built.
     */
    public static int buildHashCode = -1;

    public static synchronized OkHttpClient getHttpClient(){
        if(client == null){
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            buildHashCode = builder.hashCode();
            if (ApmEnv.isDebug()) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
                    try {
                        // A malformed escape such as a lone percent sign makes decoding throw, so
                        // the raw message is logged instead.
                        ApmLog.i("OKHttp", URLDecoder.decode(message, "utf-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ApmLog.i("OKHttp", message);
                    }
                });
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logging);
            }
            OkHttpClient.Builder builderNbs = builder.connectTimeout(13, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);

            // builderNbs is never null here, so the client always comes from
            // NBSOkHttp3Instrumentation.builderInit.
            if(!(builderNbs instanceof OkHttpClient.Builder)){
                client = builderNbs.build();
            }else{
                client =  NBSOkHttp3Instrumentation.builderInit(builderNbs);
            }
        }
        return client;
    }

    public  static  int  getBuildHashCode(){
        return buildHashCode;
    }

}
