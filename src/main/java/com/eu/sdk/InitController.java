/*
 * Starts channel SDK init only after the main activity exists and a channel SDK has been
 * registered through setEusdkReady. initOnApplicationCreate listens for activity creation. When
 * the main activity is created, it is stored as the context, init is requested, and the agreement
 * dialog is shown. Agreeing creates the user plug-in, which leads to setEusdkReady, and that
 * stores the SDK and requests init again. From then on, each new main activity creation runs init
 * once more.
 */
package com.eu.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.eu.sdk.base.PluginFactory;
import com.eu.sdk.plugin.EUAgreement;
import com.eu.sdk.utils.dev.Observers;

public class InitController {
    private static InitController mInstance;
    private boolean isEusdkReady = false;
    private boolean isMainActivityReady = false;
    private Activity mMainActivity;
    private InitController.ISdk mSdk;

    private InitController() {
    }

    public static InitController getInstance() {
        if (mInstance == null) {
            mInstance = new InitController();
        }
        return mInstance;
    }

    /** ****** 取MainActivity ****** */
    private void onLifecycleCallbackActivityCreated(Activity activity, Bundle savedInstanceState) {
        // This runs on every main-activity creation, including recreation, and replaces the stored
        // activity each time.
        if (ActivityMgr.INST.isMainAct(activity)) {
            isMainActivityReady = true;
            mMainActivity = activity;
            EUSDK.getInstance().setContext(activity);
            requestInitSdk();
            startPlugins(activity);
        }
    }

    /**
     * Shows the agreement over the main activity. Once it is agreed, the user plug-in is created,
     * and creating it hands the channel SDK to setEusdkReady, which starts its init.
     */
    private void startPlugins(final Activity activity) {
        Observers.onDoInitStart(activity);
        EUAgreement.getInstance().init();
        EUAgreement.getInstance().showDialog(new IAgreement.Callback() {
            @Override
            public void onResult(boolean succeed) {
                if (succeed) {
                    PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_USER);
                }
                Observers.onDoInitEnd(activity);
            }
        });
    }

    private void requestInitSdk() {
        // This is a no-op until setEusdkReady has run; after that, every call reruns the channel
        // SDK's init.
        if (!isEusdkReady) {
            return;
        }

        if (mSdk != null) {
            mSdk.init();
        }
    }

    public Activity getActivity() {
        // Before any main activity has been created, this falls back to the EUSDK context.
        if (mMainActivity == null) {
            return EUSDK.getInstance().getContext();
        }

        return mMainActivity;
    }

    public void initOnApplicationCreate() {
        // The callback is registered before ActivityMgr.init, and it is how the main activity is
        // detected.
        ActivityMgr.INST.registerActivityCreateEvent(new ActivityMgr.IActivityCreateCallback() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                onLifecycleCallbackActivityCreated(activity, savedInstanceState);
            }
        });
        ActivityMgr.INST.init(EUSDK.getInstance().getApplication(), null);
    }

    public void setEusdkReady(InitController.ISdk sdk) {
        mSdk = sdk;
        isEusdkReady = true;
        requestInitSdk();
    }

    /**
     * This is the only hook the controller needs, and EuChannelSdkController implements it.
     */
    public interface ISdk {
        void init();
    }
}
