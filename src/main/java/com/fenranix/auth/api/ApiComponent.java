/*
 * Wraps each server endpoint in a method that enqueues an asynchronous Retrofit call and turns its
 * outcome into exactly one onSuccess or onFail on an HttpCallBack. A body status of 0 means
 * success. A non-zero status is passed on as the error code, together with the body's message. A
 * non-2xx reply, a null body or a transport failure each report code "-1". Login and registration
 * share callApi, while the OTP and log calls share callCommoneResponseData. The auth check,
 * payment verification and product list each have their own handler. The synchronized methods
 * guard only the building and enqueuing of a call, because the callbacks arrive later.
 */
package com.fenranix.auth.api;

import android.support.annotation.NonNull;

import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.GetData;
import com.fenranix.auth.api.response.IsAuthResponse;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.api.response.ProductListResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.utils.StringUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiComponent {
  private SuperSDKApi mSuperSDKApi;
  /**
   * This is the body status the server uses for success, and every handler compares against it.
   */
  private static final int API_RESPONSE_SUCCESS = 0;

  public ApiComponent() {
    // The endpoint proxy comes from the shared Retrofit instance, so every ApiComponent uses the
    // same client and base URL.
    mSuperSDKApi = RetrofitComponent.getInstance().create(SuperSDKApi.class);
  }

  public synchronized void loginApi(
      @NonNull Map<String, String> parameterMap,
      @NonNull HttpCallBack httpCallBack) {

    // The map is sent as form fields to the login endpoint, and the LoginResponse is judged in
    // callApi.
    Call<LoginResponse> call = mSuperSDKApi.getLoginResponse(parameterMap);
    callApi(call, httpCallBack);
  }

  public synchronized void regBindApi(
      @NonNull Map<String, String> parameterMap,
      @NonNull HttpCallBack httpCallBack) {

    // Registration returns the same LoginResponse type as login, so it goes through the same
    // callApi handling.
    Call<LoginResponse> call = mSuperSDKApi.getRegBindResponse(parameterMap);
    callApi(call, httpCallBack);
  }

  public synchronized void isAuthApi(
      @NonNull Map<String, String> parameterMap,
      @NonNull final HttpCallBack httpCallBack) {

    Call<IsAuthResponse> call = mSuperSDKApi.getIsAuthResponse(parameterMap);
    call.enqueue(new Callback<IsAuthResponse>() {
      @Override
      public void onResponse(Call<IsAuthResponse> call, Response<IsAuthResponse> response) {
        if(response.isSuccessful()){
          IsAuthResponse isAuthResponse = response.body();
          if(isAuthResponse == null){
            httpCallBack.onFail("-1", "伺服器錯誤");
          }else {
            // A non-empty mobile value counts as success whatever the status. For example, status
            // 5 with a mobile set still calls onSuccess, and only an empty mobile lets the status
            // decide.
            if(!StringUtils.isEmpty(isAuthResponse.getResponsemobile())){
              httpCallBack.onSuccess(isAuthResponse);
            }else if(isAuthResponse.getResponseStatus() == API_RESPONSE_SUCCESS){
              httpCallBack.onSuccess(isAuthResponse);
            }else {
              String errorCode = String.valueOf(isAuthResponse.getResponseStatus());
              String errorMsg = isAuthResponse.getResponseMessage();
              httpCallBack.onFail(errorCode, errorMsg);
            }
          }
        }else {
          httpCallBack.onFail("-1", "伺服器錯誤");
        }

      }

      @Override
      public void onFailure(Call<IsAuthResponse> call, Throwable t) {
        // Transport failures here drop the Throwable, so the caller gets only the fixed message.
        httpCallBack.onFail("-1", "伺服器錯誤");
      }
    });
  }

  public synchronized void authSendApi(
      @NonNull Map<String, String> parameterMap,
      @NonNull HttpCallBack httpCallBack) {
    // This goes to the auth_send endpoint, and the result is judged by the shared CommonResponse
    // handler.
    Call<CommonResponse> call = mSuperSDKApi.getAuthSendResponse(parameterMap);
    callCommoneResponseData(call, httpCallBack);
  }

  public synchronized void callAuthCodeApi(
      @NonNull Map<String, String> parameterMap,
      @NonNull HttpCallBack httpCallBack) {
    // This goes to the auth_code endpoint, and the result is judged by the same CommonResponse
    // handler as authSendApi.
    Call<CommonResponse> call = mSuperSDKApi.getAuthCodeResponse(parameterMap);
    callCommoneResponseData(call, httpCallBack);
  }

  public synchronized void callPaymentVerifyApi(
      @NonNull Map<String, String> parameterMap,
      @NonNull final HttpCallBack httpCallBack) {
    Call<GetData> call = mSuperSDKApi.getPaymentVerify(parameterMap);
    call.enqueue(new Callback<GetData>() {
      @Override
      public void onResponse(Call<GetData> call, Response<GetData> response) {
        if(response.isSuccessful()){
          GetData getData = response.body();
          if(getData == null){
            httpCallBack.onFail("-1", "伺服器錯誤");
          }else if(getData.getStatus() == API_RESPONSE_SUCCESS){
            // The callback receives the whole GetData object, not just a field of it.
            httpCallBack.onSuccess(getData);
          }else  {
            String errorCode = String.valueOf(getData.getStatus());
            String errorMsg = getData.getMessage();
            httpCallBack.onFail(errorCode, errorMsg);
          }

        }else {
          httpCallBack.onFail("-1", "伺服器錯誤");
        }
      }

      @Override
      public void onFailure(Call<GetData> call, Throwable t) {
        // Unlike the other handlers, the Throwable text is appended to the fixed message.
        httpCallBack.onFail("-1", "伺服器錯誤 : "+t.toString());
      }
    });
  }

  public synchronized void callProductListApi(
      @NonNull Map<String, String> parameterMap,
      @NonNull final HttpCallBack httpCallBack) {
    Call<ProductListResponse> call = mSuperSDKApi.getProductList(parameterMap);
    call.enqueue(new Callback<ProductListResponse>() {
      @Override
      public void onResponse(Call<ProductListResponse> call, Response<ProductListResponse> response) {
        if(response.isSuccessful()){
          ProductListResponse data = response.body();
          if(data == null){
            httpCallBack.onFail("-1", "伺服器錯誤");
          }else if(data.getResponseStatus() == API_RESPONSE_SUCCESS){
            // On success the callback gets the product item list, not the ProductListResponse
            // wrapper.
            httpCallBack.onSuccess(data.getProductItemList());
          }else  {
            String errorCode = String.valueOf(data.getResponseStatus());
            String errorMsg = data.getResponseMessage();
            httpCallBack.onFail(errorCode, errorMsg);
          }

        }else {
          httpCallBack.onFail("-1", "伺服器錯誤");
        }
      }

      @Override
      public void onFailure(Call<ProductListResponse> call, Throwable t) {
        // The failure message here is only the Throwable text, without the fixed server-error
        // message.
        httpCallBack.onFail("-1", t.toString());
      }
    });
  }

  /**
   * This is shared by loginApi and regBindApi because both endpoints return LoginResponse.
   */
  private synchronized void callApi(Call<LoginResponse> call, @NonNull final HttpCallBack httpCallBack) {
    call.enqueue(new Callback<LoginResponse>() {
      @Override
      public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        if(response.isSuccessful()){
          LoginResponse loginResponse = response.body();
          if(loginResponse == null) {
            httpCallBack.onFail("-1", "伺服器錯誤");
          } else if(loginResponse.getResponseStatus() == API_RESPONSE_SUCCESS) {
            httpCallBack.onSuccess(loginResponse);
          } else {
            String errorCode = String.valueOf(loginResponse.getResponseStatus());
            String errorMsg = loginResponse.getResponseMessage();
            httpCallBack.onFail(errorCode, errorMsg);
          }
        }else {
          httpCallBack.onFail("-1", "伺服器錯誤");
        }
      }

      @Override
      public void onFailure(Call<LoginResponse> call, Throwable t) {
        httpCallBack.onFail("-1", "伺服器錯誤");
      }
    });
  }

  /**
   * This is shared by authSendApi, callAuthCodeApi and callSendServer, and it applies the same
   * status-0 rule to CommonResponse.
   */
  private void callCommoneResponseData(@NonNull Call<CommonResponse> call, @NonNull final HttpCallBack httpCallBack){

    call.enqueue(new Callback<CommonResponse>() {
      @Override
      public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

        if(response.isSuccessful()){
          CommonResponse commonResponse = response.body();
          if(commonResponse == null) {
            httpCallBack.onFail("-1", "伺服器錯誤");
          } else if(commonResponse.getResponseStatus() == API_RESPONSE_SUCCESS) {
            httpCallBack.onSuccess(commonResponse);
          } else {
            String errorCode = String.valueOf(commonResponse.getResponseStatus());
            String errorMsg = commonResponse.getResponseMessage();
            httpCallBack.onFail(errorCode, errorMsg);
          }
        }else {
          httpCallBack.onFail("-1", "伺服器錯誤");
        }

      }

      @Override
      public void onFailure(Call<CommonResponse> call, Throwable t) {
        httpCallBack.onFail("-1", "伺服器錯誤");
      }
    });

  }

  public synchronized void callSendServer(@NonNull Map<String, String> parameterMap, @NonNull HttpCallBack httpCallBack){
    // This posts the map to the sendlog endpoint.
    Call<CommonResponse> call = mSuperSDKApi.getSendLogResponse(parameterMap);
    callCommoneResponseData(call, httpCallBack);
  }
}
