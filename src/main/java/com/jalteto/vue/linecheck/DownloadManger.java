/*
 * An eager singleton holding one OkHttpClient with 20-second connect and read timeouts; callers
 * reach it through get().getOkHttpClient().
 */
package com.jalteto.vue.linecheck;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 下载管理：所有下载共用一个OkHttpClient
 */
public class DownloadManger {
    /**
     * Created when the class loads, so get() never returns null and needs no locking.
     */
    private static final DownloadManger INSTANCE = new DownloadManger();
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public static DownloadManger get() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
