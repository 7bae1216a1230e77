/*
 * Holds one lazily built Retrofit instance for the Yhj API and hands out YhjApi proxies within its
 * package. Its OkHttp client logs traffic through RxLogInterceptor with an RxHttpLogger, retries
 * on connection failure and allows 60-second reads; FastJson parses bodies, and RxJava 2 return
 * types are supported.
 */
package com.lanlera.input.net.yhj;

import com.lanlera.input.utils.RxHttpLogger;
import com.lanlera.input.utils.RxLogInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class YhjService {
    private OkHttpClient client;
    private Retrofit retrofit;

    /**
     * 构造方法私有
     */
    private YhjService() {
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true) //错误重连
                .addInterceptor(new RxLogInterceptor(new RxHttpLogger())) // 日志拦截器
                .readTimeout(60, TimeUnit.SECONDS) //设置读取超时时间
                .build();

        // The yhj.api.url system property overrides the base URL and is read once, on the first
        // getInstance call; a value with a path must end in '/' or Retrofit's build throws.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("yhj.api.url", "https://api.main.example"))
                .addConverterFactory(FastJsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }

    /**
     * 静态内部类在首次访问时才加载并创建实例，由类加载保证线程安全，不用加同步锁
     */
    private static class InstanceHolder {
        static final YhjService instance = new YhjService();
    }

    /**
     * 获取单例
     */
    public static YhjService getInstance() {
        return InstanceHolder.instance;
    }

    private Object readResolve() {
        return getInstance();
    }

    /**
     * Each call creates a new proxy over the shared client.
     */
    YhjApi createROService() {
        return retrofit.create(YhjApi.class);
    }
}
