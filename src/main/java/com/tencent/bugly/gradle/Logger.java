package com.tencent.bugly.gradle;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Static logger with four levels, DEBUG 0 to ERROR 3. Messages below logLevel, which is INFO by
 * default, are dropped, so debug() prints nothing until the level is lowered.
 */
public class Logger {
    public static final int DEBUG_LEVEL = 0;
    public static final int ERROR_LEVEL = 3;
    public static final int INFO_LEVEL = 1;
    public static final int WARN_LEVEL = 2;
    private static int logLevel = 1;
    private static LogPrinter printer;

    // Default printer writing tagged lines to standard output.
    private static class ConsolePrinter extends LogPrinter {
        ConsolePrinter() {
        }

        public void printDebug(String str) {
            if (this.debugTag != null) {
                System.out.print(this.debugTag);
            }
            System.out.println(str);
        }

        public void printInfo(String str) {
            if (this.infoTag != null) {
                System.out.print(this.infoTag);
            }
            System.out.println(str);
        }

        public void printWarn(String str) {
            if (this.warnTag != null) {
                System.out.print(this.warnTag);
            }
            System.out.println(str);
        }

        public void printError(String str) {
            if (this.errorTag != null) {
                System.out.print(this.errorTag);
            }
            System.out.println(str);
        }
    }

    public static abstract class LogPrinter {
        public String debugTag = "[Bugly Plugin] <Debug> ";
        public String errorTag = "[Bugly Plugin] <Error> ";
        public String infoTag = "[Bugly Plugin] <Info> ";
        public String warnTag = "[Bugly Plugin] <Warn> ";

        public abstract void printDebug(String str);

        public abstract void printError(String str);

        public abstract void printInfo(String str);

        public abstract void printWarn(String str);
    }

    /**
     * A null format prints as "null". With no arguments the string is returned as is, so a literal
     * "%" in it is not treated as a format specifier. Locale.US keeps number formatting
     * independent of the machine's locale.
     */
    private static String format(String str, Object... objArr) {
        if (str == null) {
            return "null";
        }
        return (objArr == null || objArr.length == 0) ? str : String.format(Locale.US, str, objArr);
    }

    /**
     * Creates the console printer lazily if none is set, including after setPrinter(null).
     */
    public static synchronized LogPrinter getPrinter() {
        LogPrinter logPrinter;
        synchronized (Logger.class) {
            if (printer == null) {
                printer = new ConsolePrinter();
            }
            logPrinter = printer;
        }
        return logPrinter;
    }

    /**
     * Returns true when the message is printed or filtered out by level, and false only for a
     * level outside 0 to 3.
     */
    private static boolean print(int i, String str, Object... objArr) {
        if (i < logLevel) {
            return true;
        }
        LogPrinter printer = getPrinter();
        String format = format(str, objArr);
        switch (i) {
            case 0:
                printer.printDebug(format);
                return true;
            case 1:
                printer.printInfo(format);
                return true;
            case 2:
                printer.printWarn(format);
                return true;
            case 3:
                printer.printError(format);
                return true;
            default:
                return false;
        }
    }

    /**
     * The stack trace is passed as the format with no arguments, so any "%" in it is printed as
     * is.
     */
    private static boolean print(int i, Throwable th) {
        return print(i, parseThrowable(th));
    }

    public static boolean debug(String str, Object... objArr) {
        return print(0, str, objArr);
    }

    public static boolean info(String str, Object... objArr) {
        return print(1, str, objArr);
    }

    public static boolean warn(String str, Object... objArr) {
        return print(2, str, objArr);
    }

    public static boolean error(String str, Object... objArr) {
        return print(3, str, objArr);
    }

    public static boolean warn(Throwable th) {
        return print(2, th);
    }

    public static boolean error(Throwable th) {
        return print(3, th);
    }

    /**
     * Returns an empty string for null.
     */
    public static String parseThrowable(Throwable th) {
        if (th == null) {
            return "";
        }
        try {
            StringWriter stringWriter = new StringWriter();
            th.printStackTrace(new PrintWriter(stringWriter));
            return stringWriter.getBuffer().toString();
        } catch (Throwable th2) {
            if (!warn(th2)) {
                th2.printStackTrace();
            }
            return "fail";
        }
    }

    /**
     * Not range-checked: a value above 3 silences every level, and 0 or below lets everything
     * through.
     */
    public static void setLogLevel(int i) {
        logLevel = i;
    }

    /**
     * Also sets the file.encoding system property on every call.
     */
    public static synchronized void setPrinter(LogPrinter logPrinter) {
        synchronized (Logger.class) {
            System.setProperty("file.encoding", "UTF-8");
            printer = logPrinter;
        }
    }
}
