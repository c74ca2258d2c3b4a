/*
 * Declares two Retrofit POST calls to payment/verify that send a JSON request body, one taking an
 * org.json JSONObject and one a Gson JsonObject, and both return GetData.
 */
package com.fenranix.auth.api;

import com.google.gson.JsonObject;
import com.fenranix.auth.api.response.GetData;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Iab_Api {
    @POST("payment/verify")
    Call<GetData> getData(
            @Body JSONObject data
    );

    @POST("payment/verify")
    Call<GetData> getData(
            @Body JsonObject data
    );
}
