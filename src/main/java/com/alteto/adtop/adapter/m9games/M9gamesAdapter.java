/*
 * Entry point for this ad network. init appends a suffix to the shared log tag, keeps the config,
 * and starts the NGA SDK with the app id from the config's AdIdParamsKeeper. The keeper is held in
 * a static field so that getAppId can give the banner and reward adapters the app id for their ad
 * properties. Those two adapters are created new on each getter call, while the splash,
 * full-screen video and interstitial getters return null. If init finds no keeper or an empty app
 * id, it returns without starting the SDK.
 */
package com.alteto.adtop.adapter.m9games;

import android.text.TextUtils;
import android.util.Log;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;

import com.eu.sdk.EUSDK;
import com.alteto.adtop.adapter.IAdapter;
import com.alteto.adtop.adapter.IBannerAdapter;
import com.alteto.adtop.adapter.IFullScreenVideoAdapter;
import com.alteto.adtop.adapter.IInterstitialAdapter;
import com.alteto.adtop.adapter.IRewardVideoAdapter;
import com.alteto.adtop.adapter.ISplashAdapter;
import com.alteto.adtop.api.AdTopConfig;
import com.alteto.adtop.core.AdIdParamsKeeper;
import com.alteto.adtop.core.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class M9gamesAdapter implements IAdapter {
  /**
   * Static and shared by all instances; the most recent init replaces it.
   */
  private static AdIdParamsKeeper mAdIdParamsKeeper;
  private AdTopConfig mConfig;

  @Override
  public void init(AdTopConfig config) {
    // The suffix is appended on every call, so calling init twice adds it twice.
    Logger.TAG += ".9games";
    mConfig = config;
    doInit(mConfig);
  }

  @Override
  public ISplashAdapter getSplashAdapter() {
    return null;
  }

  @Override
  public IRewardVideoAdapter getRewardAdapter() {
    return new RewardVideoAdapter();
  }

  @Override
  public IFullScreenVideoAdapter getFullScreenVideoAdapter() {
    return null;
  }

  @Override
  public IBannerAdapter getBannerAdapter() {
    return new BannerAdapter();
  }

  @Override
  public IInterstitialAdapter getInterstitialAdapter() {
    return null;
  }

  private void doInit(AdTopConfig config) {
    mAdIdParamsKeeper = config.getAdIdParamsKeeper();
    if (null == mAdIdParamsKeeper) {
      Logger.d("oppo init: failed, adIdParamsKeeper is empty");
      return;
    }

    String appId = mAdIdParamsKeeper.getAppId();
    if (TextUtils.isEmpty(appId)) {
      Logger.d("init: failed, appId is empty");
      return;
    }

    NGASDK sdk = NGASDKFactory.getNGASDK();
    Map<String, Object> params = new HashMap<>();
    params.put("appId", appId);
    params.put("debugMode", false);

    // Uses the application context from EUSDK; success or failure is only logged, so ad loads do
    // not wait for it.
    sdk.init(EUSDK.getInstance().getContext(), params, new NGASDK.InitCallback() {
      @Override
      public void success() {
        Logger.d("");
      }

      @Override
      public void fail(Throwable throwable) {
        Logger.d(Log.getStackTraceString(throwable));
      }
    });
  }

  /**
   * Returns "" when init never stored a keeper; otherwise it returns the keeper's app id as it
   * stands.
   */
  static String getAppId() {
    return null != mAdIdParamsKeeper ? mAdIdParamsKeeper.getAppId() : "";
  }
}
