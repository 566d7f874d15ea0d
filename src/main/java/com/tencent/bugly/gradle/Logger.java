/*
 * Routes formatted log messages to a replaceable LogPrinter, dropping any message whose level is
 * below a shared threshold that starts at INFO_LEVEL. The debug, info, warn and error methods all
 * feed one private print method, which formats the message and picks the printer method for its
 * level; the Throwable overloads first turn the stack trace into text. The printer is created
 * lazily as a console printer unless setPrinter supplied another one.
 */
package com.tencent.bugly.gradle;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class Logger {
    public static final int DEBUG_LEVEL = 0;
    public static final int ERROR_LEVEL = 3;
    public static final int INFO_LEVEL = 1;
    public static final int WARN_LEVEL = 2;
    /**
     * Messages with a level below this value are dropped; for example after
     * setLogLevel(WARN_LEVEL), debug and info calls print nothing.
     */
    private static int logLevel = INFO_LEVEL;
    private static LogPrinter printer;

    // Default printer writing tagged lines to standard output.
    private static class ConsolePrinter extends LogPrinter {
        ConsolePrinter() {
        }

        public void printDebug(String message) {
            // Tag and message share one line; a tag set to null is simply left out.
            if (this.debugTag != null) {
                System.out.print(this.debugTag);
            }
            System.out.println(message);
        }

        public void printInfo(String message) {
            if (this.infoTag != null) {
                System.out.print(this.infoTag);
            }
            System.out.println(message);
        }

        public void printWarn(String message) {
            if (this.warnTag != null) {
                System.out.print(this.warnTag);
            }
            System.out.println(message);
        }

        public void printError(String message) {
            if (this.errorTag != null) {
                System.out.print(this.errorTag);
            }
            System.out.println(message);
        }
    }

    public static abstract class LogPrinter {
        /**
         * Tags are public fields, so a caller can change or null them on any printer instance.
         */
        public String debugTag = "[Bugly Plugin] <Debug> ";
        public String errorTag = "[Bugly Plugin] <Error> ";
        public String infoTag = "[Bugly Plugin] <Info> ";
        public String warnTag = "[Bugly Plugin] <Warn> ";

        public abstract void printDebug(String message);

        public abstract void printError(String message);

        public abstract void printInfo(String message);

        public abstract void printWarn(String message);
    }

    public static String format(String format, Object... args) {
        // A null format yields the text 'null'; with no arguments the format is returned as is, so
        // a '%' in it is not interpreted. Example: format("Delete record file: %s", "a.txt") gives
        // "Delete record file: a.txt", always using US locale rules.
        if (format == null) {
            return "null";
        }
        return (args == null || args.length == 0) ? format : String.format(Locale.US, format, args);
    }

    public static synchronized LogPrinter getPrinter() {
        // Same lock as the synchronized method; the first caller creates the console printer.
        synchronized (Logger.class) {
            if (printer == null) {
                printer = new ConsolePrinter();
            }
            return printer;
        }
    }

    private static boolean print(int level, String format, Object... args) {
        // A filtered message still counts as success; only a level outside 0 to 3 that passes the
        // threshold returns false.
        if (level < logLevel) {
            return true;
        }
        LogPrinter printer = getPrinter();
        String message = format(format, args);
        switch (level) {
            case DEBUG_LEVEL:
                printer.printDebug(message);
                return true;
            case INFO_LEVEL:
                printer.printInfo(message);
                return true;
            case WARN_LEVEL:
                printer.printWarn(message);
                return true;
            case ERROR_LEVEL:
                printer.printError(message);
                return true;
            default:
                return false;
        }
    }

    private static boolean print(int level, Throwable th) {
        // The stack trace text is passed as the format with no arguments, so any '%' in it is
        // printed literally.
        return print(level, parseThrowable(th));
    }

    public static boolean debug(String format, Object... args) {
        return print(DEBUG_LEVEL, format, args);
    }

    public static boolean info(String format, Object... args) {
        return print(INFO_LEVEL, format, args);
    }

    public static boolean warn(String format, Object... args) {
        return print(WARN_LEVEL, format, args);
    }

    public static boolean error(String format, Object... args) {
        return print(ERROR_LEVEL, format, args);
    }

    public static boolean warn(Throwable th) {
        return print(WARN_LEVEL, th);
    }

    public static boolean error(Throwable th) {
        return print(ERROR_LEVEL, th);
    }

    /**
     * Returns the full stack trace as text, or an empty string for null. If rendering fails it
     * warns with the new error, falls back to standard error when warn reports false, and returns
     * 'fail'.
     */
    public static String parseThrowable(Throwable th) {
        if (th == null) {
            return "";
        }
        try {
            StringWriter stringWriter = new StringWriter();
            th.printStackTrace(new PrintWriter(stringWriter));
            return stringWriter.getBuffer().toString();
        } catch (Throwable e) {
            if (!warn(e)) {
                e.printStackTrace();
            }
            return "fail";
        }
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static synchronized void setPrinter(LogPrinter logPrinter) {
        synchronized (Logger.class) {
            // Sets the JVM file.encoding property before swapping printers; passing null makes the
            // next getPrinter call create a console printer again.
            System.setProperty("file.encoding", "UTF-8");
            printer = logPrinter;
        }
    }
}
