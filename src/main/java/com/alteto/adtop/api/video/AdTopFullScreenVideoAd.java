/*
 * Drives full-screen video ads through the IAdapter held in Globals. loadAd checks that the
 * adapter exists and ThirdSdkInit's state is INIT_SUCCESS. It then keeps that adapter's
 * full-screen video adapter and forwards the load with the constructor's Activity. isReady and
 * showAd delegate to the kept adapter and give false or do nothing until a load has stored one.
 */
package com.alteto.adtop.api.video;

import android.app.Activity;

import com.alteto.adtop.adapter.IAdapter;
import com.alteto.adtop.adapter.IFullScreenVideoAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.core.Globals;
import com.alteto.adtop.core.ThirdSdkInit;
import com.alteto.adtop.core.utils.Logger;

/**
 * 全屏广告
 */
public class AdTopFullScreenVideoAd {

    private Activity mActivity;
    /**
     * Null before the first load and after a load whose IAdapter offers no full-screen video
     * adapter; an early init-state failure leaves the previous value.
     */
    private IFullScreenVideoAdapter mVideoAdapter;

    public AdTopFullScreenVideoAd(Activity activity) {
        Logger.i("AdTopFullScreenVideoAd#new instance");
        mActivity = activity;
    }

    /**
     * 是否已加载完成
     *
     * @return true为已准备好
     */
    public boolean isReady() {
        if (mVideoAdapter == null) {
            Logger.i("AdTopFullScreenVideoAd#isReady:false");
            return false;
        }
        Logger.i("AdTopFullScreenVideoAd#isReady:" + mVideoAdapter.isReady());
        return mVideoAdapter.isReady();
    }

    /**
     * 加载广告
     */
    public void loadAd(AdTopSlot adTopSlot,
                       VideoLoadCallback loadCallback,
                       VideoInteractionListener listener) {
        Logger.i("AdTopFullScreenVideoAd#loadAd");

        IAdapter iAdapter = Globals.getiAdapter();
        if (iAdapter == null || ThirdSdkInit.INIT_STATE != ThirdSdkInit.InitState.INIT_SUCCESS) {
            if (loadCallback != null) {
                loadCallback.onVideoLoadFail(AdError
                        .create(AdError.ERROR_CODE_INIT_ADN_ADAPTER_ERROR));
            }
            return;
        }

        mVideoAdapter = iAdapter.getFullScreenVideoAdapter();
        if (mVideoAdapter == null) {
            if (loadCallback != null) {
                loadCallback.onVideoLoadFail(AdError
                        .create(AdError.ERROR_CODE_INIT_ADN_ADAPTER_ERROR));
            }
            return;
        }

        mVideoAdapter.loadAd(mActivity, adTopSlot, loadCallback, listener);

    }

    /**
     * 展示广告
     */
    public void showAd(Activity activity) {
        Logger.i("AdTopFullScreenVideoAd#showAd");
        if (mVideoAdapter != null) {
            // Shows on the Activity passed here, which may differ from the one used for loading.
            mVideoAdapter.showAd(activity);
        }
    }
}
