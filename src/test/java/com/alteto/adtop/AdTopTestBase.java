/*
 * Shared base for the ad SDK tests. resetAdTop puts every static piece of the SDK back to a known
 * state, points the channel SDK's server settings at a closed local port, and gives the channel
 * SDK a fresh Activity as its context. Subclasses then call startServer if they need replies,
 * initSdk, and idle or idleFor to let queued work reach the main looper. Reflection reaches
 * private state: PluginFactory's properties, EUAgreement's static instance and EUSDK's SDKParams.
 * Recorder and windowViews turn callbacks and window contents into plain lists that the tests
 * compare.
 */
package com.alteto.adtop;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alteto.adtop.adapter.AdTopCsjConfig;
import com.alteto.adtop.api.AdTopConfig;
import com.alteto.adtop.api.AdTopSdk;
import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.banner.AdTopBanner;
import com.alteto.adtop.api.banner.BannerAdInteractionListener;
import com.alteto.adtop.api.banner.BannerLoadCallback;
import com.alteto.adtop.api.err.AdError;
import com.alteto.adtop.api.interstitial.InterstitialAdLoadCallback;
import com.alteto.adtop.api.interstitial.IntertitialAdInteractionListener;
import com.alteto.adtop.api.reward.RewardAdInteractionListener;
import com.alteto.adtop.api.reward.RewardVideoLoadCallback;
import com.alteto.adtop.api.splash.SplashAdInteractionListener;
import com.alteto.adtop.api.splash.SplashAdLoadCallback;
import com.alteto.adtop.api.splash.SplashAdLoadResult;
import com.alteto.adtop.api.video.VideoInteractionListener;
import com.alteto.adtop.api.video.VideoLoadCallback;
import com.alteto.adtop.core.AdIdKeeperImpl;
import com.alteto.adtop.core.Globals;
import com.alteto.adtop.core.ThirdSdkInit;
import com.alteto.adtop.core.base.PluginFactory;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.eu.sdk.EUApplication;
import com.eu.sdk.EUSDK;
import com.eu.sdk.SDKParams;
import com.eu.sdk.plugin.EUAgreement;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.eu.sdk.server.ChannelServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test from a clean ad SDK (its state is static), with the channel server's address
 * pointing at a local port: the stand-in server when a test starts it, else a closed port. The
 * channel SDK's Application (its agreement holds the ad SDK back), not the game's, so that no app
 * start inits the ad SDK before the test does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EUApplication.class)
public abstract class AdTopTestBase {
    /**
     * The channel app id that server params are registered under and that is sent as EU_APPID.
     */
    protected static final String APP = "nga_game";
    protected Application app;
    protected Activity activity;
    /**
     * Null until a test starts a server; stopServer checks for that.
     */
    protected ChannelServer server;
    /**
     * A port that was free when found and then closed, so requests to it are refused while no
     * server runs.
     */
    private int port;

    @Before
    public void resetAdTop() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fully set-up Activity gives the banners a window manager to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These statics survive between tests in one JVM, so each is reset: no adapter, init not
        // done, no server params and no plug-in properties.
        Globals.setiAdapter(null);
        ThirdSdkInit.INIT_STATE = ThirdSdkInit.InitState.INIT_FAILED;
        AdIdKeeperImpl.getInstance().setServerAdParams(null);
        pluginProperties().clear();
        // The TTAdSdk answer and cache delays go to zero and no-fill is off, so loads answer
        // promptly unless a test changes these.
        TTAdSdk.setAnswerDelayMillis(0);
        TTAdSdk.setCacheDelayMillis(0);
        TTAdSdk.setNoFill(false);
        // Clears every static EUAgreement-typed field, dropping the instance a previous test left
        // behind.
        setStatic(EUAgreement.class, EUAgreement.class, null);
        // The ad parameter fetch runs at once; its result still arrives through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Binding port 0 and closing the socket at once yields a free port with nothing listening
        // on it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Until startServer runs, the channel SDK's requests go to this closed port and fail.
        pointChannelServer(port);
        EUSDK.getInstance().setContext(activity);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the channel server stand-in with these ad parameters for the app. */
    protected void startServer(String adParamsJson) throws Exception {
        // Port 0 picks a free port, and pointChannelServer must run again because the settings
        // still name the closed port.
        server = ChannelServer.start(0);
        server.setAdParams(APP, adParamsJson);
        pointChannelServer(server.getPort());
    }

    /** AdTopSdk.init as the app calls it, then the agreement answers. */
    protected void initSdk(AdTopConfig config) {
        AdTopSdk.init(app, config);
        // INIT_FAILED right after init proves that the ad SDK started nothing before the agreement
        // answered.
        assertEquals("started before the agreement answered", ThirdSdkInit.InitState.INIT_FAILED,
                ThirdSdkInit.INIT_STATE);
        // The empty lambda ignores the dialog's result; the answer itself is what lets init go on.
        EUAgreement.getInstance().showDialog(agreed -> { });
    }

    protected static AdTopConfig csjConfig(String appId) {
        // An empty app id makes init fail, as AdTopSdkInitTest shows.
        AdTopConfig config = new AdTopConfig();
        AdTopCsjConfig csj = new AdTopCsjConfig();
        csj.setAppId(appId);
        csj.setAppName("game");
        config.setCsjConfig(csj);
        return config;
    }

    protected static AdTopSlot slot(String codeId) {
        // A slot with only a code id, everything else left at the builder's defaults.
        return new AdTopSlot.AdSlotBuilder().setCodeId(codeId).build();
    }

