/*
 * Lazily created singleton that opens a URL with an ACTION_VIEW intent. It uses EUSDK's current
 * context, or that context's application when there is none.
 */
package com.eu.sdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.eu.sdk.EUSDK;
import com.eu.sdk.log.Log;

/**
 * Opens web pages. There is no in-app browser here: every page goes to the system browser, which
 * has no use for the display options.
 */
public class EUBrowser {

    private static EUBrowser instance;

    private EUBrowser() {
    }

    public static EUBrowser getInstance() {
        if (instance == null) {
            instance = new EUBrowser();
        }
        return instance;
    }

    public void openBrowserPage(String url, boolean showTitle, boolean landscape, String title) {
        Context context = EUSDK.getInstance().getContext();
        if (context == null) {
            context = EUSDK.getInstance().getApplication();
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed when the context is the application rather than an activity,
            // since a non-activity context cannot start an activity without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.d("EUSDK", "open browser failed: " + Log.getStackTraceString(e));
        }
    }
}
