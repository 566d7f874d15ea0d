/*
 * Publishes the running game activity through a static field once the Cocos2d-x base class has
 * created it.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity. Creating it sets the EU SDK going: the SDK's activity callbacks take it
 * as the main activity (MAIN_ACTIVITY in the manifest) and run the agreement and the channel init.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Overwritten on each onCreate, so it refers to the most recently created instance.
     */
    public static Cocos2dxActivity appPtr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPtr = this;
    }
}
