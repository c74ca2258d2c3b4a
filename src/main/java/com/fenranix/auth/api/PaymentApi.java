package com.fenranix.auth.api;

import com.fenranix.auth.api.response.PaymentResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The payment ways for a product, on the third-party payment host (ThirdPartyRetrofitComponent).
 */
public interface PaymentApi {
  @FormUrlEncoded
  @POST("paymentlist")
  Call<PaymentResponse> getPaymentList(@FieldMap Map<String, String> parameterMap);
}
