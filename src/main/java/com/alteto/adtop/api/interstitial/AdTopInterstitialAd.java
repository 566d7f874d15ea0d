/*
 * Wraps the interstitial adapter of the process-wide IAdapter kept in Globals. loadAd proceeds
 * only when an IAdapter is registered and ThirdSdkInit reports INIT_SUCCESS. It then stores that
 * IAdapter's interstitial adapter in a field and forwards the load with the constructor's
 * Activity. isReady and showAd act on the stored adapter, so a load must come first; before one,
 * isReady returns false and showAd does nothing. Problems found here go to the load callback when
 * one is given.
 */
package com.alteto.adtop.api.interstitial;

import android.app.Activity;

import com.alteto.adtop.adapter.IAdapter;
import com.alteto.adtop.adapter.IInterstitialAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.core.Globals;
import com.alteto.adtop.core.ThirdSdkInit;
import com.alteto.adtop.core.utils.Logger;

/**
 * 插屏广告
 */
public class AdTopInterstitialAd {

    /**
     * Passed to the adapter on load; showAd uses its own Activity argument instead.
     */
    private Activity mActivity;
    /**
     * Replaced on each loadAd that passes the init check, possibly with null, while an early init
     * failure leaves the previous value in place.
     */
    private IInterstitialAdapter mInterstitialAdapter;

    public AdTopInterstitialAd(Activity activity) {
        Logger.i("AdTopInterstitialAd#new instance");
        mActivity = activity;
    }

    /**
     * 是否已加载完成
     *
     * @return true为已准备好
     */
    public boolean isReady() {
        if (mInterstitialAdapter == null) {
            Logger.i("AdTopInterstitialAd#isReady:false");
            return false;
        }
        // The adapter's isReady is queried twice, once for the log and once for the returned
        // value.
        Logger.i("AdTopInterstitialAd#isReady:" + mInterstitialAdapter.isReady());
        return mInterstitialAdapter.isReady();
    }

    /**
     * 加载广告
     */
    public void loadAd(AdTopSlot adTopSlot,
                       InterstitialAdLoadCallback loadCallback,
                       IntertitialAdInteractionListener listener) {
        Logger.i("AdTopInterstitialAd#loadAd");

        IAdapter iAdapter = Globals.getiAdapter();
        // Both checks matter, since a later initAdapter run sets INIT_RUNNING while an earlier
        // adapter is still in Globals.
        if (iAdapter == null || ThirdSdkInit.INIT_STATE != ThirdSdkInit.InitState.INIT_SUCCESS) {
            if (loadCallback != null) {
                loadCallback.onInterstitialLoadFail(AdError
                        .create(AdError.ERROR_CODE_INIT_ADN_ADAPTER_ERROR));
            }
            return;
        }

        // Overwrites any adapter from an earlier load; if this is null, isReady then reports
        // false.
        mInterstitialAdapter = iAdapter.getInterstitialAdapter();
        if (mInterstitialAdapter == null) {
            if (loadCallback != null) {
                loadCallback.onInterstitialLoadFail(AdError
                        .create(AdError.ERROR_CODE_INIT_ADN_ADAPTER_ERROR));
            }
            return;
        }

        mInterstitialAdapter.loadAd(mActivity, adTopSlot, loadCallback, listener);

    }

    /**
     * 展示广告
     */
    public void showAd(Activity activity) {
        Logger.i("AdTopInterstitialAd#showAd");

        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.showAd(activity);
        }
    }
}
