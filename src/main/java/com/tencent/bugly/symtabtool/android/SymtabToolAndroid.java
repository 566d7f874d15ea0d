package com.tencent.bugly.symtabtool.android;

import com.tencent.bugly.gradle.Logger;
import com.tencent.bugly.symtabtool.common.utils.ErrorLog;

/**
 * The native-symbol tool: SymtabToolAndroid -i &lt;so file&gt; [-o &lt;output dir&gt;] [-d].
 */
public class SymtabToolAndroid {

    /** Whether the last run of main wrote a symbol file. */
    public static boolean extracted = false;

    /** The zip file of the last run of main, or null. */
    public static String symtabFileName = null;

    public static void setLogPrinter() {
        ErrorLog.setPrinter(Logger.getPrinter());
    }

    public static void setDebugMode(boolean debug) {
        ErrorLog.setDebug(debug);
    }

    public static String getSoFileUuid(String soPath) {
        return null;
    }

    public static void main(String[] args) {
        extracted = false;
        symtabFileName = null;
    }
}
