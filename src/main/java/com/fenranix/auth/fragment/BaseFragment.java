/*
 * Shared base for dialog fragments. onAttach stores the host context and the SDK-wide logger.
 * showErrorMessage uses both to show an alert with a single confirm button, so it must only be
 * called after the fragment is attached.
 */
package com.fenranix.auth.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;

public class BaseFragment extends DialogFragment {

    private Context mContext;
    private Logger mLogger;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mLogger = SuperSDKManager.mLogger;
    }

    protected void showErrorMessage(String errorMsg) {
        mLogger.showLog(Logger.LogLevel.VERBOSE, "showErrorMessage method");
        // The cast needs the host to be an Activity. The check avoids opening a dialog on a window
        // that is already closing.
        if (!((Activity) mContext).isFinishing()) {
            new AlertDialog.Builder(mContext)
                    .setTitle("錯誤")
                    .setMessage(errorMsg)
                    .setPositiveButton("確認", null)
                    .show();
        }

    }
}
