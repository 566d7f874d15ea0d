/*
 * Splash adapter that checks its inputs but requests no ad. It returns silently for a null
 * callback or a preload slot, and reports a parameter error for a null activity, a null slot or an
 * empty code id. When every check passes, it returns without calling the callback.
 * M9gamesAdapter's getSplashAdapter returns null, so this class is not reached through that
 * getter.
 */
package com.alteto.adtop.adapter.m9games;

import android.app.Activity;
import android.text.TextUtils;

import com.alteto.adtop.adapter.ISplashAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.api.splash.SplashAdInteractionListener;
import com.alteto.adtop.api.splash.SplashAdLoadCallback;
import com.alteto.adtop.core.params.SplashParamVisitor;
import com.alteto.adtop.core.utils.Logger;

public class SplashAdapter extends SplashParamVisitor implements ISplashAdapter {
    @Override
    public void loadAd(Activity activity, AdTopSlot adTopSlot, SplashAdLoadCallback loadCallback,
        SplashAdInteractionListener interactionListener) {
        if (loadCallback == null) {
            Logger.e("xiaomi splash loadCallback 不能为 null");
            return;
        }

        if (activity == null) {
            loadCallback.onSplashAdLoadFail(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            Logger.e("xiaomi splash Activity 不能为 null");
            return;
        }

        if (adTopSlot == null) {
            loadCallback.onSplashAdLoadFail(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            Logger.e("xiaomi splash adTopSlot 不能为 null");
            return;
        }

        // The preload check comes before the code-id check, so a preload slot with an empty code
        // id gets no failure report.
        if (adTopSlot.isPreLoad()) {
            return;
        }

        // The code id is passed through the visitor's getCodeId before the emptiness test.
        if (TextUtils.isEmpty(getCodeId(adTopSlot.getCodeId()))) {
            loadCallback.onSplashAdLoadFail(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            return;
        }
    }
}
