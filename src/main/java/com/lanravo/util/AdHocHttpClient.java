/*
 * Runs blocking GET requests through an OkHttp client and turns request failures into a synthetic
 * response instead of exceptions. The client comes from injection or the public constructor, and
 * get creates a default one if neither supplied it.
 */
package com.lanravo.util;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Singleton
public class AdHocHttpClient {

    @Inject
    @NonNull
    OkHttpClient mClient;

    @VisibleForTesting
    static final String RANDOM_DEFAULT_URL = "http://random.default.com/";

    @Inject
    AdHocHttpClient() {

    }

    public AdHocHttpClient(OkHttpClient client) {
        mClient = client;
    }

    @NonNull
    public Response get(String url) {
        Request request = null;

        try {
            request = new Request.Builder()
                    .url(url)
                    .build();

            mClient = mClient == null ? new OkHttpClient() : mClient;

            return mClient.newCall(request).execute();
        } catch (IOException e) {
            // request failed, return a default response to the caller
            return defaultResponse(request, e.getMessage());
        } catch (IllegalArgumentException e) {
            // error parsing request url
            return defaultResponse(e.getMessage());
        }
    }

    public Response defaultResponse(String message) {
        Request request = new Request.Builder()
                .url(RANDOM_DEFAULT_URL)
                .build();

        return defaultResponse(request, message);
    }

    private Response defaultResponse(Request request, String message) {
        String err = "Unable to contact server, please try again";
        ResponseBody stub = ResponseBody.create(MediaType.parse("application/json"), err) ;
        return new Response.Builder()
                .code(0)
                .message(message != null ? message : "")
                .body(stub)
                .request(request)
                .protocol(Protocol.HTTP_2)
                .build();

    }
}
