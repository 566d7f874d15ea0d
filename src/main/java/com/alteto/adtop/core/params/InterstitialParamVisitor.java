/*
 * Maps a local interstitial code id to its interstitial id through the AdIdKeeperImpl singleton.
 */
package com.alteto.adtop.core.params;

import com.alteto.adtop.core.AdIdKeeperImpl;

public class InterstitialParamVisitor implements ParamsVisitor {

    @Override
    public String getCodeId(String localCodeId) {
        return AdIdKeeperImpl.getInstance().getInterstitialId(localCodeId);
    }

}
