/*
 * Shows an HTML string as text in which tapping a link calls a caller-supplied listener with the
 * link's URL instead of opening it. setHtmlString stores the listener, parses the HTML, swaps each
 * URLSpan for a ClickableSpan through getClickableHtml, and installs LinkMovementMethod so taps
 * reach those spans. Back-key presses that reach this view are reported as handled.
 */
package com.eu.sdk.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class AgreementTextView extends TextView {

    /**
     * Read only when a link is tapped, so a null listener makes taps do nothing; it is replaced on
     * each setHtmlString call.
     */
    private IOnUrlClickListener mOnUrlClickListener;

    public AgreementTextView(Context context) {
        super(context);
    }

    public AgreementTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AgreementTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Copies the parsed HTML and puts a ClickableSpan in place of each URLSpan, so link taps reach
     * mOnUrlClickListener. The URLSpans themselves are removed: LinkMovementMethod calls the first
     * ClickableSpan at the tap, which would be the URLSpan opening the link itself.
     */
    private CharSequence getClickableHtml(Spanned originalHtmlText) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(originalHtmlText);
        URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, originalHtmlText.length(), URLSpan.class);

        for (URLSpan urlSpan : urlSpans) {
            setLinkClickable(spannableStringBuilder, urlSpan);
        }
        return spannableStringBuilder;
    }

    private void setLinkClickable(SpannableStringBuilder spannableStringBuilder, URLSpan urlSpan) {

        // Start, end and flags are copied so the new span covers exactly the link's text and keeps
        // the same span behaviour.
        int start = spannableStringBuilder.getSpanStart(urlSpan);
        int end = spannableStringBuilder.getSpanEnd(urlSpan);
        int flags = spannableStringBuilder.getSpanFlags(urlSpan);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The removed URLSpan is still held by this closure and only serves as the holder
                // of the href.
                String url = urlSpan.getURL();
                if (mOnUrlClickListener != null) {
                    mOnUrlClickListener.onClick(url);
                }
            }
        };
        spannableStringBuilder.setSpan(clickableSpan, start, end, flags);
        spannableStringBuilder.removeSpan(urlSpan);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for both down and up marks the back key as consumed here, so super never
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setHtmlString(CharSequence htmlString, IOnUrlClickListener onUrlClickListener) {
        this.mOnUrlClickListener = onUrlClickListener;
        // String.valueOf turns a null htmlString into the literal text "null".
        super.setText(getClickableHtml(Html.fromHtml(String.valueOf(htmlString))));
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface IOnUrlClickListener {
        void onClick(String url);
    }
}
