/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). The engine is
 * not part of this project and is not rebuilt: the game surface is a plain placeholder view, and
 * surFaceViewOnResume() only resumes that view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * Unlike Cocos2d-x, which draws through a GL surface view, onCreate here shows only a flat
 * coloured View, and surface resumes are merely counted.
 */
public class Cocos2dxActivity extends Activity {
    private View mSurfaceView;
    private int mSurfaceResumeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurfaceView = new View(this);
        mSurfaceView.setBackgroundColor(Color.rgb(0x20, 0x40, 0x80));
        setContentView(mSurfaceView);
    }

    /** Resumes the game surface, as the engine does after another activity covered it. */
    public void surFaceViewOnResume() {
        mSurfaceResumeCount++;
        mSurfaceView.setVisibility(View.VISIBLE);
    }

    /** How often the game surface was resumed. */
    public int getSurfaceResumeCount() {
        return mSurfaceResumeCount;
    }
}
