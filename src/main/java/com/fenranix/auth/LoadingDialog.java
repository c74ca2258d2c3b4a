package com.fenranix.auth;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A modal progress dialog: the icon (when iconResId is not 0) beside the message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context ctx, String message, int iconResId) {
        super(ctx);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_loading_msg)).setText(message);
        if (iconResId != 0) {
            ((ImageView) findViewById(R.id.img_loading)).setImageResource(iconResId);
        }
    }
}
