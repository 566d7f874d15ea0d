/*
 * Keeps a process-wide list of listeners and forwards the start and end of initialization to each
 * one, with the Activity passed through. Listeners run in the order they were added, and null
 * entries are skipped.
 */
package com.eu.sdk.utils.dev;

import android.app.Activity;

import java.util.ArrayList;

public class Observers {
    /**
     * A static list shared by all callers; it allows duplicates, so a listener added twice is
     * called twice per event.
     */
    private static ArrayList<Listener> listeners = new ArrayList<Listener>();

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        // Removes only the first matching entry.
        listeners.remove(listener);
    }

    public static void onDoInitStart(Activity activity) {
        // Callbacks must not add or remove listeners, because the for-each iterator would then
        // throw ConcurrentModificationException.
        for (Listener listener : listeners) {
            if (null != listener) {
                listener.onDoInitStart(activity);
            }
        }
    }

    public static void onDoInitEnd(Activity activity) {
        for (Listener listener : listeners) {
            if (null != listener) {
                listener.onDoInitEnd(activity);
            }
        }
    }

    public interface Listener {
        void onDoInitStart(Activity activity);

        void onDoInitEnd(Activity activity);
    }
}
