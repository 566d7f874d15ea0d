package com.alteto.adtop.api.video;

import com.alteto.adtop.api.err.AdError;

public interface VideoLoadCallback {

    void onVideoCached();

    void onVideoLoadFail(AdError adError);
}
