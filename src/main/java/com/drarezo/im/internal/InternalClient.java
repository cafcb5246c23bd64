/*
 * Holds a replaceable process-wide InternalClient singleton, which carries the MultiProvider that
 * supplies database helpers and the Android and audio managers.
 */
package com.drarezo.im.internal;

public class InternalClient {
    public static InternalClient instance = new InternalClient();

    public static InternalClient getInstance() {
        return instance;
    }

    public static void setInstance(InternalClient instance) {
        InternalClient.instance = instance;
    }

    public MultiProvider provider;

    public MultiProvider getProvider() {
        return provider;
    }

    public void setProvider(MultiProvider provider) {
        this.provider = provider;
    }
}
