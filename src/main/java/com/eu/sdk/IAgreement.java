/*
 * Shows the agreement dialog and reports a true or false result through Callback.
 */
package com.eu.sdk;

/**
 * The agreement plug-in (PluginFactory type 8).
 */
public interface IAgreement {

    boolean isSupportMethod(String method);

    void showDialog(Callback callback);

    interface Callback {
        void onResult(boolean succeed);
    }
}
