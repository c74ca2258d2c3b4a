/*
 * Builder collects the title, message and both buttons' texts and listeners, and show() builds a
 * new dialog from dialog_base, fills its views and displays it. The private constructor makes the
 * Builder the only way in, and each show() call creates a separate dialog.
 */
package com.fenranix.auth.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenranix.auth.R;

/**
 * A dialog with a title, a message and two buttons. A click dismisses it, then runs the button's
 * listener.
 */
public class BaseDialog extends Dialog {

    private BaseDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_base);
        // With cancelling off, the back key and touches outside do not close the dialog, so it
        // stays open until a button click or code calls dismiss().
        setCancelable(false);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String leftText;
        private String rightText;
        private View.OnClickListener leftListener;
        private View.OnClickListener rightListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setLeftButton(String text, View.OnClickListener listener) {
            this.leftText = text;
            this.leftListener = listener;
            return this;
        }

        public Builder setRightButton(String text, View.OnClickListener listener) {
            this.rightText = text;
            this.rightListener = listener;
            return this;
        }

        /**
         * Unset title or message fields are passed to setText as null, and both buttons are bound
         * whether or not setLeftButton or setRightButton was called.
         */
        public BaseDialog show() {
            final BaseDialog dialog = new BaseDialog(context);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            bind(dialog, (Button) dialog.findViewById(R.id.btn_left), leftText, leftListener);
            bind(dialog, (Button) dialog.findViewById(R.id.btn_right), rightText, rightListener);
            dialog.show();
            return dialog;
        }

        /**
         * The click handler calls the listener without a null check, so each button needs a
         * listener before show() runs.
         */
        private void bind(final BaseDialog dialog, Button button, String text, final View.OnClickListener listener) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the listener runs means the listener already sees this
                    // dialog closed, so it can show another dialog without this one remaining on
                    // screen.
                    dialog.dismiss();
                    listener.onClick(v);
                }
            });
        }
    }
}
