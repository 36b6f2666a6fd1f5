package com.selvetix.htkjtrip.corpfoundation.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvetix.htkjtrip.corpfoundation.R;

/**
 * An iOS-style dialog: a message above one button (createAlert) or two (createConfirm, the
 * negative one on the left). A button hands the dialog to its listener, which decides whether
 * to dismiss it; a button without a listener dismisses the dialog.
 */
public class IOSConfirm extends Dialog {

    public IOSConfirm(Context context) {
        super(context, R.style.ios_confirm_style);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * One button: the positive one.
         */
        public IOSConfirm createAlert() {
            return create(false);
        }

        /**
         * Two buttons: negative on the left, positive on the right.
         */
        public IOSConfirm createConfirm() {
            return create(true);
        }

        private IOSConfirm create(boolean confirm) {
            final IOSConfirm dialog = new IOSConfirm(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.ios_confirm, null);
            ((TextView) layout.findViewById(R.id.message)).setText(message);

            TextView confirmButton = layout.findViewById(R.id.confirm_btn);
            TextView cancelButton = layout.findViewById(R.id.cancel_btn);
            bind(dialog, confirmButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            if (confirm) {
                bind(dialog, cancelButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
                confirmButton.setBackgroundResource(R.drawable.ios_confirm_check_right_btn);
            } else {
                cancelButton.setVisibility(View.GONE);
                layout.findViewById(R.id.single_line).setVisibility(View.GONE);
                confirmButton.setBackgroundResource(R.drawable.ios_confirm_check_single_btn);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        private static void bind(final IOSConfirm dialog, TextView button, String text,
                                 final DialogInterface.OnClickListener listener, final int which) {
            if (text != null) {
                button.setText(text);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
