/*
 * Gives this package's classes debug logging through ErrorLog, sharing its printer and its debug
 * flag.
 */
package com.tencent.bugly.symtabtool.proguard;

import com.tencent.bugly.symtabtool.common.utils.ErrorLog;

// Debug log of this package, written through ErrorLog.
final class AppLog
{
    private AppLog()
    {
    }

    static boolean isDebugEnabled()
    {
        return ErrorLog.isDebug();
    }

    static void debug(String message)
    {
        ErrorLog.debug("%s", message);
    }
}
