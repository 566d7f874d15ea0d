/*
 * Runs the ad formats on M9gamesAdapter, picked by writing its class name into the plugin
 * properties before init, with code ids served by a local server. The served JSON maps slot names
 * to ids per ad type: banner main to 1001, insertion pop to p1, video daily to 2001. Tests load by
 * slot name. Names or ad types missing from that map fail, either at once or after idle().
 */
package com.alteto.adtop;

import android.view.View;
import android.view.ViewGroup;

import com.alteto.adtop.adapter.m9games.InterstitialAdapter;
import com.alteto.adtop.adapter.m9games.M9gamesAdapter;
import com.alteto.adtop.api.AdTopConfig;
import com.alteto.adtop.api.banner.AdTopBanner;
import com.alteto.adtop.api.interstitial.AdTopInterstitialAd;
import com.alteto.adtop.api.reward.AdTopRewardVideoAd;
import com.alteto.adtop.api.splash.AdTopSplashAd;
import com.alteto.adtop.api.video.AdTopFullScreenVideoAd;
import com.alteto.adtop.core.Globals;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** M9gamesAdapter chosen by adtop_plugin.properties, on the NGA stand-in. */
public class M9gamesAdsTest extends AdTopTestBase {

    @Before
    public void startM9games() throws Exception {
        // This must come before initSdk, which reads class_name to pick the adapter; the assertion
        // below checks the pick.
        pluginProperties().setProperty("class_name", M9gamesAdapter.class.getName());
        // The JSON is escaped twice, because the outer object holds each ad map as a string.
        startServer("{\"adAppId\":\"nga_app\",\"adAppKey\":\"k\","
                + "\"bannerAd\":\"{\\\"main\\\":\\\"1001\\\"}\","
                + "\"insertionAd\":\"{\\\"pop\\\":\\\"p1\\\"}\","
                + "\"videoAd\":\"{\\\"daily\\\":\\\"2001\\\"}\"}");
        initSdk(new AdTopConfig());
        idle();
        assertTrue(Globals.getiAdapter() instanceof M9gamesAdapter);
    }

    @Test
    public void bannerAttachesToTheWindowAndLeavesIt() {
        Recorder r = new Recorder();
        AdTopBanner banner = new AdTopBanner(activity);
        banner.loadAd(slot("main"), r, r);
        idle();
        // Unlike CsjAdsTest, show is reported before loaded here.
        assertEquals(Arrays.asList("show", "loaded"), r.events);
        ViewGroup container = (ViewGroup) windowViews().get(windowViews().size() - 1);
        assertTrue(container.isAttachedToWindow());
        View ad = find(container, "广告");
        ad.performClick();

        banner.removeAd();
        idle();
        assertFalse(container.isAttachedToWindow());
        // removeAd empties the container as well as detaching it from the window.
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("show", "loaded", "click", "close"), r.events);
    }

    @Test
    public void aReloadReplacesTheBannerOnTheWindow() {
        assertReloadReplacesTheBanner("main", Arrays.asList("show", "loaded", "close", "show", "loaded", "close"));
    }

    @Test
    public void rewardCompletionVerifiesTheRewardThenCompletes() {
        Recorder r = new Recorder();
        AdTopRewardVideoAd reward = new AdTopRewardVideoAd(activity);
        reward.loadAd(slot("daily"), r, r);
        idle();
        reward.showAd(activity);
        // Completion reports the reward first and complete after it. No close is recorded.
        assertEquals(Arrays.asList("cached", "show", "reward true 1", "complete"), r.events);
    }

    @Test
    public void anAdTypeTheNetworkLacksFailsWithItsAdapterError() {
        Recorder r = new Recorder();
        // Three loads without a callback report nothing. Only the fourth, which has a callback,
        // reports 100002, and it does so without idle().
        new AdTopFullScreenVideoAd(activity).loadAd(slot("daily"), null, r);
        new AdTopInterstitialAd(activity).loadAd(slot("daily"), null, r);
        new AdTopSplashAd(activity).loadAd(slot("daily"), null, r);
        new AdTopSplashAd(activity).loadAd(slot("daily"), r, r);
        assertEquals(Collections.singletonList("fail 100002"), r.events);
    }

    @Test
    public void anInterstitialCodeIdThatIsNoNumberFailsToLoad() {
        Recorder r = new Recorder();
        // InterstitialAdapter is called directly. Neither pop nor the p1 the server maps it to is
        // a number, and the load fails at once with 200002.
        new InterstitialAdapter().loadAd(activity, slot("pop"), r, r);
        assertEquals(Collections.singletonList("fail 200002"), r.events);
    }

    @Test
    public void aCodeIdTheServerDoesNotKnowIsAParamsError() {
        Recorder r = new Recorder();
        // weekly is not in the server's videoAd map, so the load fails with 200002 after idle().
        new AdTopRewardVideoAd(activity).loadAd(slot("weekly"), r, r);
        idle();
        assertEquals(Collections.singletonList("fail 200002"), r.events);
    }
}
