/*
 * Static front for logging: every call formats its message with Logger.format and hands it to one
 * shared printer. Debug calls are dropped before formatting unless the debug flag is on. The
 * printer and the flag are process-wide, so setting either affects every later caller.
 */
package com.tencent.bugly.symtabtool.common.utils;

import com.tencent.bugly.gradle.Logger;

/**
 * Log of the symbol tool and the uploader. Lines go to a {@link Logger.LogPrinter}: the tool's own
 * console printer until one is set, e.g. the plug-in's printer. Debug lines are printed only in
 * debug mode.
 */
public final class ErrorLog {

    private static Logger.LogPrinter printer = new ConsolePrinter();
    private static boolean debug = false;

    /**
     * Prints all four levels to standard output, errors included, each prefixed with its own
     * [Symtab] tag.
     */
    private static class ConsolePrinter extends Logger.LogPrinter {
        ConsolePrinter() {
            debugTag = "[Symtab] <Debug> ";
            infoTag = "[Symtab] <Info> ";
            warnTag = "[Symtab] <Warn> ";
            errorTag = "[Symtab] <Error> ";
        }

        public void printDebug(String str) {
            System.out.println(debugTag + str);
        }

        public void printInfo(String str) {
            System.out.println(infoTag + str);
        }

        public void printWarn(String str) {
            System.out.println(warnTag + str);
        }

        public void printError(String str) {
            System.out.println(errorTag + str);
        }
    }

    private ErrorLog() {
    }

    public static synchronized void setPrinter(Logger.LogPrinter logPrinter) {
        // Null puts a fresh console printer back instead of leaving printer null.
        printer = logPrinter == null ? new ConsolePrinter() : logPrinter;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void debug(String format, Object... args) {
        // Checked before formatting, so with debug off the arguments are never formatted.
        if (debug) {
            printer.printDebug(Logger.format(format, args));
        }
    }

    public static void info(String format, Object... args) {
        printer.printInfo(Logger.format(format, args));
    }

    public static void warn(String format, Object... args) {
        printer.printWarn(Logger.format(format, args));
    }

    public static void error(String format, Object... args) {
        printer.printError(Logger.format(format, args));
    }

    // One error line; the stack trace follows in debug mode.
    public static void exception(Throwable throwable) {
        error("%s", String.valueOf(throwable));
        debug("%s", Logger.parseThrowable(throwable));
    }

    // The whole stack trace as an error.
    public static void logThrowable(Throwable throwable) {
        error("%s", Logger.parseThrowable(throwable));
    }
}
