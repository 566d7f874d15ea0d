/*
 * Counts how often the game's surface is resumed (getSurfaceResumeCount) while Robolectric drives
 * activity lifecycles. It covers the SDK's login and pay screens opened over the game, and a plain
 * activity beside it. Each expected count holds only for the exact order of setup, pause and
 * resume calls, so the sequence itself is the specification.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eu.sdk.EUUserAdapter;
import com.eu.sdk.IPay;
import com.eu.sdk.PayParams;
import com.eu.sdk.base.PluginFactory;
import com.eu.sdk.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.uc.gamesdk.LoginActivity;
import cn.uc.gamesdk.PayActivity;

/** BgApplication resumes the game surface when the game comes back to the front. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    /**
     * A plain activity with no SDK role, used to resume the game beside it.
     */
    public static class OtherActivity extends Activity {
    }

    @Test
    public void gameSurfaceResumesUnderLoginAndPayAndWhenTheGameIsAlone() {
        // Recorded as agreed before launch, so AppStart.launch runs with the plug-in agreement
        // already accepted.
        PreferenceHelper.setBoolean(RuntimeEnvironment.getApplication(), "eu_plugin_agreement_agreed_agreement", true);
        ActivityController<AppActivity> game = AppStart.launch();
        AppActivity surface = game.get();
        // Launching counts as the first resume.
        assertEquals(1, surface.getSurfaceResumeCount());

        // The login and pay SDK's screens, started over the game through the plug-ins.
        ((EUUserAdapter) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_USER)).login();
        // Runs work queued on the main looper, so the activity start from login is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(surface).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Starting LoginActivity over the game brings the count to 2.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started).setup();
        assertEquals(2, surface.getSurfaceResumeCount());
        // Login is fully torn down before pay starts, so it is no longer a live activity.
        login.pause().stop().destroy();
        ((IPay) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_PAY)).pay(new PayParams());
        started = shadowOf(surface).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        // The pay screen's start is read without idling the looper, and setting it up brings the
        // count to 3.
        Robolectric.buildActivity(PayActivity.class, started).setup().pause();
        assertEquals(3, surface.getSurfaceResumeCount());

        // Resumed beside another activity, the game leaves its surface alone.
        game.pause();
        ActivityController<OtherActivity> other = Robolectric.buildActivity(OtherActivity.class).setup();
        game.resume();
        assertEquals(3, surface.getSurfaceResumeCount());

        other.pause();
        // With OtherActivity paused, this resume returns the game alone to the front, and the
        // count rises to 4.
        game.pause().resume();
        assertEquals(4, surface.getSurfaceResumeCount());
    }
}
