package com.alteto.adtop.api.banner;

import com.alteto.adtop.api.err.AdError;

/**
 * Handed in by the game. The banner itself is put on the activity's window by the adapter.
 */
public interface BannerLoadCallback {

    void onLoaded();

    void onFailedToLoad(AdError adError);
}
