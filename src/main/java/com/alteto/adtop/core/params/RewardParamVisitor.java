/*
 * Maps a local reward code id to its reward id through the AdIdKeeperImpl singleton.
 */
package com.alteto.adtop.core.params;

import com.alteto.adtop.core.AdIdKeeperImpl;

public class RewardParamVisitor implements ParamsVisitor {

    @Override
    public String getCodeId(String localCodeId) {
        return AdIdKeeperImpl.getInstance().getRewardId(localCodeId);
    }

}
