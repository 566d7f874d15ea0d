/*
 * Sends a multipart POST and returns the response body text, or null on any failure. postFile
 * turns a file and a map of string fields into a multipart entity. postWithRedirects executes it,
 * follows 301, 302, 303 and 307 by posting the same entity to the Location address, and closes the
 * response and client on every path. createHttpClient limits TLS to versions 1.3 and 1.2. Both
 * timeouts are static, shared by every call and changed only through setTimeout.
 */
package com.tencent.bugly.symtabtool.common.upload;

import com.tencent.bugly.symtabtool.common.utils.ErrorLog;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.Header;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLContext;

public final class SymtabUploadHttp {

    /**
     * Both in milliseconds; 300000 ms is five minutes until setTimeout replaces them.
     */
    private static int readTimeout = 300000;
    private static int connectTimeout = 300000;

    /**
     * Returns the body text on 200, 201, 202 or 204 with an entity; it follows a redirect by
     * calling itself; otherwise it returns null. Each call builds and closes its own client.
     */
    private static SymtabUploadHttp.UploadResponse postWithRedirects(String url, boolean customSsl, HttpEntity entity) {
        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;

        try {
            if(customSsl) {
                client = createHttpClient();
            } else {
                client = HttpClientBuilder.create().build();
            }

            HttpPost post = new HttpPost(url);
            // Starts from a default config and overrides only the two timeouts, read from the
            // static fields when the request is built, so setTimeout affects only requests started
            // afterwards.
            post.setConfig(RequestConfig.copy(RequestConfig.custom().build()).setConnectTimeout(connectTimeout).setSocketTimeout(readTimeout).build());
            post.setEntity(entity);

            try {
                ErrorLog.info("Uploading..");
                response = client.execute(post);
                int statusCode = response.getStatusLine().getStatusCode();
                if(200 == statusCode || 201 == statusCode || 202 == statusCode || 204 == statusCode) {
                    HttpEntity responseEntity = response.getEntity();
                    // A success status without a body still fails, because the caller needs text
                    // to parse.
                    if(responseEntity == null) {
                        ErrorLog.error("Failed because HTTP entity from server is null.");
                        return null;
                    }

                    StringBuilder body = new StringBuilder();
                    InputStream stream = responseEntity.getContent();

                    int read;
                    // Reads to the end of the stream, decoding each chunk of up to 1024 bytes as
                    // UTF-8 and appending it.
                    for(byte[] buffer = new byte[1024]; (read = stream.read(buffer)) != -1; body.append(new String(buffer, 0, read, "utf-8"))) {
                        ;
                    }

                    ErrorLog.debug("Response message from server for uploading: %s", body.toString());
                    UploadResponse result = new UploadResponse();
                    result.responseBody = body.toString();
                    return result;
                }

                // Only these four codes redirect; any other non-success code falls through and is
                // logged as a failure.
                boolean redirect;
                switch(statusCode) {
                    case 301:
                    case 302:
                    case 303:
                    case 307:
                        redirect = true;
                        break;
                    default:
                        redirect = false;
                }

                if(redirect) {
                    Header location = response.getFirstHeader("Location");
                    if(location == null) {
                        ErrorLog.error("Failed to location info of headers to redirect.");
                        return null;
                    }

                    String redirectUrl = location.getValue();
                    ErrorLog.error("Connection is redirecting to %s.", redirectUrl);
                    // The nested call reuses customSsl and the already-built entity. This frame's
                    // finally block closes its own response and client after the nested call
                    // returns.
                    return postWithRedirects(redirectUrl, customSsl, entity);
                }

                ErrorLog.error("Failed to execute POST for \"%s\"", response.getStatusLine());
            } catch (ConnectTimeoutException e) {
                ErrorLog.error("Connection timed out! Please Check your network.");
                return null;
            } catch (SocketTimeoutException e) {
                ErrorLog.error("Socket timed out! Please Check your network.");
                return null;
            } catch (HttpResponseException e) {
                ErrorLog.logThrowable(e);
                return null;
            } catch (IOException e) {
                ErrorLog.logThrowable(e);
                return null;
            }

            return null;
        } finally {
            // Closes the response before its client; a failed close is only logged and does not
            // change the value returned.
            try {
                if(response != null) {
                    response.close();
                }

                if(client != null) {
                    client.close();
                }
            } catch (IOException e) {
                ErrorLog.logThrowable(e);
            }

        }
    }

