/*
 * Fetches a properties file from a URL as a PrivilegedAction. run opens the connection without
 * caches, loads the stream into a new Properties and returns it. It returns null when the stream
 * is null or any IOException occurs, and logs the failure only when debug logging is on.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.PrivilegedAction;
import java.util.Properties;

final class UrlPropertiesLoader implements PrivilegedAction
{
    private final URL url;

    UrlPropertiesLoader(URL url)
    {
        this.url = url;
    }

    /**
     * Isolates the loading of properties from the URL in an
     * AccessController call.
     */
    @Override
    public Object run()
    {
        InputStream urlStream = null;
        try
        {
            URLConnection urlConnection = url.openConnection();
            // Disabling caches makes each run read the current content instead of data that a
            // shared cached connection may hold.
            urlConnection.setUseCaches(false);
            urlStream = urlConnection.getInputStream();
            if (null == urlStream) {
                return null;
            }
            Properties props = new Properties();
            props.load(urlStream);
            urlStream.close();
            // Clearing the reference after the explicit close keeps the finally block from closing
            // it a second time.
            urlStream = null;
            return props;
        } catch (IOException e) {
            if (AppLog.isDebugEnabled()) {
                AppLog.debug(new StringBuffer()
                    .append("Unable to read URL ")
                    .append(url)
                    .toString()
                );
            }
            return null;
        } finally {
            if (null != urlStream) {
                try
                {
                    urlStream.close();
                } catch (IOException e) {
                    if (AppLog.isDebugEnabled()) {
                        AppLog.debug(new StringBuffer()
                            .append("Unable to close stream for URL ")
                            .append(url)
                            .toString()
                        );
                    }
                }
            }
        }
    }

}
