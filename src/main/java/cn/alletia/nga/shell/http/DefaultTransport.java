package cn.alletia.nga.shell.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import cn.alletia.nga.shell.util.IoUtils;

/**
 * Posts a request's body with its headers to its URL and hands the status code and the body,
 * unpacked if gzip, to the parser.
 */
public class DefaultTransport {

    public HttpMessage send(HttpRequest request, HttpMessage.ResponseParser parser) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        InputStream in = null;
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body != null ? body : new byte[0]);
            } finally {
                IoUtils.closeQuietly(out);
            }
            int code = conn.getResponseCode();
            in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null && "gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
            }
            return parser.parse(code, bytes.toByteArray());
        } finally {
            IoUtils.closeQuietly(in);
            conn.disconnect();
        }
    }
}
