/*
 * Entry point for the csj network: it hands out a new adapter of the requested ad type on each
 * call and starts TTAdSdk from the app config. init takes the app id and name from AdTopCsjConfig
 * and lets non-empty server parameters replace them. It then builds TTAdConfig from the CsjOption,
 * or from fixed fallbacks when the option is null.
 */
package com.alteto.adtop.adapter.csj;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.alteto.adtop.adapter.AdTopCsjConfig;
import com.alteto.adtop.adapter.CsjOption;
import com.alteto.adtop.adapter.IAdapter;
import com.alteto.adtop.adapter.IBannerAdapter;
import com.alteto.adtop.adapter.IFullScreenVideoAdapter;
import com.alteto.adtop.adapter.IInterstitialAdapter;
import com.alteto.adtop.adapter.IRewardVideoAdapter;
import com.alteto.adtop.adapter.ISplashAdapter;
import com.alteto.adtop.api.AdTopConfig;
import com.alteto.adtop.core.Globals;
import com.alteto.adtop.core.ServerAdParams;

public class CsjAdapter implements IAdapter {

    /**
     * Static, so every CsjAdapter shares it. It is set only when server parameters win in init;
     * otherwise it keeps any earlier value, or null.
     */
    private static ServerAdParams mServerAdParams;

    public static ServerAdParams getServerAdParams() {
        return mServerAdParams;
    }

    @Override
    public IBannerAdapter getBannerAdapter() {
        return new BannerAdapter();
    }

    @Override
    public IFullScreenVideoAdapter getFullScreenVideoAdapter() {
        return new FullScreenVideoAdapter();
    }

    @Override
    public IInterstitialAdapter getInterstitialAdapter() {
        return new InterstitialAdapter();
    }

    @Override
    public IRewardVideoAdapter getRewardAdapter() {
        return new RewardVideoAdapter();
    }

    @Override
    public ISplashAdapter getSplashAdapter() {
        return new SplashAdapter();
    }

    @Override
    public void init(AdTopConfig config) {
        AdTopCsjConfig adTopCsjConfig = config.getCsjConfig();
        CsjOption csjOption = adTopCsjConfig.getCsjOption();
        String appId = adTopCsjConfig.getAppId();
        String appName = adTopCsjConfig.getAppName();
        // Both the server id and the server key must be non-empty to win, and the server key is
        // used as the app name. For example, an id with an empty key keeps the local id and name.
        if (null != config.getServerAdParams()) {
            ServerAdParams serverAdParams = config.getServerAdParams();
            String serverAppId = serverAdParams.getAdAppId();
            String serverAppKey = serverAdParams.getAdAppKey();
            if (!TextUtils.isEmpty(serverAppId) && !TextUtils.isEmpty(serverAppKey)) {
                appId = serverAppId;
                appName = serverAppKey;
                mServerAdParams = serverAdParams;
            }
        }
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .supportMultiProcess(false); // 是否支持多进程
        // A null option can come from setCsjOption(null). Debug is on in both branches.
        if (null != csjOption) {
            builder.allowShowNotify(csjOption.isAllowShowNotify()) // 是否允许sdk展示通知栏提示
                    .titleBarTheme(csjOption.getTitleBarTheme())
                    .debug(true).directDownloadNetworkType(csjOption.getDirectDownloadNetworkType()); // 允许直接下载的网络状态集合

        } else {
            // The fallback differs from the CsjOption.Builder defaults: a dark theme instead of
            // light, and the single network type 4 instead of {4, 3, 5}.
            builder.allowShowNotify(true)
                    .titleBarTheme(CsjOption.TITLE_BAR_THEME_DARK) // SDK的主题, 黑色
                    .debug(true)
                    .directDownloadNetworkType(4);
        }
        // The SDK is started with the application from Globals, and the outcome is only logged.
        TTAdSdk.init(Globals.getApp(), builder.build(), new TTAdSdk.InitCallback() {

            @Override
            public void success() {
                Log.d("csj", "TTAdSdk.init:success");
            }

            @Override
            public void fail(int code, String msg) {
                Log.d("csj", "TTAdSdk.init:fail:" + msg);
            }
        });
    }
}
