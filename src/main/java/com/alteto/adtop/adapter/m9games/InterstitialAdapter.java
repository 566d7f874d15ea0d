/*
 * Interstitial adapter that makes no SDK request. loadAd stores its arguments, checks the callback
 * and the slot, and then only checks that the slot's code id parses as an int before reporting
 * cached. isReady always answers true. showAd reads the code id from the slot stored by loadAd, so
 * loadAd must come first. A code id that fails to parse is reported through the stored load
 * callback; otherwise showAd does nothing further.
 */
package com.alteto.adtop.adapter.m9games;

import android.app.Activity;

import com.alteto.adtop.adapter.IInterstitialAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.api.interstitial.InterstitialAdLoadCallback;
import com.alteto.adtop.api.interstitial.IntertitialAdInteractionListener;
import com.alteto.adtop.core.params.InterstitialParamVisitor;
import com.alteto.adtop.core.utils.Logger;

public class InterstitialAdapter extends InterstitialParamVisitor implements IInterstitialAdapter {

    private InterstitialAdLoadCallback mLoadCallback;
    private IntertitialAdInteractionListener mInteractionListener;
    private AdTopSlot mAdTopSlot;

    @Override
    public void loadAd(Activity activity, AdTopSlot adTopSlot, InterstitialAdLoadCallback loadCallback,
        IntertitialAdInteractionListener interactionListener) {
        // Stored before validation, so showAd later reads this slot even if the checks fail.
        mAdTopSlot = adTopSlot;
        mLoadCallback = loadCallback;
        mInteractionListener = interactionListener;

        if (loadCallback == null) {
            Logger.e("IntertitialAdLoadCallback 不能为null");
            return;
        }

        if (adTopSlot == null) {
            Logger.e("AdSlot 不能为null");
            loadCallback.onInterstitialLoadFail(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            return;
        }

        // A code id that does not parse as an int fails here, as showAd would fail it.
        try {
            Integer.parseInt(getCodeId(adTopSlot.getCodeId()));
        } catch (Exception e) {
            loadCallback.onInterstitialLoadFail(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            return;
        }

        // Otherwise cached is reported at once, without any request.
        loadCallback.onInterstitialCached();
    }

    @Override
    public boolean isReady() {
        // Answers true whatever the load state.
        return true;
    }

    @Override
    public void showAd(Activity activity) {
        // Needs an earlier loadAd; mAdTopSlot is null otherwise.
        String codeId = getCodeId(mAdTopSlot.getCodeId());
        try {
            // The parsed value is discarded and only the exception matters: "12345" passes, while
            // "12a" throws NumberFormatException and is reported as a parameter error.
            Integer.parseInt(codeId);
        } catch (Exception e) {
            mLoadCallback.onInterstitialLoadFail(AdError.create(AdError.ERROR_CODE_PARAMS_ERR));
            e.printStackTrace();
        }

    }
}
