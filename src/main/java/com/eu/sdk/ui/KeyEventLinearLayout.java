/*
 * Lays out children as a LinearLayout, but reports back-key down and up events that reach it as
 * handled, so its own default key handling never processes them. All other keys fall through to
 * the normal LinearLayout behaviour.
 */
package com.eu.sdk.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class KeyEventLinearLayout extends LinearLayout {
    public KeyEventLinearLayout(Context context) {
        super(context);
    }

    public KeyEventLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyEventLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both down and up are consumed, so back-key handling in super sees neither half of the
        // press.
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

}
