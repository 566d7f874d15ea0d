/*
 * Shared fixture for the app-start tests. Building one starts the channel server with banner
 * parameters for "nga_game" and installs a game listener on EUSDK that turns each callback into a
 * string in events. Tests then launch AppActivity through Robolectric, look up views in its
 * window, and wait with idleUntil. idleUntil advances the main looper and also sleeps, so that
 * callbacks from background threads can arrive. logged searches Robolectric's captured log.
 * loadBanner asks for the banner whose code id matches the parameters.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.alteto.adtop.api.AdTopSlot;
import com.alteto.adtop.api.banner.AdTopBanner;
import com.alteto.adtop.api.banner.BannerLoadCallback;
import com.alteto.adtop.api.err.AdError;
import com.eu.sdk.EUSDK;
import com.eu.sdk.IEUSDKListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.eu.sdk.server.ChannelServer;

/**
 * What the app-start tests share: the game's listener, the channel server with this app's ad
 * parameters, and the system's start of the launcher activity. Each app-start test class runs in
 * a process of its own (see the pom), as the app's SDKs keep their state in statics.
 */
final class AppStart {
    /**
     * A JSON object whose bannerAd value is itself a JSON string mapping "main" to "901", the code
     * id loadBanner uses.
     */
    static final String AD_PARAMS = "{\"bannerAd\":\"{\\\"main\\\":\\\"901\\\"}\"}";

    /**
     * Copy-on-write, so SDK callbacks can add entries on whatever thread they run while the test
     * thread calls contains, with no locking.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();
    final ChannelServer server;

    AppStart() throws Exception {
        // The port is fixed, so the owning test must stop the server before another one can bind
        // it.
        server = ChannelServer.start(ChannelServer.DEFAULT_PORT);
        server.setAdParams("nga_game", AD_PARAMS);
        // Registered in the constructor, which both tests call before launch, so no result from
        // the start is missed.
        EUSDK.getInstance().setSDKListener(new IEUSDKListener() {
            public void onResult(int code, String msg) {
                events.add("result " + code);
            }

            public void onLoginResult(String result) {
                events.add("login");
            }

            public void onLogout() {
                events.add("logout");
            }

            public void onExit() {
                events.add("exit");
            }
        });
    }

    /** The system starting the launcher activity. */
    static ActivityController<AppActivity> launch() {
        // setup() runs the activity through create, start, post-create, resume and visible, as a
        // normal launch would.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Returns null when no view has the id. Assigning a view that is not a TextView throws
     * ClassCastException.
     */
    static TextView view(Activity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void idleUntil(Condition condition) throws InterruptedException {
        // At most 100 rounds. Each round runs main-looper tasks due within 50 ms of simulated
        // time, then sleeps 50 ms of real time for background work. That caps the wait at about 5
        // s.
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checks once more after the loop, so a timeout fails the test instead of passing
        // silently.
        assertTrue(condition.holds());
    }

    static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only an exact message match counts.
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** Loads the game's main banner, as the game does once the SDKs are up. */
    void loadBanner(Activity activity) {
        new AdTopBanner(activity).loadAd(new AdTopSlot.AdSlotBuilder().setCodeId("901").build(),
                new BannerLoadCallback() {
                    public void onLoaded() {
                        events.add("ad loaded");
                    }

                    public void onFailedToLoad(AdError error) {
                        // A failure is recorded with its code, so a timed-out wait for "ad loaded"
                        // still shows the cause in events.
                        events.add("ad failed " + error.code);
                    }
                }, null);
    }

    interface Condition {
        boolean holds();
    }
}
