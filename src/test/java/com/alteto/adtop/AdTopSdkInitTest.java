/*
 * Follows AdTopSdk.init from the agreement answer to the adapter start, varying what is cached in
 * preferences and what the channel server returns. Cached params start CsjAdapter at once, while
 * the server's params arrive only when the main looper idles; they then replace the keeper's
 * params and the cache. Without usable params the adapter runs on the local csj config, and
 * without a csj app id init fails and every ad type reports error 100001.
 */
package com.alteto.adtop;

import com.alteto.adtop.adapter.csj.CsjAdapter;
import com.alteto.adtop.api.AdTopConfig;
import com.alteto.adtop.api.banner.AdTopBanner;
import com.alteto.adtop.api.interstitial.AdTopInterstitialAd;
import com.alteto.adtop.api.reward.AdTopRewardVideoAd;
import com.alteto.adtop.api.splash.AdTopSplashAd;
import com.alteto.adtop.api.video.AdTopFullScreenVideoAd;
import com.alteto.adtop.core.AdIdKeeperImpl;
import com.alteto.adtop.core.Globals;
import com.alteto.adtop.core.ThirdSdkInit;
import com.alteto.adtop.core.utils.PreferenceHelper;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** AdTopSdk.init: the agreement answers, then ThirdSdkInit starts the adapter. */
public class AdTopSdkInitTest extends AdTopTestBase {
    /**
     * A cached entry with an app id and key but no ad code ids.
     */
    private static final String CACHED = "{\"adAppId\":\"cached_app\",\"adAppKey\":\"cached_key\"}";
    /**
     * Server params whose bannerAd value is itself a JSON string, so the keeper parses it a second
     * time to find the code id for main.
     */
    private static final String FRESH = "{\"adAppId\":\"srv_app\",\"adAppKey\":\"srv_key\","
            + "\"bannerAd\":\"{\\\"main\\\":\\\"901\\\"}\"}";

    @Test
    public void cachedParamsStartTheAdapterAndTheServerRefreshesThem() throws Exception {
        // The server is started first so that the fetch made during init reaches it.
        startServer(FRESH);
        PreferenceHelper.setStringValue(app, PreferenceHelper.KEY_PARAMS_JSON, CACHED);

        initSdk(csjConfig("local_app"));
        // Success right after initSdk, before any idling, shows that the cached params alone
        // started the adapter.
        assertEquals(ThirdSdkInit.InitState.INIT_SUCCESS, ThirdSdkInit.INIT_STATE);
        assertTrue(Globals.getiAdapter() instanceof CsjAdapter);
        // CsjAdapter started on the cached app id and key rather than the local ones.
        assertSame(AdIdKeeperImpl.getInstance().getServerAdParams(), CsjAdapter.getServerAdParams());
        assertEquals("cached_app", CsjAdapter.getServerAdParams().getAdAppId());

        // Idling delivers the server reply, which replaces the keeper's params and is written back
        // to the cache exactly as received.
        idle();
        assertEquals("srv_app", AdIdKeeperImpl.getInstance().getAppId());
        assertEquals("901", AdIdKeeperImpl.getInstance().getBannerId("main"));
        assertEquals(FRESH, PreferenceHelper.getStringValue(app, PreferenceHelper.KEY_PARAMS_JSON, ""));
    }

    @Test
    public void withNothingCachedAndTheServerDownCsjStartsOnItsOwnConfig() {
        // No server is started, so the fetch goes to a closed port and fails.
        initSdk(csjConfig("local_app"));
        idle();
        assertEquals(ThirdSdkInit.InitState.INIT_SUCCESS, ThirdSdkInit.INIT_STATE);
        assertTrue(Globals.getiAdapter() instanceof CsjAdapter);
        // A failed fetch sets no params and caches nothing.
        assertNull(AdIdKeeperImpl.getInstance().getServerAdParams());
        assertEquals("", PreferenceHelper.getStringValue(app, PreferenceHelper.KEY_PARAMS_JSON, ""));
    }

    @Test
    public void withoutACsjAppIdInitFailsAndEveryLoadAnswers100001() {
        // An empty csj app id, with nothing cached and no server, leaves init failed.
        initSdk(csjConfig(""));
        idle();
        assertEquals(ThirdSdkInit.InitState.INIT_FAILED, ThirdSdkInit.INIT_STATE);
        assertNull(Globals.getiAdapter());

        // One recorder hears all five loaders; with no adapter, each fails at once with code
        // 100001 and nothing else is recorded.
        Recorder r = new Recorder();
        new AdTopBanner(activity).loadAd(slot("1"), r, r);
        new AdTopSplashAd(activity).loadAd(slot("1"), r, r);
        new AdTopInterstitialAd(activity).loadAd(slot("1"), r, r);
        new AdTopFullScreenVideoAd(activity).loadAd(slot("1"), r, r);
        new AdTopRewardVideoAd(activity).loadAd(slot("1"), r, r);
        assertEquals(Collections.nCopies(5, "fail 100001"), r.events);
    }

    @Test
    public void csjTakesTheServerIdOnlyWithBothIdAndKey() throws Exception {
        // Server params with an app id but no key.
        startServer("{\"adAppId\":\"srv_app\"}");
        initSdk(csjConfig("local_app"));
        idle();
        assertEquals(ThirdSdkInit.InitState.INIT_SUCCESS, ThirdSdkInit.INIT_STATE);
        assertEquals("srv_app", AdIdKeeperImpl.getInstance().getAppId());
        // The keeper takes the partial params, but CsjAdapter holds different ones: it takes the
        // server's only when both id and key are present.
        assertNotSame(AdIdKeeperImpl.getInstance().getServerAdParams(), CsjAdapter.getServerAdParams());
    }

    @Test
    public void anUnreadableCacheWaitsForTheServer() throws Exception {
        startServer(FRESH);
        // A cache that does not parse starts nothing, so init has to wait for the server reply.
        PreferenceHelper.setStringValue(app, PreferenceHelper.KEY_PARAMS_JSON, "not json");
        AdTopConfig config = csjConfig("local_app");
        initSdk(config);
        // Still failed before idling, because nothing has started yet.
        assertEquals(ThirdSdkInit.InitState.INIT_FAILED, ThirdSdkInit.INIT_STATE);
        idle();
        assertEquals(ThirdSdkInit.InitState.INIT_SUCCESS, ThirdSdkInit.INIT_STATE);
        // Init hands the keeper singleton to the config as its params keeper.
        assertSame(AdIdKeeperImpl.getInstance(), config.getAdIdParamsKeeper());
        assertEquals(Arrays.asList("srv_app", "srv_key"), Arrays.asList(
                CsjAdapter.getServerAdParams().getAdAppId(), CsjAdapter.getServerAdParams().getAdAppKey()));
    }
}
