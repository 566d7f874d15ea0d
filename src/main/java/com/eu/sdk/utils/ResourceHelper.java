/*
 * Resolves "R.type.name" strings to resource ids in the app's own package through
 * Resources.getIdentifier.
 */
package com.eu.sdk.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name, as "R.type.name".
 */
public class ResourceHelper {

    /**
     * 0 when the name is not of that form or no such resource exists.
     */
    public static int getIdentifier(Context context, String name) {
        // A null name becomes an empty array and so returns 0. For example, "R.drawable.icon"
        // splits into R, drawable and icon, which looks up icon of type drawable.
        String[] parts = name == null ? new String[0] : name.split("\\.");
        if (parts.length != 3 || !"R".equals(parts[0])) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
