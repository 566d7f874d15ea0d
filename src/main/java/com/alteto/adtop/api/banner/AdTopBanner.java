/*
 * Banner entry for one Activity. loadAd needs a global IAdapter and ThirdSdkInit.INIT_STATE equal
 * to INIT_SUCCESS. It then gets the banner adapter and posts the actual load to the Activity's UI
 * thread. removeAd also posts to the UI thread when an Activity is present. Failures go to the
 * load callback as AdError codes rather than being thrown.
 */
package com.alteto.adtop.api.banner;

import android.app.Activity;

import com.alteto.adtop.adapter.IAdapter;
import com.alteto.adtop.adapter.IBannerAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.core.Globals;
import com.alteto.adtop.core.ThirdSdkInit;
import com.alteto.adtop.core.utils.Logger;

/**
 * Keeps the adapter from the first loadAd, so that a reload replaces its banner and removeAd can
 * reach it.
 */
public class AdTopBanner {
    private Activity mActivity;
    private IBannerAdapter iBannerAdapter;

    public AdTopBanner(Activity act) {
        this.mActivity = act;
        Logger.d("AdTopBanner#new instance");
    }

    public void loadAd(final AdTopSlot adTopSlot, final BannerLoadCallback loadCallback,
                       final BannerAdInteractionListener bannerAdInteractionListener) {
        Logger.d("AdTopBanner#loadAd");
        IAdapter iAdapter = Globals.getiAdapter();
        if (iAdapter != null && ThirdSdkInit.INIT_STATE == ThirdSdkInit.InitState.INIT_SUCCESS) {
            // Once cached, this adapter is reused by later loads even if Globals.getiAdapter() has
            // since changed.
            if (iBannerAdapter == null) {
                iBannerAdapter = iAdapter.getBannerAdapter();
            }
            // A null banner adapter reports the same ERROR_CODE_INIT_ADN_ADAPTER_ERROR as a
            // missing IAdapter, so the two cases share one code.
            if (iBannerAdapter == null) {
                loadCallback.onFailedToLoad(AdError
                        .create(AdError.ERROR_CODE_INIT_ADN_ADAPTER_ERROR));
                return;
            }
            // Checked after the adapter lookup, so with a null Activity the adapter is still
            // cached before ERROR_CODE_PARAMS_ERR is reported.
            if (mActivity == null) {
                loadCallback.onFailedToLoad(AdError.create(AdError.ERROR_CODE_PARAMS_ERR,
                        "activity不能为null"));
                return;
            }
            // Loading is posted to the UI thread, so loadAd returns first.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iBannerAdapter.loadAd(mActivity, adTopSlot, loadCallback,
                            bannerAdInteractionListener);
                }
            });

        } else {
            // Covers both a missing IAdapter and any INIT_STATE other than INIT_SUCCESS; both are
            // reported with ERROR_CODE_INIT_ADN_ADAPTER_ERROR.
            if (loadCallback != null) {
                loadCallback.onFailedToLoad(AdError
                        .create(AdError.ERROR_CODE_INIT_ADN_ADAPTER_ERROR));
            }
        }
    }

    /**
     * Does nothing if no loadAd has cached an adapter. With an Activity, the adapter is read
     * inside the posted Runnable, so a removal queued after a load's Runnable acts on the adapter
     * that load used.
     */
    public void removeAd() {
        Logger.d("AdTopBanner#removeAd");
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (iBannerAdapter != null) {
                        iBannerAdapter.removeAd();
                    }
                }
            });
        } else if (iBannerAdapter != null) {
            iBannerAdapter.removeAd();
        }
    }

}
