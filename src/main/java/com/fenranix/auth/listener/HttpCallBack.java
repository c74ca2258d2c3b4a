package com.fenranix.auth.listener;

/**
 * Result of one ApiComponent call: exactly one of the two methods is called.
 */
public interface HttpCallBack {

    void onSuccess(Object obj);

    void onFail(String errCode, String errMsg);
}
