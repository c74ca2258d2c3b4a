/*
 * Base for the SDK screens: onCreate takes the shared logger from SuperSDKManager, which
 * showErrorMessage needs, so onCreate must run before any error is shown.
 */
package com.fenranix.auth.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;

public class BaseActivity extends Activity {
    private Logger mLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogger = SuperSDKManager.mLogger;
    }

    /**
     * The context is cast to Activity, so it must be one. No dialog appears once that activity is
     * finishing, and confirm only dismisses the dialog.
     */
    protected void showErrorMessage(String errorMsg, @NonNull Context context) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "showErrorMessage method");
        if (!((Activity) context).isFinishing()) {
            final String errorMessageTitle = "錯誤";
            final String confirmText = "確認";
            new AlertDialog.Builder(context).setTitle(errorMessageTitle).
                    setMessage(errorMsg).
                    setPositiveButton(confirmText, null).show();
        }
    }

}
