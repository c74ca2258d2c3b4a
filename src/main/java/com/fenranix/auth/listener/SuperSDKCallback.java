/*
 * Tells the game the SDK's outcome: onSuccess carries Info, onFail carries ErrorInfo.
 */
package com.fenranix.auth.listener;

import android.support.annotation.NonNull;

import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;

/**
 * @description 這個介面主要目的為告知Game
 */
public interface SuperSDKCallback {


    void onSuccess(@NonNull Info info);


    void onFail(@NonNull ErrorInfo errorInfo);

}
