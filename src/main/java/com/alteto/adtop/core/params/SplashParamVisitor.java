/*
 * Maps a local splash code id to its splash id through the AdIdKeeperImpl singleton.
 */
package com.alteto.adtop.core.params;

import com.alteto.adtop.core.AdIdKeeperImpl;

public class SplashParamVisitor implements ParamsVisitor {

    @Override
    public String getCodeId(String localCodeId) {
        return AdIdKeeperImpl.getInstance().getSplashId(localCodeId);
    }

}
