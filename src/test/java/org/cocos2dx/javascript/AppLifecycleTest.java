package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** BgApplication resumes the game surface when the game comes back to the front. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    public static class LoginActivity extends Activity {
    }

    public static class PayActivity extends Activity {
    }

    public static class OtherActivity extends Activity {
    }

    @Test
    public void gameSurfaceResumesUnderLoginAndPayAndWhenTheGameIsAlone() {
        ActivityController<AppActivity> game = AppStart.launch();
        AppActivity surface = game.get();
        assertEquals(1, surface.getSurfaceResumeCount());

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(2, surface.getSurfaceResumeCount());
        login.pause().stop().destroy();
        Robolectric.buildActivity(PayActivity.class).setup().pause();
        assertEquals(3, surface.getSurfaceResumeCount());

        // Resumed beside another activity, the game leaves its surface alone.
        game.pause();
        ActivityController<OtherActivity> other = Robolectric.buildActivity(OtherActivity.class).setup();
        game.resume();
        assertEquals(3, surface.getSurfaceResumeCount());

        other.pause();
        game.pause().resume();
        assertEquals(4, surface.getSurfaceResumeCount());
    }
}
