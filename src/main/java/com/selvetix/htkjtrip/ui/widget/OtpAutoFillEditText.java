/*
 * An invisible, single-line, numeric EditText that, from API 26 on, asks the autofill framework
 * for an SMS one-time code. Each text change is trimmed, and when it is 4 to 8 digits it goes to
 * the listener set through setOnOtpFilledListener. Nothing is reported without a listener. Any
 * qualifying change fires, so typing 12345 reports "1234" and then "12345".
 */
package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.autofill.AutofillValue;
import android.widget.EditText;

public class OtpAutoFillEditText extends EditText {
    private static final String TAG = "OtpAutoFill";
    /**
     * Null until setOnOtpFilledListener is called, and matching text is dropped while it is null.
     */
    private OnOtpFilledListener otpListener;

    public interface OnOtpFilledListener {
        void onOtpFilled(String otp);
    }

    public OtpAutoFillEditText(Context context) {
        super(context);
        init();
    }

    public OtpAutoFillEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The autofill hint and importance calls only exist from API 26 (O), so older devices skip
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setAutofillHints("smsOTPCode");
            
            setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        }
      
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setMaxLines(1);
        
      
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        
      
        // Alpha 0 plus transparent background and text hide the field, while the focus and click
        // settings above still let it take touches and input.
        setAlpha(0.0f);
        setBackgroundResource(android.R.color.transparent);
        setTextColor(android.graphics.Color.TRANSPARENT);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void autofill(AutofillValue value) {
        super.autofill(value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (value != null && value.isText()) {
                String autofillValue = value.getTextValue().toString();
            
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int currentMode = getImportantForAutofill();
        
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        String otpText = text.toString().trim();
        
        // Runs on the trimmed text: " 123456 " becomes "123456", length 6 and all digits, so it is
        // reported. "12a4" fails the digit pattern and "123" is too short.
        if (otpText.length() >= 4 && otpText.length() <= 8 && otpText.matches("\\d+")) {
        
            if (otpListener != null) {
                otpListener.onOtpFilled(otpText);
            }
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops further reports.
     */
    public void setOnOtpFilledListener(OnOtpFilledListener listener) {
        this.otpListener = listener;
    }
}
