/*
 * Maps a local banner code id to its banner id through the AdIdKeeperImpl singleton.
 */
package com.alteto.adtop.core.params;

import com.alteto.adtop.core.AdIdKeeperImpl;

public class BannerParamVisitor implements ParamsVisitor {

    @Override
    public String getCodeId(String localCodeId) {
        return AdIdKeeperImpl.getInstance().getBannerId(localCodeId);
    }

}
