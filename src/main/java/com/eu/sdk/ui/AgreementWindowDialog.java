/*
 * Shows an agreement prompt as a view laid over the activity's window, not as a real Dialog. The
 * constructor creates the Builder right away, which inflates the layout, finds the title, message
 * and button views, focuses the overlay and adds it to the window's decor view, so the prompt
 * appears on construction. The setters then fill in the title, the HTML message and the buttons.
 * dismiss removes the overlay and then notifies the dismiss listener, and keys sent to the focused
 * overlay go to the key listener.
 */
package com.eu.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eu.sdk.utils.ResourceHelper;

public class AgreementWindowDialog {
    /**
     * Its window's decor view hosts the overlay, so the activity must already have a window.
     */
    private Activity mActivity;
    private boolean mCancel;
    private Builder mBuilder;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private AgreementTextView.IOnUrlClickListener mOnUrlClickListener;

    /**
     * These are assigned by the Builder constructor, so the button setters work only after
     * construction.
     */
    private Button mPositiveButton;
    private Button mNegativeButton;

    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnKeyListener mOnKeyListener;

    public AgreementWindowDialog(Activity activity) {
        this.mActivity = activity;
        // No separate show step exists: building the Builder attaches the overlay.
        mBuilder = new Builder();
    }

    /**
     * The overlay is no DialogInterface: its dismiss and key listeners get null as their dialog.
     */
    public void dismiss() {
        mBuilder.dismiss();
        // The listener fires only through this method, not when the overlay leaves the window some
        // other way.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(null);
        }
    }

    public AgreementWindowDialog setMessage(CharSequence message, AgreementTextView.IOnUrlClickListener onUrlClickListener) {
        this.mMessage = message;
        this.mOnUrlClickListener = onUrlClickListener;
        if (mBuilder != null) {
            mBuilder.setMessage(message, onUrlClickListener);
        }
        return this;
    }

    public void setNegativeButton(String text, View.OnClickListener onClickListener) {
        // Forces the button visible whatever the layout sets, and replaces any earlier click
        // listener.
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(text);
        mNegativeButton.setOnClickListener(onClickListener);
    }

    public AgreementWindowDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {

        this.mOnDismissListener = onDismissListener;
        return this;
    }

    public AgreementWindowDialog setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.mOnKeyListener = onKeyListener;
        return this;
    }

    public void setPositiveButton(String text, View.OnClickListener onClickListener) {
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(text);
        mPositiveButton.setOnClickListener(onClickListener);
    }

    public AgreementWindowDialog setTitle(CharSequence title) {
        this.mTitle = title;
        if (mBuilder != null) {
            mBuilder.setTitle(title);
        }
        return this;
    }

    private class Builder {
        private View mDialogContentView;
        /**
         * The overlay is added to the window's root view, so it covers the activity's content.
         */
        private final ViewGroup mDecorView;
        private TextView mTitleView;
        private AgreementTextView mMessageView;

        private Builder() {
            mDecorView = (ViewGroup) mActivity.getWindow().getDecorView();
            // Inflating with no parent drops the layout root's own layout attributes, so the
            // overlay gets the decor view's default layout params on addView.
            mDialogContentView = LayoutInflater.from(mActivity).inflate(ResourceHelper.getIdentifier(mActivity, "R.layout.eu_plugin_agreement"), null);

            //bg
            mDialogContentView.setBackgroundResource(ResourceHelper.getIdentifier(mActivity, "R.drawable.eu_plugin_agm_dialog_window"));

            //title
            mTitleView = mDialogContentView.findViewById(ResourceHelper.getIdentifier(mActivity, "R.id.title"));

            //message
            mMessageView = mDialogContentView.findViewById(ResourceHelper.getIdentifier(mActivity, "R.id.message"));
            // The message view must be clickable and focusable for its link spans to get taps.
            mMessageView.setClickable(true);
            mMessageView.setFocusable(true);

            mPositiveButton = mDialogContentView.findViewById(ResourceHelper.getIdentifier(mActivity, "R.id.btn_positive"));
            mNegativeButton = mDialogContentView.findViewById(ResourceHelper.getIdentifier(mActivity, "R.id.btn_negative"));

            if (mTitle != null) {
                // Inside Builder this name resolves to Builder.setTitle, so mBuilder, still
                // unassigned while this constructor runs, is never touched.
                setTitle(mTitle);
            }

            if (mMessage != null) {
                setMessage(mMessage, mOnUrlClickListener);
            }

            try {
                // Focus is taken so key events, back included, are sent to this overlay and reach
                // the listener below.
                mDialogContentView.setFocusable(true);
                mDialogContentView.setClickable(true);
                mDialogContentView.setFocusableInTouchMode(true);
                mDialogContentView.requestFocus();
                mDialogContentView.requestFocusFromTouch();
                // The focused overlay gets the keys; the caller's key listener hears them first.
                mDialogContentView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Without a listener, or when it returns false, the key is left unhandled;
                        // the listener always gets null as its dialog.
                        return mOnKeyListener != null && mOnKeyListener.onKey(null, keyCode, event);
                    }
                });
                mDecorView.addView(mDialogContentView);

            } catch (Exception e) {
                // A failure here is only printed, and the overlay may then be left out of the
                // window.
                e.printStackTrace();
            }

        }

        public void dismiss() {
            mDecorView.removeView(mDialogContentView);
        }

        public void setMessage(CharSequence message, AgreementTextView.IOnUrlClickListener onUrlClickListener) {
            // The message is parsed as HTML, and link taps go to onUrlClickListener.
            mMessageView.setHtmlString(message, onUrlClickListener);
        }

        public void setTitle(CharSequence title) {
            mTitleView.setText(title);
        }
    }


}
