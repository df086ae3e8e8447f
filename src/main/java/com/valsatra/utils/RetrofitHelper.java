/*
 * Builds Retrofit service proxies that share one OkHttpClient, convert JSON with Gson and return
 * RxJava Observables.
 */
package com.valsatra.utils;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建网络接口，服务器地址取自系统属性 valsatra.server.url（默认本机 8080 端口）
 */
public class RetrofitHelper {

    // 所有接口共用一个连接池
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * 服务器地址，以 "/" 结尾；每次都重新读取
     */
    public static String getServerUrl() {
        return System.getProperty("valsatra.server.url", "http://127.0.0.1:8080/");
    }

    /**
     * Builds a new Retrofit on each call and reads the base URL at that moment. A changed system
     * property therefore affects services created later, but not ones that already exist.
     */
    public static <T> T createService(Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getServerUrl())
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(service);
    }
}
