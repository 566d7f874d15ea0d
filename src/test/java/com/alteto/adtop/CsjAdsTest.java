/*
 * Drives every ad format through its public AdTop* class after a @Before that initializes the SDK
 * with csjConfig("local_app") and waits for ThirdSdkInit to report success. Each test passes one
 * Recorder as both callback and listener, idles the main looper so queued loads can answer, then
 * compares the ordered event strings the Recorder collected. TTAdSdk switches (cache delay, no
 * fill, answer delay) are set inside a test to shape how the network answers. content() and
 * windowViews() give the two places where ad views end up.
 */
package com.alteto.adtop;

import android.view.View;
import android.view.ViewGroup;

import com.alteto.adtop.adapter.IInterstitialAdapter;
import com.alteto.adtop.adapter.IRewardVideoAdapter;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.banner.AdTopBanner;
import com.alteto.adtop.api.interstitial.AdTopInterstitialAd;
import com.alteto.adtop.api.reward.AdTopRewardVideoAd;
import com.alteto.adtop.api.splash.AdTopSplashAd;
import com.alteto.adtop.api.video.AdTopFullScreenVideoAd;
import com.alteto.adtop.core.Globals;
import com.alteto.adtop.core.ThirdSdkInit;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each ad type through its AdTop* class, on CsjAdapter and the CSJ stand-in. */
public class CsjAdsTest extends AdTopTestBase {

    @Before
    public void startCsj() {
        // initSdk only queues the init. idle() lets it run before INIT_STATE is read, so every
        // test starts with the adapter ready.
        initSdk(csjConfig("local_app"));
        idle();
        assertEquals(ThirdSdkInit.InitState.INIT_SUCCESS, ThirdSdkInit.INIT_STATE);
    }

    /**
     * This is the activity's root content frame. The splash test adds views here itself, because
     * the splash ad hands its view back instead of attaching it.
     */
    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void bannerGoesOnTheWindowAndRemoveAdTakesItOff() {
        Recorder r = new Recorder();
        AdTopBanner banner = new AdTopBanner(activity);
        // A banner with BANNER_LOCATION_TOP is attached by the SDK itself, so loaded and show
        // arrive without the test adding any view.
        banner.loadAd(new AdTopSlot.AdSlotBuilder().setCodeId("b1")
                .setBannerLocation(AdTopSlot.BANNER_LOCATION_TOP).build(), r, r);
        idle();
        assertEquals(Arrays.asList("loaded", "show"), r.events);
        // The banner is the last view added to the window manager. A click on its child labelled
        // 广告 is recorded as click.
        View adView = windowViews().get(windowViews().size() - 1);
        assertTrue(adView.isAttachedToWindow());
        find(adView, "广告").performClick();

        // removeAd detaches the view and reports close after the earlier click, which gives the
        // four-event order asserted below.
        banner.removeAd();
        idle();
        assertFalse(adView.isAttachedToWindow());
        assertEquals(Arrays.asList("loaded", "show", "click", "close"), r.events);
    }

    @Test
    public void aReloadReplacesTheBannerOnTheWindow() {
        // In the expected order the reload's loaded comes before a close, and only then a second
        // show. The final close ends the list.
        assertReloadReplacesTheBanner("b1", Arrays.asList("loaded", "show", "loaded", "close", "show", "close"));
    }

    @Test
    public void splashHandsOverItsViewAndForwardsItsEvents() {
        Recorder r = new Recorder();
        new AdTopSplashAd(activity).loadAd(slot("s1"), r, r);
        idle();
        // After loadAd, r.splash holds the ad. Its view shows only once the test adds it to the
        // layout.
        View view = r.splash.getSplashView();
        content().addView(view);
        idle();
        find(view, "广告").performClick();
        find(view, "跳过").performClick();
        // idleFor(5000) runs the splash countdown out. After a skip no timeover follows, so the
        // list ends with skip.
        idleFor(5000);
        assertEquals(Arrays.asList("loaded", "show", "click", "skip"), r.events);

        // With no click at all, the same 5000 ms end in timeover instead of skip.
        Recorder unskipped = new Recorder();
        new AdTopSplashAd(activity).loadAd(slot("s1"), unskipped, unskipped);
        idle();
        content().addView(unskipped.splash.getSplashView());
        idleFor(5000);
        assertEquals(Arrays.asList("loaded", "show", "timeover"), unskipped.events);
    }

    @Test
    public void interstitialAndFullScreenVideoLoadShowAndReport() {
        Recorder r = new Recorder();
        AdTopInterstitialAd interstitial = new AdTopInterstitialAd(activity);
        interstitial.loadAd(slot("i1"), r, r);
        // isReady stays false until idle() lets the asynchronous load deliver cached.
        assertFalse(interstitial.isReady());
        idle();
        assertTrue(interstitial.isReady());
        // showAd plays the whole ad before it returns: show, complete and close are recorded, and
        // readiness is used up.
        interstitial.showAd(activity);
        assertFalse(interstitial.isReady());
        assertEquals(Arrays.asList("cached", "show", "complete", "close"), r.events);

        Recorder v = new Recorder();
        AdTopFullScreenVideoAd video = new AdTopFullScreenVideoAd(activity);
        video.loadAd(slot("v1"), v, v);
        idle();
        assertTrue(video.isReady());
        video.showAd(activity);
        assertFalse(video.isReady());
        assertEquals(Arrays.asList("cached", "show", "complete", "close"), v.events);
    }

