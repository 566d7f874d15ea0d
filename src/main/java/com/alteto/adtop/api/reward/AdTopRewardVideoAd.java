/*
 * Fronts the rewarded-video adapter of the IAdapter registered in Globals. loadAd first checks for
 * a registered adapter and an INIT_SUCCESS state, then stores the reward adapter, then checks the
 * Activity. It then posts the real load to that Activity's UI thread, so the call can return
 * before loading begins. isReady and showAd use whatever adapter the last loadAd stored and do
 * nothing useful before one.
 */
package com.alteto.adtop.api.reward;

import android.app.Activity;

import com.alteto.adtop.adapter.IAdapter;
import com.alteto.adtop.adapter.IRewardVideoAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.core.Globals;
import com.alteto.adtop.core.ThirdSdkInit;
import com.alteto.adtop.core.utils.Logger;

/**
 * 激励广告
 */
public class AdTopRewardVideoAd {
    private Activity mActivity;
    /**
     * Stored before the activity check, so it can be set even when the load is then rejected; the
     * posted Runnable reads this field when it runs, not when it was posted.
     */
    private IRewardVideoAdapter mRewardAdapter;

    public AdTopRewardVideoAd(Activity activity) {
        mActivity = activity;
        Logger.i("AdTopRewardVideoAd#new instance");
    }

    /**
     * 是否已加载完成
     *
     * @return true为已准备好
     */
    public boolean isReady() {
        if (mRewardAdapter == null) {
            Logger.i("AdTopRewardVideoAd#isReady:false");
            return false;
        }
        Logger.i("AdTopRewardVideoAd#isReady:" + mRewardAdapter.isReady());
        return mRewardAdapter.isReady();
    }

    /**
     * 加载广告
     */
    public void loadAd(final AdTopSlot adTopSlot,
                       final RewardVideoLoadCallback loadCallback,
                       final RewardAdInteractionListener listener) {
        Logger.i("AdTopRewardVideoAd#loadAd");
        IAdapter iAdapter = Globals.getiAdapter();
        if (iAdapter == null || ThirdSdkInit.INIT_STATE != ThirdSdkInit.InitState.INIT_SUCCESS) {
            if (loadCallback != null) {
                loadCallback.onRewardVideoLoadFail(AdError
                        .create(AdError.ERROR_CODE_INIT_ADN_ADAPTER_ERROR));
            }
            return;
        }
        mRewardAdapter = iAdapter.getRewardAdapter();
        if (mRewardAdapter == null) {
            loadCallback.onRewardVideoLoadFail(AdError
                    .create(AdError.ERROR_CODE_INIT_ADN_ADAPTER_ERROR));
            return;
        }
        // A null activity is reported as ERROR_CODE_PARAMS_ERR, unlike the adapter-init error used
        // by the checks above.
        if (mActivity == null) {
            loadCallback.onRewardVideoLoadFail(AdError
                    .create(AdError.ERROR_CODE_PARAMS_ERR, "activity不能为null"));
            return;
        }

        // runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
        // queues it, so the adapter's loadAd always runs on the main thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRewardAdapter.loadAd(mActivity, adTopSlot, loadCallback, listener);
            }
        });
    }

    /**
     * 展示广告
     */
    public void showAd(Activity activity) {
        Logger.i("AdTopRewardVideoAd#showAd");
        if (mRewardAdapter != null) {
            mRewardAdapter.showAd(activity);
        }
    }
}