    /**
     * fileType 0 sends the file part as text and 1 as binary; any other value logs and returns
     * null without a network call. The file goes in part "file", and each map entry becomes a text
     * part of the same name. The customSsl argument is not read: the request always uses
     * createHttpClient.
     */
    public static SymtabUploadHttp.UploadResponse postFile(String url, boolean customSsl, File file, int fileType, Map<String, String> params) {
        ContentType contentType;
        switch(fileType) {
            case 0:
                contentType = ContentType.DEFAULT_TEXT;
                break;
            case 1:
                contentType = ContentType.DEFAULT_BINARY;
                break;
            default:
                ErrorLog.error("File type is not acceptable");
                return null;
        }

        FileBody fileBody = new FileBody(file, contentType);
        MultipartEntityBuilder multipart = MultipartEntityBuilder.create().addPart("file", fileBody);
        Iterator<Entry<String, String>> iterator = params.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            // keep the app key out of the log
            Object loggedValue = "app_key".equals(entry.getKey()) ? "***" : entry.getValue();
            ErrorLog.debug("key = %s, value = %s", entry.getKey(), loggedValue);
            StringBody stringBody = new StringBody(entry.getValue(), ContentType.DEFAULT_TEXT);
            multipart.addPart(entry.getKey(), stringBody);
        }

        // the query string carries the app key, so it is not logged
        int queryStart = url == null ? -1 : url.indexOf('?');
        ErrorLog.debug("url = %s", queryStart < 0 ? url : url.substring(0, queryStart));
        return postWithRedirects(url, true, multipart.build());
    }

    /**
     * Uses the JVM's default SSLContext but enables only TLSv1.3 and TLSv1.2, leaves cipher suites
     * at the defaults and checks host names with the default verifier. Returns null if the default
     * context cannot be obtained.
     */
    private static CloseableHttpClient createHttpClient() {
        try {
            SSLContext context = SSLContext.getDefault();
            // TLS 1.2, and 1.3 where the JDK has it
            List<String> protocols = new ArrayList<String>(Arrays.asList("TLSv1.3", "TLSv1.2"));
            // Keeps only the versions this JDK supports; for example, a JDK without TLSv1.3 ends
            // up with just TLSv1.2.
            protocols.retainAll(Arrays.asList(context.getSupportedSSLParameters().getProtocols()));
            SSLConnectionSocketFactory socketFactory = new SSLConnectionSocketFactory(context, protocols.toArray(new String[0]), null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
            return HttpClientBuilder.create().setSSLSocketFactory(socketFactory).build();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sets both timeouts to one value in ms. Zero or a negative value logs an error and keeps the
     * current values. Values from 1 to 19999 are raised to 20000, so 5000 becomes 20000 while
     * 60000 stays 60000.
     */
    public static void setTimeout(int timeout) {
        if(timeout <= 0) {
            ErrorLog.error("Timeout of network set is invalid: %d", timeout);
        } else if(timeout < 20000) {
            ErrorLog.warn("Timeout of network should be at least: %d", 20000);
            connectTimeout = 20000;
            readTimeout = 20000;
        } else {
            ErrorLog.info("Timeout of network is set to: %d", timeout);
            connectTimeout = timeout;
            readTimeout = timeout;
        }
    }

    /**
     * Carries the raw body text of a successful response; doUpload searches it for the result
     * code.
     */
    public static final class UploadResponse {

        public String responseBody = null;
    }
}
