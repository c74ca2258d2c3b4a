package com.fenranix.auth.api;

import com.fenranix.auth.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one Retrofit for the payment host, BuildConfig.THIRD_PARTY_URL (system property
 * supersdk.payment.url overrides it), built on the first call and reused afterward.
 */
public class ThirdPartyRetrofitComponent {
    private static Retrofit sRetrofit;

    public static Retrofit getInstance() {
        if (sRetrofit == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.MINUTES)
                .writeTimeout(30, TimeUnit.MINUTES)
                .readTimeout(30, TimeUnit.MINUTES);
            sRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("supersdk.payment.url", BuildConfig.THIRD_PARTY_URL))
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        }
        return sRetrofit;
    }
}
