/*
 * Drives the first start. It confirms the Application is BgApplication, launches AppActivity, and
 * expects the agreement window with its title and no SDK events yet. Clicking the positive button
 * must then bring channel SDK result 1 and the TTAdSdk init log, with the window gone, after which
 * the main banner loads. The window title and collected events are printed at the end.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.alletia.nga.R;

/** The app's first start: the agreement window, then the channel SDK and the ads. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AppStart start;

    @After
    public void stopServer() {
        start.server.stop();
    }

    @Test
    public void firstStartShowsTheAgreementThenStartsTheChannelSdkAndTheAds() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BgApplication);
        start = new AppStart();

        final Activity main = AppStart.launch().get();
        // appPtr is a static that the launch sets to the activity itself.
        assertSame(main, AppActivity.appPtr);
        String window = AppStart.view(main, R.id.title).getText().toString();
        assertEquals("用户协议和隐私政策", window);
        // Empty events show the channel SDK has reported nothing while the agreement is pending.
        assertTrue(start.events.isEmpty());

        // Agreeing triggers the SDK start that the following wait depends on.
        AppStart.view(main, R.id.btn_positive).performClick();
        AppStart.idleUntil(() -> start.events.contains("result 1")
                && AppStart.logged("TTAdSdk", "init, app id YOUR_CSJ_APP_ID_BINGNIAO"));
        // After agreeing, the window's title view is gone from the activity.
        assertNull(AppStart.view(main, R.id.title));

        start.loadBanner(main);
        AppStart.idleUntil(() -> start.events.contains("ad loaded"));
        System.out.println("App start: agreement window \"" + window + "\", agreed; then " + start.events);
    }
}
