/*
 * Checks a start after the agreement was accepted before. The agreement flag is stored first, so
 * the launched activity shows no title view, the channel SDK still reports result 1, and the
 * TTAdSdk init is logged. The main banner then loads.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.eu.sdk.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.alletia.nga.R;

/** A later start, with the agreement stored by the first: no window, straight on. */
@RunWith(RobolectricTestRunner.class)
public class AppRestartTest {
    private AppStart start;

    @After
    public void stopServer() {
        // The channel server listens on a fixed port, so it is stopped after each test.
        start.server.stop();
    }

    @Test
    public void laterStartWithTheAgreementStoredGoesStraightOn() throws Exception {
        // What agreeing on the first start stored.
        PreferenceHelper.setBoolean(RuntimeEnvironment.getApplication(), "eu_plugin_agreement_agreed_agreement", true);
        // Made after the flag is stored and before the launch, so the game listener is in place
        // for the results the start produces.
        start = new AppStart();

        Activity main = AppStart.launch().get();
        // A null title view means no agreement window is in the activity's window.
        assertNull(AppStart.view(main, R.id.title));
        AppStart.idleUntil(() -> start.events.contains("result 1")
                && AppStart.logged("TTAdSdk", "init, app id YOUR_CSJ_APP_ID_BINGNIAO"));

        // Requests code id 901, the id the channel server was given for the main banner.
        start.loadBanner(main);
        AppStart.idleUntil(() -> start.events.contains("ad loaded"));
    }
}
