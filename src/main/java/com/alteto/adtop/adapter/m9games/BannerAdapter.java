/*
 * Shows a banner ad in a floating window over an activity. loadAd checks its arguments, clears any
 * earlier banner, and builds a wrap-content window layout placed at the top or bottom. Unless the
 * slot is a preload, it then asks the NGA SDK for an ad to render into a new FrameLayout. When the
 * SDK reports the ad ready, the container is added to the activity's window manager, the
 * controller is kept and shown, and the load callback is told it loaded. Show, click and close
 * events go to the interaction listener, and removeAd undoes the window and controller set up by
 * the last load.
 */
package com.alteto.adtop.adapter.m9games;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGABannerController;
import cn.alletia.nga.properties.NGABannerListener;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAdController;

import com.alteto.adtop.adapter.IBannerAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.banner.BannerAdInteractionListener;
import com.alteto.adtop.api.banner.BannerLoadCallback;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.core.params.BannerParamVisitor;
import com.alteto.adtop.core.utils.Logger;

public class BannerAdapter extends BannerParamVisitor implements IBannerAdapter {

    /**
     * Set on every loadAd call before any check; the SDK listener reports ready and error through
     * it.
     */
    private BannerLoadCallback mLoadCallback;
    /**
     * Null until the SDK reports an ad ready; removeAd closes it.
     */
    private NGABannerController mController;

    /**
     * Window manager of the last activity given to loadAd; removeAd detaches the container from
     * it.
     */
    private WindowManager windowManager;
    /**
     * Set together with windowManager on each load, so removeAd can rely on windowManager whenever
     * this is non-null.
     */
    private FrameLayout mContainer;
    private WindowManager.LayoutParams mLayoutParams;
    private BannerAdInteractionListener mBannerAdInteractionListener;

    @Override
    public void loadAd(Activity activity, AdTopSlot adTopSlot, BannerLoadCallback loadCallback,
                       BannerAdInteractionListener bannerAdInteractionListener) {
        // Both are stored before validation, so the SDK listener always reads the values from the
        // latest call.
        mLoadCallback = loadCallback;
        mBannerAdInteractionListener = bannerAdInteractionListener;
        // With no callback there is nowhere to report a failure, so the call only logs.
        if (loadCallback == null) {
            Logger.e("mLoadCallback 不能为null");
            return;
        }

        if (adTopSlot == null) {
            Logger.e("AdSlot 不能为null");
            loadCallback.onFailedToLoad(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            return;
        }

        if (activity == null) {
            Logger.e("Activity 不能为null");
            loadCallback.onFailedToLoad(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            return;
        }

        // A reload first takes the previous banner off the window and closes its ad.
        removeAd();
        windowManager = activity.getWindowManager();
        mContainer = new FrameLayout(activity);

        mLayoutParams = new WindowManager.LayoutParams();
        // NOT_TOUCH_MODAL lets touches outside the banner reach the windows behind it, and
        // NOT_FOCUSABLE keeps key input with the activity.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // banner location: 1 = top, 0 = bottom
        if (adTopSlot.getBannerLocation() == AdTopSlot.BANNER_LOCATION_TOP) {
            mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            mLayoutParams.y = 0;
        } else if (adTopSlot.getBannerLocation() == AdTopSlot.BANNER_LOCATION_BOTTOM) {
            mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }

        // A preload stops after the container and layout are prepared: no request is made and
        // nothing is added to the window.
        if (adTopSlot.isPreLoad()) {
            return;
        }

        // The code id is passed through the visitor's getCodeId before it is used for the request.
        loadAd(activity, getCodeId(adTopSlot.getCodeId()));
    }

    private void loadAd(Activity activity, String codeId) {
        mContainer.removeAllViews();
        // The app id comes from M9gamesAdapter and is an empty string if its init never stored an
        // AdIdParamsKeeper.
        NGABannerProperties properties = new NGABannerProperties( //
                activity, //
                M9gamesAdapter.getAppId(), //
                codeId, //
                mContainer);
        properties.setListener(new NGABannerListener() {
            @Override
            public void onCloseAd() {
                Logger.d("");
                mBannerAdInteractionListener.onAdClosed();
            }

            @Override
            public void onRequestAd() {
                Logger.d("");
            }

            @Override
            public <T extends NGAdController> void onReadyAd(T ad) {
                Logger.d("");

                // The window change is posted to the UI thread, and showAd and onLoaded run
                // straight away without waiting for the post to finish.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.addView(mContainer, mLayoutParams);
                    }
                });
                mController = (NGABannerController) ad;
                mController.showAd();
                mLoadCallback.onLoaded();
            }

            @Override
            public void onErrorAd(int code, String msg) {
                Logger.w("code:" + code + ", msg:" + msg);
                // The SDK's own code and message are passed through rather than a parameter error.
                mLoadCallback.onFailedToLoad(AdError.create(code, msg));
            }

            @Override
            public void onClickAd() {
                Logger.d("");
                mBannerAdInteractionListener.onAdClicked();
            }

            @Override
            public void onShowAd() {
                Logger.d("");
                mBannerAdInteractionListener.onAdShow();
            }
        });
        NGASDKFactory.getNGASDK().loadAd(properties);
    }

    @Override
    public void removeAd() {
        Logger.e("vivo");
        // Exceptions are caught and only printed; for example, removeView throws when the
        // container was never added, as after a preload or before the ad was ready.
        try {
            if (mContainer != null) {
                mContainer.removeAllViews();
                windowManager.removeView(mContainer);
            }
            if (mController != null) {
                mController.closeAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