    protected static Properties pluginProperties() throws Exception {
        // Returns the factory's own Properties object, not a copy, so clearing it or setting keys
        // changes what the factory reads.
        Field f = PluginFactory.class.getDeclaredField("properties");
        f.setAccessible(true);
        return (Properties) f.get(PluginFactory.getInstance());
    }

    protected static void idle() {
        // Runs the tasks already due on the paused main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected List<View> windowViews() {
        // The views the shadow window manager holds for the activity's window.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        return wm.getViews();
    }

    /**
     * Loads a banner twice, then removes it: the reload takes the first banner off the window and
     * the removal the second; the listener hears events.
     */
    protected void assertReloadReplacesTheBanner(String codeId, List<String> events) {
        Recorder r = new Recorder();
        AdTopBanner banner = new AdTopBanner(activity);
        banner.loadAd(slot(codeId), r, r);
        idle();
        // The banner just attached is the last view in the window list.
        View first = windowViews().get(windowViews().size() - 1);
        banner.loadAd(slot(codeId), r, r);
        idle();
        View second = windowViews().get(windowViews().size() - 1);
        // The first banner is off the window once the second is on, so a reload never leaves two
        // on screen.
        assertFalse(first.isAttachedToWindow());
        assertTrue(second.isAttachedToWindow());
        // removeAd detaches the banner only after the looper runs, hence the idle before the
        // check.
        banner.removeAd();
        idle();
        assertFalse(second.isAttachedToWindow());
        assertEquals(events, r.events);
    }

    /** The TextView under root that shows word, or null. */
    protected static TextView find(View root, String word) {
        // contentEquals lets the TextView's CharSequence text match the word directly.
        if (root instanceof TextView && word.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Depth-first over children in index order, returning the first match found.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void pointChannelServer(int serverPort) throws Exception {
        // Writes a new SDKParams built from these settings into every SDKParams-typed field of the
        // EUSDK singleton, so the channel SDK's next request goes to this port.
        Properties p = new Properties();
        p.setProperty("EU_SERVER_URL", "http://127.0.0.1:" + serverPort);
        p.setProperty("EU_APPID", APP);
        for (Field f : EUSDK.class.getDeclaredFields()) {
            if (f.getType() == SDKParams.class) {
                f.setAccessible(true);
                f.set(EUSDK.getInstance(), new SDKParams(p));
            }
        }
    }

    /**
     * Sets every field of owner whose declared type is exactly type; an instance field of that
     * type would make the set call with a null target throw.
     */
    private static void setStatic(Class<?> owner, Class<?> type, Object value) throws Exception {
        for (Field f : owner.getDeclaredFields()) {
            if (f.getType() == type) {
                f.setAccessible(true);
                f.set(null, value);
            }
        }
    }

    /** Every callback and listener the game hands in, writing down what it hears. */
    protected static class Recorder implements BannerLoadCallback, BannerAdInteractionListener,
            SplashAdLoadCallback, SplashAdInteractionListener, InterstitialAdLoadCallback,
            IntertitialAdInteractionListener, VideoLoadCallback, VideoInteractionListener,
            RewardVideoLoadCallback, RewardAdInteractionListener {
        /**
         * Events from every ad type share one list in arrival order, so a test compares the whole
         * sequence at once.
         */
        public final List<String> events = new ArrayList<>();
        /**
         * The last error heard, kept alongside its event entry.
         */
        public AdError error;
        public SplashAdLoadResult splash;

        /**
         * Every failure callback funnels here, so a failure is recorded as "fail" plus the numeric
         * code, e.g. "fail 100001".
         */
        private void fail(AdError e) {
            error = e;
            events.add("fail " + e.code);
        }

        /**
         * Load callbacks map to shared words: "loaded" for banner and splash, "cached" for
         * interstitial, full-screen video and reward.
         */
        @Override public void onLoaded() { events.add("loaded"); }
        @Override public void onFailedToLoad(AdError e) { fail(e); }
        @Override public void onAdShow() { events.add("show"); }
        @Override public void onAdClicked() { events.add("click"); }
        @Override public void onAdClosed() { events.add("close"); }
        /**
         * The splash result is kept so a test can show or inspect it later.
         */
        @Override public void onSplashAdLoadSuccess(SplashAdLoadResult r) { splash = r; events.add("loaded"); }
        @Override public void onSplashAdLoadFail(AdError e) { fail(e); }
        /**
         * The splash overloads with a view and a type record the same "click" and "show" words as
         * the banner callbacks.
         */
        @Override public void onAdClicked(View view, int type) { events.add("click"); }
        @Override public void onAdShow(View view, int type) { events.add("show"); }
        @Override public void onAdSkip() { events.add("skip"); }
        @Override public void onAdTimeOver() { events.add("timeover"); }
        @Override public void onInterstitialCached() { events.add("cached"); }
        @Override public void onInterstitialLoadFail(AdError e) { fail(e); }
        @Override public void onVideoCached() { events.add("cached"); }
        @Override public void onVideoLoadFail(AdError e) { fail(e); }
        @Override public void onRewardVideoCached() { events.add("cached"); }
        @Override public void onRewardVideoLoadFail(AdError e) { fail(e); }
        @Override public void onAdVideoBarClick() { events.add("click"); }
        /**
         * onAdClose and onAdClosed both record "close", so tests need not care which interface
         * fired.
         */
        @Override public void onAdClose() { events.add("close"); }
        @Override public void onVideoComplete() { events.add("complete"); }
        @Override public void onSkippedVideo() { events.add("skipped"); }
        @Override public void onVideoError() { events.add("error"); }
        @Override public void onRewardVerify(boolean verify, int amount, String name, int code, String msg) {
            // Only the verify flag and the amount are recorded, e.g. "reward true 5".
            events.add("reward " + verify + " " + amount);
        }
    }
}
