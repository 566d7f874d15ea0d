// Stand-in for the channel's login and pay SDK (cn.uc.gamesdk.UCGameSdk), a sign-in and billing
// service that can't be had here. It keeps the registered receiver and answers each call on the
// main thread by calling the receiver's @Subscribe methods: init 1 (2 without a game id), login 4
// with an account string (5 after failNextLogin), pay 8 = unpaid unless a test called
// setPayAnswer(true) (then 7 with a Bundle), exit 15. Login and pay also start its screen
// (LoginActivity, PayActivity) over the calling activity.
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.UUID;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

public class UCGameSdk {
    private static UCGameSdk sdk = new UCGameSdk();

    private SDKEventReceiver receiver;
    private boolean inited;
    private boolean failNextLogin;
    private boolean pays;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    /** For tests: a fresh SDK, not inited, answering unpaid. */
    public static void reset() {
        sdk = new UCGameSdk();
    }

    /** For tests: the next login answers 5. */
    public void failNextLogin() {
        failNextLogin = true;
    }

    /** For tests: true makes pay answer paid (7); the default answer is unpaid (8). */
    public void setPayAnswer(boolean paid) {
        pays = paid;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        this.receiver = receiver;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        Object game = params == null ? null : params.get("gameParams");
        if (!(game instanceof ParamInfo) || ((ParamInfo) game).getGameId() <= 0) {
            inited = false;
            post(2, "no game id");
            return;
        }
        inited = true;
        post(1, null);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        activity.startActivity(new Intent(activity, LoginActivity.class));
        if (failNextLogin) {
            failNextLogin = false;
            post(5, "login failed");
            return;
        }
        post(4, "sid_" + UUID.randomUUID().toString().replace("-", ""));
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        activity.startActivity(new Intent(activity, PayActivity.class));
        if (!pays) {
            post(8, "unpaid");
            return;
        }
        Bundle data = new Bundle();
        data.putString("response", "cp_order_id=" + params.get("cp_order_id") + "&order_amount=" + params.get("order_amount"));
        post(7, data);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(15, "exit");
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!inited) {
            throw new AliNotInitException();
        }
    }

    private void post(final int event, final Object arg) {
        final SDKEventReceiver target = receiver;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                    for (Method m : c.getDeclaredMethods()) {
                        Subscribe s = m.getAnnotation(Subscribe.class);
                        if (s == null || s.event() != event) {
                            continue;
                        }
                        try {
                            m.setAccessible(true);
                            if (m.getParameterTypes().length == 0) {
                                m.invoke(target);
                            } else {
                                m.invoke(target, arg);
                            }
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }
}