    @Test
    public void aReloadedVideoIsNotReadyBeforeItIsCached() {
        Recorder r = new Recorder();
        // The adapters are taken straight from Globals, bypassing the AdTop* wrappers, so their
        // own isReady is read.
        IInterstitialAdapter interstitial = Globals.getiAdapter().getInterstitialAdapter();
        IRewardVideoAdapter reward = Globals.getiAdapter().getRewardAdapter();
        interstitial.loadAd(activity, slot("i1"), r, r);
        reward.loadAd(activity, slot("r1"), r, r);
        idle();
        // From here on caching takes 1000 ms. At 500 ms both reloads must report not ready, even
        // though the first loads had cached. By 1500 ms both are ready.
        TTAdSdk.setCacheDelayMillis(1000);
        interstitial.loadAd(activity, slot("i1"), r, r);
        reward.loadAd(activity, slot("r1"), r, r);
        idleFor(500);
        assertEquals(Arrays.asList(false, false), Arrays.asList(interstitial.isReady(), reward.isReady()));
        idleFor(1000);
        assertEquals(Arrays.asList(true, true), Arrays.asList(interstitial.isReady(), reward.isReady()));
    }

    @Test
    public void rewardVideoVerifiesTheRewardBeforeClosing() {
        Recorder r = new Recorder();
        AdTopRewardVideoAd reward = new AdTopRewardVideoAd(activity);
        reward.loadAd(slot("r1"), r, r);
        idle();
        assertTrue(reward.isReady());
        reward.showAd(activity);
        // The reward check, recorded as "reward true 1", falls between complete and close.
        assertEquals(Arrays.asList("cached", "show", "complete", "reward true 1", "close"), r.events);
    }

    @Test
    public void aNullSlotIsAParamsError() {
        Recorder r = new Recorder();
        // A null slot is rejected at once, without idle(), once per ad type. r.error keeps the
        // last error.
        new AdTopBanner(activity).loadAd(null, r, r);
        new AdTopSplashAd(activity).loadAd(null, r, r);
        assertEquals(Collections.nCopies(2, "fail 200002"), r.events);
        assertEquals("参数有误", r.error.getMsg());
    }

    @Test
    public void aMissingCallbackOrListenerLoadsNothing() {
        Recorder r = new Recorder();
        AdTopRewardVideoAd reward = new AdTopRewardVideoAd(activity);
        // Each call lacks either the listener or the callback. None of them reports anything, not
        // even a failure.
        reward.loadAd(slot("r1"), r, null);
        AdTopFullScreenVideoAd video = new AdTopFullScreenVideoAd(activity);
        video.loadAd(slot("v1"), null, r);
        new AdTopSplashAd(activity).loadAd(slot("s1"), null, r);
        idle();
        assertFalse(reward.isReady());
        assertFalse(video.isReady());
        assertEquals(Collections.emptyList(), r.events);
    }

    @Test
    public void theNetworksErrorAndTimeoutReachTheGame() {
        Recorder banner = new Recorder();
        // An empty code id fails with 100001, while a null code id fails with 2, so the two cases
        // are reported apart.
        new AdTopBanner(activity).loadAd(slot(""), banner, banner);
        Recorder video = new Recorder();
        new AdTopFullScreenVideoAd(activity).loadAd(slot(null), video, video);
        idle();
        assertEquals(Collections.singletonList("fail 100001"), banner.events);
        assertEquals(Collections.singletonList("fail 2"), video.events);

        // With no fill, even a valid code id gets the same 100001 as the empty one.
        TTAdSdk.setNoFill(true);
        Recorder noFill = new Recorder();
        new AdTopBanner(activity).loadAd(slot("b1"), noFill, noFill);
        idle();
        assertEquals(Collections.singletonList("fail 100001"), noFill.events);

        // Answers now take 5000 ms. Nothing has arrived at 3999 ms. By 5999 ms the only event is
        // fail 200001 with 请求广告超时, not an ad from the late answer.
        TTAdSdk.setAnswerDelayMillis(5000);
        Recorder splash = new Recorder();
        new AdTopSplashAd(activity).loadAd(slot("s1"), splash, splash);
        idleFor(3999);
        assertEquals(Collections.emptyList(), splash.events);
        idleFor(2000);
        assertEquals(Collections.singletonList("fail 200001"), splash.events);
        assertEquals("请求广告超时", splash.error.getMsg());
    }
}
