package com.fenranix.auth.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one Retrofit for the process, built on the first call and reused afterward.
 */
public class RetrofitComponent {
    /**
     * Paths in SuperSDKApi are relative and resolve against this URL (system property
     * supersdk.base.url overrides it). Retrofit requires it to end with '/'.
     */
    private static final String BASE_URL = "https://api.vendor.example/supersdk/";
    private static Retrofit sRetrofit;

    public static Retrofit getInstance() {
        if (sRetrofit == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // Request bodies carry login data, so only the request line and status are logged
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            // Connect, write and read each wait up to 30 seconds, so a stalled request reaches
            // onFailure after that time.
            httpClient.addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
            sRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("supersdk.base.url", BASE_URL))
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        }
        return sRetrofit;
    }
}
