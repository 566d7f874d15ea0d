package com.eu.sdk.plugin;

import android.util.Log;

import com.eu.sdk.IAgreement;
import com.eu.sdk.base.PluginFactory;

import java.util.ArrayList;

/**
 * Agreement plugin wrapper: shows the agreement dialog and dispatches its result
 * to the registered callbacks.
 */
public class EUAgreement {

    /**
     * Lazily created singleton; every caller shares the same callback list and cached result.
     */
    private static EUAgreement instance;
    private ArrayList<IAgreement.Callback> mCallbacks = new ArrayList<>();
    private IAgreement agreementPlugin;
    /**
     * Null means no result yet; once set, addCallback answers at once instead of queueing.
     */
    private Boolean agreementResult;

    private EUAgreement() {
    }

    public static EUAgreement getInstance() {
        if (instance == null) {
            instance = new EUAgreement();
        }
        return instance;
    }

    /**
     * Stores the result before notifying and clears the list, so each queued callback fires once.
     * Null entries are skipped.
     */
    private void sendResult2Listeners(ArrayList<IAgreement.Callback> callbacks, boolean result) {
        agreementResult = result;
        for (IAgreement.Callback callback : callbacks) {
            if (null != callback) {
                callback.onResult(result);
            }
        }
        callbacks.clear();
    }

    /**
     * If the plugin is unsupported, the callback gets true at once and is never queued.
     */
    public void addCallback(IAgreement.Callback callback) {
        if (this.isSupportThisPlugin()) {
            if (null == agreementResult) {
                this.mCallbacks.add(callback);
            } else {
                callback.onResult(agreementResult);
            }
        } else {
            callback.onResult(true);
        }
    }

    public void init() {
       Log.e("EUAgreement","init()");
        // Uses the same plugin id as isSupportThisPlugin. agreementPlugin stays null if this
        // fails, and isInited then returns false.
        agreementPlugin = (IAgreement) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_AGREEMENT);

    }

    public boolean isInited() {
        if (agreementPlugin == null) {
            Log.e("EUSDK", "The policy plugin is not inited or inited failed.");
            return false;
        }
        return true;
    }

    /**
     * Call this function to see if this plugin is supported
     *
     * @return if the plugin supported return true, otherwise return false.
     */
    public boolean isSupportThisPlugin() {
        boolean supported = PluginFactory.getInstance().isSupportPlugin(PluginFactory.PLUGIN_TYPE_AGREEMENT);
        Log.e("EUAgreement","isSupportThisPlugin():"+supported);
        return supported;
    }

    /**
     * Shows the agreement dialog of the plugin; if the plugin is not inited,
     * the pending callbacks receive true at once.
     */
    public void showDialog(IAgreement.Callback callback) {
        // Queued first, so callback is notified together with callbacks added earlier through
        // addCallback.
        this.mCallbacks.add(callback);
        if (this.isInited()) {
            agreementPlugin.showDialog(new IAgreement.Callback() {
                @Override
                public void onResult(boolean succeed) {
                    sendResult2Listeners(mCallbacks, succeed);
                }
            });
        } else {
            // Without an inited plugin the agreement counts as accepted.
            sendResult2Listeners(mCallbacks, true);
        }
    }

}
