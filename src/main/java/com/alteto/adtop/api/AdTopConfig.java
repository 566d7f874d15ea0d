/*
 * Holds the settings that AdTopSdk.init receives and ThirdSdkInit.init is later given: an
 * id-params keeper plus the CSJ, 4399 and privacy configs. Each is a plain field with a getter and
 * setter and stays null until set; getServerAdParams reads through the keeper only when it is an
 * AdIdKeeperImpl.
 */
package com.alteto.adtop.api;

import com.alteto.adtop.adapter.AdTopCsjConfig;
import com.alteto.adtop.adapter.M4399Config;
import com.alteto.adtop.core.AdIdKeeperImpl;
import com.alteto.adtop.core.AdIdParamsKeeper;
import com.alteto.adtop.core.ServerAdParams;

public class AdTopConfig {
    private AdIdParamsKeeper adIdParamsKeeper;
    private M4399Config m4399Config;

    public AdIdParamsKeeper getAdIdParamsKeeper() {
        return adIdParamsKeeper;
    }

    public void setAdIdParamsKeeper(AdIdParamsKeeper adIdParamsKeeper) {
        this.adIdParamsKeeper = adIdParamsKeeper;
    }

    /**
     * The server parameters of the keeper that ThirdSdkInit hands in; null for any other keeper.
     */
    public ServerAdParams getServerAdParams() {
        // instanceof is false for null, so an unset keeper also yields null here instead of
        // throwing.
        return adIdParamsKeeper instanceof AdIdKeeperImpl
                ? ((AdIdKeeperImpl) adIdParamsKeeper).getServerAdParams() : null;
    }

    private AdTopCsjConfig mCsjConfig;

    public AdTopCsjConfig getCsjConfig() {
        return mCsjConfig;
    }

    public void setCsjConfig(AdTopCsjConfig adTopCsjConfig) {
        this.mCsjConfig = adTopCsjConfig;
    }

    private AdTopPrivacyConfig mPrivacyConfig;

    public AdTopPrivacyConfig getPrivacyConfig() {
        return mPrivacyConfig;
    }

    public void setPrivacyConfig(AdTopPrivacyConfig mPrivacyConfig) {
        this.mPrivacyConfig = mPrivacyConfig;
    }

    public M4399Config getM4399Config() {
        return m4399Config;
    }

    public void setM4399Config(M4399Config m4399Config) {
        this.m4399Config = m4399Config;
    }
}
