/*
 * Declares the form-encoded POST endpoints that ApiComponent calls. Each method sends its map as
 * URL-encoded form fields through @FieldMap and returns a Call of the response type that
 * ApiComponent's handlers check for status 0. Paths are relative to the base URL configured in
 * RetrofitComponent, and Retrofit rejects a null key or value in the map when it builds the
 * request.
 */
package com.fenranix.auth.api;

import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.GetData;
import com.fenranix.auth.api.response.IsAuthResponse;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.api.response.ProductListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The interface is package-private, so only code in this package, such as ApiComponent, can create
 * the proxy.
 */
interface SuperSDKApi {
  @FormUrlEncoded
  @POST("IcanUser/login")
  Call<LoginResponse> getLoginResponse(@FieldMap Map<String, String> parameterMap);

  @FormUrlEncoded
  @POST("IcanUser/sendlog")
  Call<CommonResponse> getSendLogResponse(@FieldMap Map<String, String> parameterMap);

  @FormUrlEncoded
  @POST("IcanUser/regbind")
  Call<LoginResponse> getRegBindResponse(@FieldMap Map<String, String> parameterMap);

  @FormUrlEncoded
  @POST("user/isauth")
  Call<IsAuthResponse> getIsAuthResponse(@FieldMap Map<String, String> requestVerifyParamMap);

  @FormUrlEncoded
  @POST("user/auth_send")
  Call<CommonResponse> getAuthSendResponse(@FieldMap Map<String, String> requestSendOtpParamsMap);

  @FormUrlEncoded
  @POST("user/auth_code")
  Call<CommonResponse> getAuthCodeResponse(@FieldMap Map<String, String> requestValidParamsMap);

  /**
   * Payment verification returns GetData, the same type as the JSON-body calls in Iab_Api, but
   * here it is sent as form fields.
   */
  @FormUrlEncoded
  @POST("IcanPayment/verify")
  Call<GetData> getPaymentVerify(@FieldMap Map<String, String> verifyParamsMap);

  @FormUrlEncoded
  @POST("IcanPlatform/ProductLists")
  Call<ProductListResponse> getProductList(@FieldMap Map<String, String> productListMap);

}
