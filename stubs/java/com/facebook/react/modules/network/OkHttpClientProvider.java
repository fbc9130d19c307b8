/*
 * Stand-in for React Native's OkHttpClientProvider (the real engine needs native code that cannot
 * load on the JVM): makes the OkHttpClient React networking would use. No React networking runs
 * here, so a client given to replaceOkHttpClient is not kept.
 */
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {

    /**
     * A new client with OkHttp's defaults.
     */
    public static OkHttpClient createClient() {
        return new OkHttpClient();
    }

    public static void replaceOkHttpClient(OkHttpClient client) {
    }
}
