// Stand-in for the CSJ ad network SDK's entry point (com.bytedance.sdk.openadsdk.TTAdSdk), which
// can't be had here. Init succeeds with an app id and fails without; loads go through TTAdNative.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    static final int ERROR_NOT_INIT = 1;
    static final int ERROR_NO_CODE_ID = 2;

    private static TTAdConfig sConfig;
    private static Context sContext;
    private static long sAnswerDelayMillis;
    private static long sCacheDelayMillis;
    private static boolean sNoFill;

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (config == null || TextUtils.isEmpty(config.getAppId())) {
            sConfig = null;
            callback.fail(ERROR_NOT_INIT, "app id is empty");
            return;
        }
        sConfig = config;
        sContext = context;
        Log.i("TTAdSdk", "init, app id " + config.getAppId());
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    /**
     * Test hook: how long the stand-in's network takes to answer a load (0 by default, answered on
     * the next turn of the main looper).
     */
    public static void setAnswerDelayMillis(long millis) {
        sAnswerDelayMillis = millis;
    }

    static long getAnswerDelayMillis() {
        return sAnswerDelayMillis;
    }

    /**
     * Test hook: how long after a video ad's load its video is cached (0 by default, the next turn
     * of the main looper).
     */
    public static void setCacheDelayMillis(long millis) {
        sCacheDelayMillis = millis;
    }

    static long getCacheDelayMillis() {
        return sCacheDelayMillis;
    }

    /**
     * Test hook: the network has no ad to give, so a banner load answers an empty list.
     */
    public static void setNoFill(boolean noFill) {
        sNoFill = noFill;
    }

    static boolean isNoFill() {
        return sNoFill;
    }

    static boolean isInitSuccess() {
        return sConfig != null;
    }

    public static class TTAdManager {
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative(context != null ? context : sContext);
        }
    }
}
