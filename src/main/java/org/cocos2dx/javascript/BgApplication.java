/*
 * Initializes the ad SDK at startup with an app id chosen from the GAME_CHANNEL string resource,
 * then tracks the resumed activities in a static list. That list is filled on resume and emptied
 * on pause or stop. It decides when the game's surface view is resumed: at once when LoginActivity
 * or PayActivity comes forward, but for AppActivity only when it is the sole entry.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.alletia.nga.R;

import com.eu.sdk.EUApplication;
import com.alteto.adtop.adapter.AdTopCsjConfig;
import com.alteto.adtop.api.AdTopConfig;
import com.alteto.adtop.api.AdTopSdk;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BgApplication extends EUApplication {
    /**
     * Shared by every lifecycle callback below; holds activities that have been resumed and not
     * yet paused or stopped.
     */
    private static ArrayList<Activity> globalActivitys = new ArrayList<>();
    private static Boolean doneFlag = false;

    @Override
    public void onCreate() {
        super.onCreate();

        AdTopConfig configure = new AdTopConfig();
        AdTopCsjConfig csjConfig = new AdTopCsjConfig ();
        Log.i("xhd",getResources().getString(R.string.GAME_CHANNEL));
        // The channel text is matched exactly, so a value differing in case or spacing falls to
        // the final else branch.
        if(getResources().getString(R.string.GAME_CHANNEL).equals("bingniao")){
            csjConfig.setAppId("YOUR_CSJ_APP_ID_BINGNIAO");
        }else if(getResources().getString(R.string.GAME_CHANNEL).equals("shangwu_debug")){
            csjConfig.setAppId("YOUR_CSJ_APP_ID");
        }else{
            csjConfig.setAppId("YOUR_CSJ_APP_ID");
        }
        csjConfig.setAppName("双生怨");
        configure.setCsjConfig(csjConfig);
        AdTopSdk.init(this, configure);


        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Added on every resume without a duplicate check; the removal in onActivityPaused
                // keeps the size equal to the number of currently resumed screens.
                globalActivitys.add(activity);
                Log.e("xhd", "[AppApplication.java] -- onActivityResumed -- activity:" + activity);


                String activityClsName = activity.getClass().getSimpleName();
                Log.e("xhd", activityClsName);
                if (activityClsName.equals("LoginActivity") || activityClsName.equals("PayActivity")) {
                    // Keep the game surface alive while the login or pay screen is shown
                    Log.e("xhd", "AppActivity surFaceViewOnResume");
                    // appPtr can be null, for example before the game activity exists, so the
                    // surface call is skipped then.
                    Cocos2dxActivity appActivityPtr = AppActivity.appPtr;
                    if (appActivityPtr != null) {
                        appActivityPtr.surFaceViewOnResume();
                    }
                } else if (activityClsName.equals("AppActivity")) {
                    // Restore the game surface only when the game activity is the sole resumed one
                    if (AppActivity.appPtr != null) {
                        // Example: AppActivity resumed alone gives size 1 and the surface resumes;
                        // if another activity's pause has not yet arrived, size is 2 and nothing
                        // happens.
                        if (globalActivitys.size() == 1) {
                            AppActivity.appPtr.surFaceViewOnResume();
                        }
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // remove drops one matching entry and ignores absent ones, so the later removal in
                // onActivityStopped is a no-op here.
                globalActivitys.remove(activity);
                if (globalActivitys.size() == 0) {
                    doneFlag = false;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.e ("xhd", "[AppApplication.java] -- onActivityStopped -- activity:" + activity);
                globalActivitys.remove(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.e ("xhd", "[AppApplication.java] -- onActivityDestroyed -- activity:" + activity);
            }
        });
    }
}
