package com.lanravo.api;

import android.content.Context;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.jakewharton.retrofit.Ok3Client;
import com.lanravo.storage.LanravoPreferences;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit.RestAdapter;

/**
 * Static-only helper; the private constructor throws, so even reflective instantiation fails.
 */
public class LanravoClient {

    private LanravoClient() {
        throw new RuntimeException("LanravoClient should only be used statically");
    }

    /**
     * Points the builder at the game endpoint from preferences; setupTransactions does the same
     * with the payment endpoint.
     */
    public static void setup(RestAdapter.Builder builder, LanravoPreferences aPrefGlobal,
            Context aContext) {
        builder.setEndpoint(aPrefGlobal.getLanravoGameUrl());
    }

    public static void setupTransactions(RestAdapter.Builder builder, LanravoPreferences aPrefGlobal,
            Context aContext) {
        builder.setEndpoint(aPrefGlobal.getLanravoPaymentUrl());
    }

    /**
     * Each call asks the adapter for a new proxy; callers may cache the result.
     */
    public static LanravoApi getApiInstance(RestAdapter aRestAdapter) {
        return aRestAdapter.create(LanravoApi.class);
    }

    public static PaymentApi getPaymentApiInstance(RestAdapter aRestAdapter) {
        return aRestAdapter.create(PaymentApi.class);
    }

    public static UserApi getUserApiInstance(RestAdapter aRestAdapter) {
        return aRestAdapter.create(UserApi.class);
    }

    /**
     * NOTE: This needs to be called right after creating the RestAdapter.Builder and before
     * calling RestAdapter.Builder.build();
     *
     * This initializes the OkHttpClient with certificate pinning and the LanravoInterceptor,
     * which handles retries of failed requests, and installs the client for React Native too.
     * @param builder The RestAdapter.Builder for this client.
     * @param apiClient The ApiCommon object; not used here.
     * @param aPrefGlobal The global preferences.
     */
    public static void setClientRetry(RestAdapter.Builder builder, ApiCommon apiClient, LanravoPreferences aPrefGlobal) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        aPrefGlobal.isProductionEnvironment();

        // Set up our SSL certificate pinning
        final CertificatePinner.Builder certificatePinnerBuilder = new CertificatePinner.Builder()
            .add("*.gameservice.example", "sha256/kWHniJIDfk68gxsXLlFxt8VTFQVs/NU6GWXIuk6JOIc=")
            .add("*.gameservice.example", "sha256/HnuS3KH4cv7KyV+Vba5v9uIeLr59JBKpcBbBTSRJLgY=")
            .add("*.gameservice.example", "sha256/HcIbtDCc9dQKfgK1C2tbdkBA/J/3SndvLiO4liLcueI=")
            .add("*.gameservice.example", "sha256/xGp852vt/Vr/dmXXEqpfAa/V2Alyv/IXLxAyoOuILeU=")
            .add("*.ts.gameservice.example", "sha256/kWHniJIDfk68gxsXLlFxt8VTFQVs/NU6GWXIuk6JOIc=")
            .add("*.ts.gameservice.example", "sha256/HnuS3KH4cv7KyV+Vba5v9uIeLr59JBKpcBbBTSRJLgY=")
        ;

        // A host passes if any pin listed for its pattern matches the chain. A "*." pattern
        // matches exactly one subdomain label, so hosts under ts. need their own entries.
        okHttpClientBuilder.certificatePinner(certificatePinnerBuilder.build());

        // The same shared instance comes from Creator.create(), so React Native and Retrofit
        // clients use one interceptor.
        okHttpClientBuilder.interceptors().add(new LanravoInterceptor.Creator().create());

        // don't use Okclient's internal retry mechanisms
        okHttpClientBuilder.retryOnConnectionFailure(false);

        // 30 seconds each for connect, read and write; with OkHttp's own retry off,
        // LanravoInterceptor alone decides how often a request is resent.
        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient okHttpClient = okHttpClientBuilder.build();

        // Makes React Native network requests use the same pins, interceptor and timeouts.
        OkHttpClientProvider.replaceOkHttpClient(okHttpClient);

        // Must run before build(), or the adapter keeps its default client.
        builder.setClient(new Ok3Client(okHttpClient));
    }
}
