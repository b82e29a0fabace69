/*
 * Builds, on first use, the single OkHttpClient the app shares, with a 15-second connect timeout
 * and 30-second read and write timeouts.
 */
package com.dorsanix.client.component.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局共用的OkHttpClient
 */
public class OkHttpClientUtil {
    private static volatile OkHttpClient client;

    private OkHttpClientUtil() {
    }

    public static OkHttpClient getInstance() {
        if (client == null) {
            // Double-checked locking: volatile makes other threads see a fully built client, and
            // the second null check stops two racing callers from both building one.
            synchronized (OkHttpClientUtil.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }
}
