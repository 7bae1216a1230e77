/*
 * Holds one lazily built Retrofit instance for the PI API and hands out PIApi proxies to classes
 * in its package. Its OkHttp client retries on connection failure, adds headers through
 * HeaderInterceptor and allows 60-second reads; bodies are parsed by FastJson, and API methods can
 * return RxJava 2 types.
 */
package com.lanlera.input.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class PIService {
    private OkHttpClient client;
    private Retrofit retrofit;

    /**
     * 构造方法私有
     */
    private PIService() {
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true) //错误重连
                .addInterceptor(new HeaderInterceptor()) // header拦截器
                .readTimeout(60, TimeUnit.SECONDS) //设置读取超时时间
                .build();

        // The pi.api.url system property overrides the base URL and is read once, when the
        // singleton is built; a value with a path must end in '/' or Retrofit's build throws.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("pi.api.url", "https://api.input.example"))
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }

    /**
     * 静态内部类在首次访问时才加载并创建实例，由类加载保证线程安全，不用加同步锁
     */
    private static class InstanceHolder {
        static final PIService instance = new PIService();
    }

    /**
     * 获取单例
     */
    public static PIService getInstance() {
        return InstanceHolder.instance;
    }

    private Object readResolve() {
        return getInstance();
    }

    /**
     * Each call asks Retrofit for a new proxy, and all proxies share the one client.
     */
    PIApi createROService() {
        return retrofit.create(PIApi.class);
    }
}
