/*
 * Callbacks from the SDK to the game: a general code-and-message result, a login result, logout
 * and exit.
 */
package com.eu.sdk;

/**
 * The game's listener for the SDK's results (set with EUSDK.setSDKListener).
 */
public interface IEUSDKListener {
    void onResult(int code, String msg);

    void onLoginResult(String result);

    void onLogout();

    void onExit();
}
