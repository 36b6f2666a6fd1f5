/*
 * Shows a consent dialog whose body is an HTML notice with links to a service agreement and a
 * privacy policy. In onCreate the HTML is parsed, and each link is swapped for a clickable span
 * that opens ComWebViewActivity with "url" and "type" extras. The agree and don't-agree buttons
 * report "right" or "left" to the PolicyDialogListener, then close the dialog.
 */
package com.selvetix.htkjtrip.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.selvetix.htkjtrip.ui.activity.ComWebViewActivity;
import com.travel.crec.android.R;

public class ConcealDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private final PolicyDialogListener clickListener;
    /**
     * Only assigned in onCreate, so it is null until the dialog is first shown.
     */
    private String content;

    @FunctionalInterface
    public interface PolicyDialogListener {

        /**
         * Receives "right" from the agree button and "left" from the don't-agree button.
         */
        void onPolicyDialog(String leftRight);
    }


    public ConcealDialog(Context context, PolicyDialogListener clickListener) {
        super(context, R.style.Teldialog);
        this.context = context;
        this.clickListener = clickListener;
    }

    //将一个HTML文件转换成成可以显示所有格式，同时显示出点击内容
    private CharSequence getClickableHtml(String html) {
        // Html.fromHtml turns each <a> tag into a URLSpan and each <font color> into a colour
        // span, so the link text keeps its colour after the URLSpans are replaced.
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // Collects the URLSpans across the whole text, so every link in the notice is rewritten.
        URLSpan[] urlsArray = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (URLSpan span : urlsArray) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    //设置超链接可以被点击
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        // The "serviceAgreement" check runs first, so a URL containing both keywords opens as
        // serviceAgreement. A URL ending in "/Login/privacyPolicy" matches only the second test
        // and gets type "privacyPolicy". A URL with neither keyword does nothing on click.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (urlSpan.getURL().contains("serviceAgreement")) {
                    Intent activity_intent = new Intent(context, ComWebViewActivity.class);
                    activity_intent.putExtra("url", urlSpan.getURL().toString());
                    activity_intent.putExtra("type", "serviceAgreement");
                    context.startActivity(activity_intent);
                } else if (urlSpan.getURL().contains("privacyPolicy")) {
                    Intent activity_intent = new Intent(context, ComWebViewActivity.class);
                    activity_intent.putExtra("url", urlSpan.getURL().toString());
                    activity_intent.putExtra("type", "privacyPolicy");
                    context.startActivity(activity_intent);
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the underline that ClickableSpan draws by default; the colour still comes
                // from the font span.
                ds.setUnderlineText(false);
            }
        };
        // The URLSpan is removed first so that only the custom span remains on that range. Reusing
        // its start, end and flags keeps the same text covered.
        clickableHtmlBuilder.removeSpan(urlSpan);
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    public void getDismiss() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // With no listener, button clicks are ignored and the dialog stays open.
        if (clickListener == null) {
            return;
        }
        if (v.getId() == R.id.btn_yes_agree) {
            clickListener.onPolicyDialog("right");
        } else if (v.getId() == R.id.btn_dont_agree) {
            clickListener.onPolicyDialog("left");
        }
        // Only the two buttons are registered in onCreate, so every click that reaches here closes
        // the dialog after notifying the listener.
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_show);
        TextView tv_content = findViewById(R.id.tv_content);
        content = "我们依据法律规定更新了  <a href='https://portal.example/travel/login.html#/Login/serviceAgreement'><font color='#20A8FE'>《服务协议》</font></a> 和<a href='https://portal.example/travel/login.html#/Login/privacyPolicy'><font color='#20A8FE'>《隐私条款》</font></a>，请您在点击同意之前仔细阅读  并充分理解相关条款，其中的重点条款已为您标注，方便您了解自己的权利。我们将通过 <a href='https://portal.example/travel/login.html#/Login/privacyPolicy'><font color='#20A8FE'>《隐私条款》</font></a>向您说明产品/服务所收集、使用及共享个人信息的类型、方法和用途。以增强告知或即时提示的方式在收集使用及共享个人信息时给予用户授权选择权，并在产品设置中允许用户撤销授权。";
        tv_content.setText(getClickableHtml(content));
        // Without LinkMovementMethod, touches on the text would not reach the ClickableSpans'
        // onClick.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.btn_yes_agree).setOnClickListener(this);
        findViewById(R.id.btn_dont_agree).setOnClickListener(this);
    }

}
