/*
 * Gives each Robolectric test a freshly started SDK. freshProcess names MainActivity under the
 * MAIN_ACTIVITY meta-data key and then calls restartProcess. restartProcess clears the SDK
 * classes' self-typed static fields, resets ActivityMgr and UCGameSdk, runs the application's
 * onCreate again and installs a listener that writes into events. useSettings swaps EUSDK's
 * developInfo so a test can choose its server and app id. createMain brings the main activity to
 * the created state, and idle runs work queued on the main looper.
 */
package com.eu.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.eu.sdk.base.PluginFactory;
import com.eu.sdk.plugin.EUAgreement;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import cn.uc.gamesdk.UCGameSdk;

/**
 * Starts each test as a fresh app process would: the SDK's singletons are cleared and
 * EUApplication.onCreate runs, with MainActivity named as the main activity. The game's listener
 * records every result in {@link #events}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EUApplication.class)
public abstract class EuSdkTestBase {

    public static class MainActivity extends Activity {
    }

    public static class OtherActivity extends Activity {
    }

    protected final List<String> events = new ArrayList<String>();
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The meta-data is filled in before restartProcess, so the onCreate it runs already sees
        // the MAIN_ACTIVITY entry.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("MAIN_ACTIVITY", MainActivity.class.getName());
        restartProcess();
    }

    /** Clears the SDK's singletons and runs the application's start again. Preferences stay. */
    protected void restartProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{EUSDK.class, InitController.class, M9GameSDK.class, EUAgreement.class, PluginFactory.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is the class itself are nulled, such as a held
                // instance. Other statics, like int constants, keep their values.
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // ActivityMgr.INST is not among the classes cleared above, so its state is reset here.
        // release is called and the createCallbacks list is emptied through reflection, because
        // callbacks registered by an earlier start would otherwise remain.
        ActivityMgr.INST.release();
        Field callbacks = ActivityMgr.class.getDeclaredField("createCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(ActivityMgr.INST)).clear();
        UCGameSdk.reset();
        app.onCreate();
        // The listener is set after the singletons were cleared, so it lands on the instance this
        // start uses. Each callback appends a tagged entry: code 0 gives "result 0", and a logout
        // gives "logout".
        EUSDK.getInstance().setSDKListener(new IEUSDKListener() {
            public void onResult(int code, String msg) {
                events.add("result " + code);
            }

            public void onLoginResult(String result) {
                events.add("login " + result);
            }

            public void onLogout() {
                events.add("logout");
            }

            public void onExit() {
                events.add("exit");
            }
        });
    }

    /** Replaces the shipped settings with these key/value pairs. */
    protected static void useSettings(String... keyValues) throws Exception {
        Properties p = new Properties();
        // Arguments are read in key/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            p.setProperty(keyValues[i], keyValues[i + 1]);
        }
        Field f = EUSDK.class.getDeclaredField("developInfo");
        f.setAccessible(true);
        // Only the current instance's developInfo is replaced. A later restartProcess clears that
        // instance, so the settings must be applied again after it.
        f.set(EUSDK.getInstance(), new SDKParams(p));
    }

    /** Creates the main activity, as the system does at the app's start. */
    protected ActivityController<MainActivity> createMain() {
        return Robolectric.buildActivity(MainActivity.class).create();
    }

    protected static void idle() {
        // Runs the tasks already queued on Robolectric's paused main looper, for tests whose work
        // is posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
