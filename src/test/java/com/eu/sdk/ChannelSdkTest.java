/*
 * Each test starts from a main activity created with the agreement flag preset. Results reach the
 * shared events list as strings: result N, login sid_ followed by an id, or exit.
 * UCGameSdk.defaultSdk() switches a failed login or a paid answer on. The connectivity shadow can
 * take the network away.
 */
package com.eu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.eu.sdk.base.PluginFactory;
import com.eu.sdk.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;

import cn.uc.gamesdk.UCGameSdk;

/**
 * Channel init, login, pay and exit through the user and pay plug-ins, with the agreement
 * already given, so the main activity's start hands the channel SDK over for init.
 */
public class ChannelSdkTest extends EuSdkTestBase {

    private EUUserAdapter user;

    @Before
    public void agreedAndMainCreated() {
        // The flag is set before createMain, so the agreement window is skipped and the channel
        // init starts at once.
        PreferenceHelper.setBoolean(app, "eu_plugin_agreement_agreed_agreement", true);
        createMain();
        // The game's bridge gets its user plug-in from the factory.
        user = (EUUserAdapter) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_USER);
    }

    /**
     * Tests check only the newest event where init results from setup may come before it.
     */
    private String lastEvent() {
        return events.get(events.size() - 1);
    }

    /**
     * The same order is placed each time. Its result is in events once idle() returns.
     */
    private void pay() {
        PayParams order = new PayParams();
        order.setProductName("60 gems");
        order.setPrice(6);
        order.setOrderID("order-1");
        order.setPayNotifyUrl("http://127.0.0.1/notify");
        ((IPay) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_PAY)).pay(order);
        idle();
    }

    @Test
    public void loginBeforeInitQueuesInitsThenLogsIn() {
        // Nothing is reported until idle(). The login waits for init, so result 1 comes first and
        // the login second.
        assertTrue(events.isEmpty());
        user.login();
        idle();
        assertEquals(2, events.size());
        assertEquals("result 1", events.get(0));
        assertTrue(events.get(1).startsWith("login sid_"));
    }

    @Test
    public void failedLoginAndNoNetworkAreReportedAndLoginCanBeTriedAgain() {
        idle();
        // failNextLogin fails just one login, reported as result 5. Later logins are still
        // accepted.
        UCGameSdk.defaultSdk().failNextLogin();
        user.login();
        idle();
        assertEquals("result 5", lastEvent());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network the login reports result 0. Restoring the saved NetworkInfo lets
        // the next login succeed.
        shadowOf(cm).setActiveNetworkInfo(null);
        user.login();
        idle();
        assertEquals("result 0", lastEvent());

        shadowOf(cm).setActiveNetworkInfo(connected);
        user.login();
        idle();
        assertTrue(lastEvent().startsWith("login sid_"));
    }

    @Test
    public void payNeedsLoginAndAnswersUnpaidUnlessTheSdkPays() {
        idle();
        // Before login, pay answers result 11. After login it still answers 11 until
        // setPayAnswer(true), when it answers 10.
        pay();
        assertEquals("result 11", lastEvent());
        user.login();
        idle();
        events.clear();
        pay();
        assertEquals("[result 11]", events.toString());
        UCGameSdk.defaultSdk().setPayAnswer(true);
        pay();
        assertEquals("[result 11, result 10]", events.toString());
    }

    @Test
    public void exitReachesTheGame() {
        idle();
        user.exit();
        idle();
        assertEquals("exit", lastEvent());
    }

    @Test
    public void initWithoutGameIdFailsAQueuedLoginAndALaterLoginInitsAgain() throws Exception {
        // The init that the main activity started (with the settings' game id) answers first.
        idle();
        // With no game id in the settings, the new init fails with result 2, and the login queued
        // behind it fails with result 5.
        useSettings();
        events.clear();
        M9GameSDK.getInstance().init();
        user.login();
        idle();
        assertEquals("[result 2, result 5]", events.toString());

        // With UCGameId set, the next login starts a fresh init (result 1) before logging in.
        useSettings("UCGameId", "1000001");
        events.clear();
        user.login();
        idle();
        assertEquals("result 1", events.get(0));
        assertTrue(events.get(1).startsWith("login sid_"));
    }

    @Test
    public void initDuringInitIsIgnoredAndInitAfterLoginKeepsTheLogin() {
        M9GameSDK.getInstance().init();
        // A second init while the first is running adds nothing: only one result 1 is recorded.
        M9GameSDK.getInstance().init();
        idle();
        assertEquals("[result 1]", events.toString());

        user.login();
        idle();
        // The main activity recreated: InitController inits again.
        createMain();
        idle();
        events.clear();
        UCGameSdk.defaultSdk().setPayAnswer(true);
        pay();
        // The init rerun by the recreated activity keeps the login, so pay answers 10 rather than
        // 11.
        assertEquals("[result 10]", events.toString());
    }

    @Test
    public void initAndExitThatTheSdkRefusesAreReported() throws Exception {
        idle();
        // A new process: no main activity yet.
        restartProcess();
        events.clear();
        M9GameSDK.getInstance().exit();
        M9GameSDK.getInstance().init();
        idle();
        assertEquals("[exit, result 2]", events.toString());
    }
}
