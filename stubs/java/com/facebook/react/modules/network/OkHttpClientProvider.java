/*
 * Stand-in for React Native's OkHttpClientProvider (the real engine needs native code that cannot
 * load on the JVM): hands out the OkHttpClient React networking would use.
 */
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {

    private static OkHttpClient sClient;

    /**
     * A new client with OkHttp's defaults.
     */
    public static OkHttpClient createClient() {
        return new OkHttpClient();
    }

    public static synchronized void replaceOkHttpClient(OkHttpClient client) {
        sClient = client;
    }

    /**
     * The client last given to replaceOkHttpClient, else one made by createClient.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = createClient();
        }
        return sClient;
    }
}
