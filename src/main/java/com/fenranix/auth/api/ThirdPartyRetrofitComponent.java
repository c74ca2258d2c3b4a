package com.fenranix.auth.api;

import com.fenranix.auth.BuildConfig;

import retrofit2.Retrofit;

/**
 * Holds one Retrofit for the payment host, BuildConfig.THIRD_PARTY_URL (system property
 * supersdk.payment.url overrides it), built on the first call from RetrofitComponent's client.
 */
public class ThirdPartyRetrofitComponent {
    private static Retrofit sRetrofit;

    public static Retrofit getInstance() {
        if (sRetrofit == null) {
            sRetrofit = RetrofitComponent.getInstance().newBuilder()
                .baseUrl(System.getProperty("supersdk.payment.url", BuildConfig.THIRD_PARTY_URL))
                .build();
        }
        return sRetrofit;
    }
}
