/*
 * Tests PluginFactory and ActivityMgr on a freshly started SDK. The factory reports and builds the
 * pay, download and agreement plug-ins, making a new object on each call and null for an unknown
 * type. ActivityMgr follows lifecycle events to keep the latest live activity, and the SDK gets
 * its context only from the main activity.
 */
package com.eu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eu.sdk.base.PluginFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The plug-in factory and the activity tracking that the jobs rest on.
 */
public class RulesTest extends EuSdkTestBase {

    @Test
    public void pluginFactoryBuildsListedPluginsWithTheCurrentActivity() throws Exception {
        Activity main = createMain().get();
        PluginFactory factory = PluginFactory.getInstance();
        assertTrue(factory.isSupportPlugin(PluginFactory.PLUGIN_TYPE_AGREEMENT));
        assertTrue(factory.initPlugin(PluginFactory.PLUGIN_TYPE_PAY) instanceof M9GamePay);
        assertTrue(factory.initPlugin(PluginFactory.PLUGIN_TYPE_DOWNLOAD) instanceof SmartDownload);
        assertTrue(factory.initPlugin(PluginFactory.PLUGIN_TYPE_AGREEMENT) instanceof AgreementImpl);
        // A new instance each time.
        assertFalse(factory.initPlugin(PluginFactory.PLUGIN_TYPE_PAY) == factory.initPlugin(PluginFactory.PLUGIN_TYPE_PAY));
        // Type 5 is not a listed plug-in type: support is false and initPlugin gives null rather
        // than throwing.
        assertFalse(factory.isSupportPlugin(5));
        assertNull(factory.initPlugin(5));
        assertSame(main, EUSDK.getInstance().getContext());
    }

    @Test
    public void activityMgrKeepsTheLatestLiveActivityAndOnlyTheMainOneStartsTheSdk() {
        ActivityController<OtherActivity> other = Robolectric.buildActivity(OtherActivity.class).setup();
        assertSame(other.get(), ActivityMgr.INST.getLastActivity());
        // OtherActivity is not the MAIN_ACTIVITY entry, so setting it up leaves the SDK without a
        // context.
        assertNull(EUSDK.getInstance().getContext());
        assertFalse(ActivityMgr.INST.isMainAct(other.get()));
        assertFalse(ActivityMgr.INST.isMainAct(null));

        ActivityController<MainActivity> main = createMain().start().resume();
        assertTrue(ActivityMgr.INST.isMainAct(main.get()));
        assertSame(main.get(), EUSDK.getInstance().getContext());
        assertSame(main.get(), ActivityMgr.INST.getLastActivity());

        other.pause().resume();
        // Resuming again makes it the latest activity even though main was resumed after it first.
        assertSame(other.get(), ActivityMgr.INST.getLastActivity());
        other.pause().stop().destroy();
        // Destroying the later activity falls back to main, which is still live.
        assertSame(main.get(), ActivityMgr.INST.getLastActivity());

        // Starting again unregisters from the earlier application: no activity is tracked twice.
        ActivityMgr.INST.init(app, null);
        ActivityMgr.INST.init(app, null);
        // After two inits, the tracker still sees main being destroyed and has no activity left.
        // The SDK's context keeps the destroyed main activity, because nothing here clears it.
        main.pause().stop().destroy();
        assertNull(ActivityMgr.INST.getLastActivity());
        assertEquals(main.get(), EUSDK.getInstance().getContext());
    }
}
