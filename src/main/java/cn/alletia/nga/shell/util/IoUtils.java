package cn.alletia.nga.shell.util;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes the stream, if any, and ignores what closing throws.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
